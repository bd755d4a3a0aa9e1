package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;

/**
 * Row model for the "load more" line at the end of a list.
 */
public class ListItemLoadMore {

    /**
     * The type is a resource id used to choose the load more row layout.
     */
    Integer type = R.integer.list_item_load_more;
    String firstText;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    /**
     * There is no setter, so every load more row reports the same type.
     */
    public Integer getType() {
        return type;
    }
}
