/*
 * Holds the data for one season row: two texts and a Season, plus a type tag and a tap-effect
 * flag, each with a getter and a setter.
 */
package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.model.Season;

public class ListItemSeasons {
    String firstText;
    String secondText;
    Integer type = R.integer.list_item_seasons;
    /**
     * Null until setSeason is called. The texts are set separately and are not derived from it.
     */
    Season season;
    /**
     * Defaults to false, unlike the probe, trellis-sensor and recommendation-stage rows, whose
     * flag starts true.
     */
    Boolean hideTapEffect = false;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Boolean getHideTapEffect() {
        return hideTapEffect;
    }

    public void setHideTapEffect(Boolean hideTapEffect) {
        this.hideTapEffect = hideTapEffect;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    public Season getSeason() {
        return season;
    }

    public void setSeason(Season season) {
        this.season = season;
    }
}
