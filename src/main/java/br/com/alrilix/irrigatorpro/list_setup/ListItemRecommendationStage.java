/*
 * Holds the data for one row with a single text string, a type tag and a tap-effect flag. The tag
 * defaults to the resource id R.integer.list_item_recommendation_stage and the flag to true.
 */
package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;

public class ListItemRecommendationStage {
    /**
     * Null until setFirstText is called.
     */
    String firstText;
    Integer type = R.integer.list_item_recommendation_stage;
    Boolean hideTapEffect = true;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public Boolean getHideTapEffect() {
        return hideTapEffect;
    }

    public void setHideTapEffect(Boolean hideTapEffect) {
        this.hideTapEffect = hideTapEffect;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
