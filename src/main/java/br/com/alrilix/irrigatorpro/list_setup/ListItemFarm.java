package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.model.Farm;

/**
 * Row model for a farm list entry: two display texts and the Farm they describe.
 */
public class ListItemFarm {

    /**
     * The type is a resource id used to choose the farm row layout.
     */
    Integer type = R.integer.list_item_farm;
    /**
     * The Farm shown by this row, kept so a tap can select it.
     */
    Farm farm;
    String firstText;
    String secondText;

    public Farm getFarm() {
        return farm;
    }

    /**
     * Keeps the reference it is given, so later changes to that Farm show through this row.
     */
    public void setFarm(Farm farm) {
        this.farm = farm;
    }

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    /**
     * There is no setter, so every farm row reports the same type.
     */
    public Integer getType() {
        return type;
    }
}
