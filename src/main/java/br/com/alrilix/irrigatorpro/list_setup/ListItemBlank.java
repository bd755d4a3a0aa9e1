/*
 * Row model for a blank list entry: type starts as the R.integer.list_item_blank resource id and
 * hideTapEffect starts as true, and setters can replace both.
 */
package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;

public class ListItemBlank {

    Integer type = R.integer.list_item_blank;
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
