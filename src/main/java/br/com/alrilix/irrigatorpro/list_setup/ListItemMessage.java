package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;

/**
 * Row model for a line of message text.
 */
public class ListItemMessage {

    /**
     * The type is a resource id used to choose the message row layout.
     */
    Integer type = R.integer.list_item_message;
    String firstText;

    /**
     * Message rows show no tap highlight.
     */
    Boolean hideTapEffect = true;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    /**
     * This has no setter, so it always returns true.
     */
    public Boolean getHideTapEffect() {
        return hideTapEffect;
    }

    /**
     * There is no setter, so every message row reports the same type.
     */
    public Integer getType() {
        return type;
    }
}
