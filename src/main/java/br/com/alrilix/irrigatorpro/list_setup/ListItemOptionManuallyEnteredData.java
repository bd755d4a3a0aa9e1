package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;

/**
 * Row model for the "manually entered data" option: one text, its position, a tag and an item.
 */
public class ListItemOptionManuallyEnteredData {

    /**
     * The type is a resource id used to choose the manually entered data row layout.
     */
    Integer type = R.integer.list_item_option_manually_entered_data;
    String firstText;
    /**
     * Position of the option, set by whoever builds the list.
     */
    Integer index;
    Integer tag;
    /**
     * The object the option stands for; callers leave it null.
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

    public void setItem(Object item) {
        this.item = item;
    }

    /**
     * The tag is boxed, so an unset tag stays null rather than 0.
     */
    public void setTag(Integer tag) {
        this.tag = tag;
    }

    /**
     * There is no setter, so every manually entered data row reports the same type.
     */
    public Integer getType() {
        return type;
    }
}
