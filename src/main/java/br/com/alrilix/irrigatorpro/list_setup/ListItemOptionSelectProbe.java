package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;

/**
 * Row model for one probe in the probe picker: two display texts, its position and the probe.
 */
public class ListItemOptionSelectProbe {

    /**
     * The type is a resource id used to choose the probe picker row layout.
     */
    Integer type = R.integer.list_item_option_select_probe;
    String firstText;
    String secondText;
    /**
     * Position of the probe, set by whoever builds the list.
     */
    Integer index;
    /**
     * The Probe the row stands for; callers cast it back.
     */
    Object item;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    /**
     * This is a boxed Integer, so a row built without setIndex holds null rather than 0.
     */
    public void setIndex(Integer index) {
        this.index = index;
    }

    public Object getItem() {
        return item;
    }

    /**
     * The item is stored as Object, so a caller that casts it to Probe gets a ClassCastException
     * if anything else was stored.
     */
    public void setItem(Object item) {
        this.item = item;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    /**
     * There is no setter, so every probe picker row reports the same type.
     */
    public Integer getType() {
        return type;
    }
}
