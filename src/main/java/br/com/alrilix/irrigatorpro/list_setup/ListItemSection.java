package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;

/**
 * Row model for a section header with one text.
 */
public class ListItemSection {

    /**
     * The type is a resource id used to choose the section header layout.
     */
    Integer type = R.integer.list_item_section;
    /**
     * The header text; null until set.
     */
    String firstText;

    /**
     * Section headers show no tap highlight unless a caller turns it back on.
     */
    Boolean hideTapEffect = true;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public Boolean getHideTapEffect() {
        return hideTapEffect;
    }

    /**
     * Passing false turns the tap effect on for this header; null is stored as given.
     */
    public void setHideTapEffect(Boolean hideTapEffect) {
        this.hideTapEffect = hideTapEffect;
    }

    /**
     * There is no setter, so the layout id stays the section header one.
     */
    public Integer getType() {
        return type;
    }
}
