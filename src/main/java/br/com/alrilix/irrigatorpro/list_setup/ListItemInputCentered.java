package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;

/**
 * Row model for a centred text input line with two texts and a tag.
 */
public class ListItemInputCentered {

    /**
     * The type is a resource id used to choose the centred input row layout.
     */
    Integer type = R.integer.list_item_input_centered;
    String firstText;
    String secondText;
    /**
     * Tells the screen which input the row holds.
     */
    Integer tag;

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
     * This is a boxed Integer, so a row built without setTag returns null here.
     */
    public Integer getTag() {
        return tag;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
    }

    /**
     * There is no setter, so every centred input row reports the same type.
     */
    public Integer getType() {
        return type;
    }
}
