package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;

/**
 * Row model for a notes (observation) line with one text.
 */
public class ListItemObservation {

    /**
     * The type is a resource id used to choose the observation row layout.
     */
    Integer type = R.integer.list_item_observation;
    String firstText;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    /**
     * There is no setter, so every observation row reports the same type.
     */
    public Integer getType() {
        return type;
    }
}
