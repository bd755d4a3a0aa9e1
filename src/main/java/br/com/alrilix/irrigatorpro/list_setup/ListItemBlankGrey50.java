/*
 * Row model for a blank grey list entry: type starts as the R.integer.list_item_blank_grey50
 * resource id and hideTapEffect starts as true, and setters can replace both.
 */
package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;

public class ListItemBlankGrey50 {

    Integer type = R.integer.list_item_blank_grey50;
    Boolean hideTapEffect = true;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Boolean getHideTapEffect() {
        return hideTapEffect;
    }

    public void setHideTapEffect(Boolean hideTapEffect) {
        this.hideTapEffect = hideTapEffect;
    }
}
