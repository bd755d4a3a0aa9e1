/*
 * Holds one notification as plain fields with accessors, storing and returning exactly the values
 * given.
 */
package br.com.alrilix.irrigatorpro.model;

import java.util.Date;

/**
 * One notification: its farm and field names, date, message, type and the colour it is shown in.
 */
public class Notifications {

    /**
     * notificationId and index have setters but no getters, so code outside this package cannot
     * read them back from an instance.
     */
    Integer notificationId;
    Integer index;
    String farm;
    String field;
    Date date;
    String message;
    String type;
    /**
     * A colour int, boxed.
     */
    Integer color;

    public void setNotificationId(Integer notificationId) {
        this.notificationId = notificationId;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getFarm() {
        return farm;
    }

    public void setFarm(String farm) {
        this.farm = farm;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Null until setColor is called, and unboxing null to an int colour throws
     * NullPointerException.
     */
    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }
}
