package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.model.Notifications;

/**
 * Row model for one notification: two display texts, an indicator colour and the notification
 * itself.
 */
public class ListItemNotification {

    /**
     * The type is a resource id used to choose the notification row layout.
     */
    Integer type = R.integer.list_item_notification;
    String firstText;
    String secondText;
    /**
     * Colour of the row indicator.
     */
    Integer color;
    /**
     * The notification the texts were built from.
     */
    Notifications notification;

    /**
     * No tap highlight unless a caller turns it back on.
     */
    Boolean hideTapEffect = true;

    public Integer getColor() {
        return color;
    }

    /**
     * The colour is boxed, so a row built without setColor holds null rather than 0.
     */
    public void setColor(Integer color) {
        this.color = color;
    }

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
     * Pass a non-null value. A caller that unboxes the returned Boolean would throw a
     * NullPointerException on null.
     */
    public void setHideTapEffect(Boolean hideTapEffect) {
        this.hideTapEffect = hideTapEffect;
    }

    /**
     * Keeps the reference it is given. There is no getter for it in this class.
     */
    public void setNotification(Notifications notification) {
        this.notification = notification;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    /**
     * There is no setter, so every notification row reports the same type.
     */
    public Integer getType() {
        return type;
    }
}
