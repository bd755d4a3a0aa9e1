package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;

/**
 * Row model for a tappable action line, such as a link below a form, with one text and a tag.
 */
public class ListItemAction {

    /**
     * The type is a resource id used to choose the action row layout.
     */
    Integer type = R.integer.list_item_action;
    String firstText;
    /**
     * Tells the screen which action the row stands for.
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
     * This is a boxed Integer, so a row built without setTag returns null from getTag.
     */
    public void setTag(Integer tag) {
        this.tag = tag;
    }

    /**
     * There is no setter, so every ListItemAction reports the same action row type.
     */
    public Integer getType() {
        return type;
    }
}
