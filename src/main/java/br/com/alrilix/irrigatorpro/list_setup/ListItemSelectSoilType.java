package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;

/**
 * Row model for the line that opens the soil type picker, with one text.
 */
public class ListItemSelectSoilType {

    /**
     * The type is a resource id used to choose the soil type selection row layout.
     */
    Integer type = R.integer.list_item_select_soil_type;
    /**
     * The line text; null until set.
     */
    String firstText;

    /**
     * Starts false, so the row shows the tap effect and a tap reaches the list, which opens the
     * soil type picker.
     */
    Boolean hideTapEffect = false;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    /**
     * Always false, since there is no setter.
     */
    public Boolean getHideTapEffect() {
        return hideTapEffect;
    }

    /**
     * There is no setter, so the layout id stays the soil type selection one.
     */
    public Integer getType() {
        return type;
    }
}
