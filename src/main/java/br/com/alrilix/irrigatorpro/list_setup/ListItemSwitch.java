/*
 * Holds the data for one switch row: a label, a checked state, an Integer tag, a type tag and a
 * tap-effect flag, stored in fields with getters and setters.
 */
package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;

public class ListItemSwitch {
    String firstText;
    /**
     * A Boolean wrapper with no default, so getChecked returns null, not false, until setChecked
     * runs. Unboxing that null throws NullPointerException.
     */
    Boolean checked;
    Integer tag;
    Integer type = R.integer.list_item_switch;
    /**
     * Starts false, as in ListItemSeasons.
     */
    Boolean hideTapEffect = false;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public Integer getTag() {
        return tag;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
    }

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
