package br.com.alrilix.irrigatorpro.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * One day's group of notifications: the date they share and the notifications of that day.
 */
public class ActionGroup {

    /**
     * Null until setDate. Nothing here checks that the notifications carry this date.
     */
    Date date;
    /**
     * Created here because there is no setter; callers add to the list returned by
     * getNotifications().
     */
    ArrayList<Notifications> notifications = new ArrayList<>();

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Returns the stored list itself, so adding to it changes this group.
     */
    public ArrayList<Notifications> getNotifications() {
        return notifications;
    }
}
