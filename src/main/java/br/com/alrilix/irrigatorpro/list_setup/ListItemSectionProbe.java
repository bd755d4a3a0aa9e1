package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;

/**
 * Row model for the header of the soil moisture data source section, with one text.
 */
public class ListItemSectionProbe {

    /**
     * The type is a resource id used to choose the probe section header layout.
     */
    Integer type = R.integer.list_item_section_probe;
    /**
     * The header text; null until set.
     */
    String firstText;

    /**
     * Section headers show no tap highlight.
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
     * There is no setter, so the layout id stays the probe section one.
     */
    public Integer getType() {
        return type;
    }
}
