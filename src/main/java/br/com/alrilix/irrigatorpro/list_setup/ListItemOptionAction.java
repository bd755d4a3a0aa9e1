package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;

/**
 * Row model for an option that opens another screen or picker: one text, a tag and the object it
 * stands for.
 */
public class ListItemOptionAction {

    /**
     * The type is a resource id used to choose the option action row layout.
     */
    Integer type = R.integer.list_item_option_action;
    String firstText;
    /**
     * Tells the screen which action the row starts.
     */
    Integer tag;
    /**
     * The object chosen for this row, such as a State; callers cast it back.
     */
    Object item;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public Object getItem() {
        return item;
    }

    /**
     * Accepts any object. getItem returns Object, so a caller casting to the wrong type gets a
     * ClassCastException.
     */
    public void setItem(Object item) {
        this.item = item;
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
     * There is no setter, so every option action row reports the same type.
     */
    public Integer getType() {
        return type;
    }
}
