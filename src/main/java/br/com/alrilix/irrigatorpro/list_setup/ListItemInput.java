package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;

/**
 * Row model for a text input line with a value, a label and a tag.
 */
public class ListItemInput {

    /**
     * The type is a resource id used to choose the input row layout.
     */
    Integer type = R.integer.list_item_input;
    String firstText;
    String secondText;
    /**
     * Tells the screen which input the row holds.
     */
    Integer tag;

    /**
     * firstText has no setter. Only code in this package can set it, through the field, and
     * otherwise it stays null.
     */
    public String getFirstText() {
        return firstText;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    public Integer getTag() {
        return tag;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
    }

    /**
     * There is no setter, so every input row reports the same type.
     */
    public Integer getType() {
        return type;
    }
}
