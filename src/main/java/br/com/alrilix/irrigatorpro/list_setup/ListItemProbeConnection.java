package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;

/**
 * Row model for the base station connection panel with three texts.
 */
public class ListItemProbeConnection {

    /**
     * The type is a resource id used to choose the probe connection row layout.
     */
    Integer type = R.integer.list_item_probe_connection;
    /**
     * Texts of the panel, stored as given; null until set.
     */
    String firstText;
    String secondText;
    String thirdText;

    /**
     * The panel takes its own taps, so it shows no row highlight.
     */
    Boolean hideTapEffect = true;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    /**
     * Always true, since no setter exists to change it.
     */
    public Boolean getHideTapEffect() {
        return hideTapEffect;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    public void setThirdText(String thirdText) {
        this.thirdText = thirdText;
    }

    /**
     * There is no setter, so the layout id stays the connection panel one.
     */
    public Integer getType() {
        return type;
    }
}
