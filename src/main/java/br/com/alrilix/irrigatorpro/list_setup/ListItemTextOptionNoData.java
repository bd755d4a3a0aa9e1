package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;

/**
 * Row model for the "nothing to choose" line of an option list, with one text.
 */
public class ListItemTextOptionNoData {

    /**
     * The type is a resource id used to choose the no data row layout.
     */
    Integer type = R.integer.list_item_text_option_no_data;
    /**
     * The line text; null until set.
     */
    String firstText;

    /**
     * No tap highlight, since there is nothing to choose.
     */
    Boolean hideTapEffect = true;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    /**
     * Always true, since there is no setter.
     */
    public Boolean getHideTapEffect() {
        return hideTapEffect;
    }

    /**
     * There is no setter, so the layout id stays the no data one.
     */
    public Integer getType() {
        return type;
    }
}
