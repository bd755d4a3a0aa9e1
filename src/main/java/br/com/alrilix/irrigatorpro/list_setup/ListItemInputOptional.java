package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;

/**
 * Row model for an optional text input line with one text and a tag.
 */
public class ListItemInputOptional {

    /**
     * The type is a resource id used to choose the optional input row layout.
     */
    Integer type = R.integer.list_item_input_optional;
    String firstText;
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

    public Integer getTag() {
        return tag;
    }

    /**
     * The tag is boxed, so an unset tag reads back as null rather than 0.
     */
    public void setTag(Integer tag) {
        this.tag = tag;
    }

    /**
     * There is no setter, so every optional input row reports the same type.
     */
    public Integer getType() {
        return type;
    }
}
