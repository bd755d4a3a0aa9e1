package br.com.alrilix.irrigatorpro.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * The probe readings stored on one date.
 */
public class ProbeHistory {

    Date date;
    /**
     * Created here because there is no setter; callers add to the list returned by
     * getProbeDatas().
     */
    ArrayList<ProbeData> probeDatas = new ArrayList<>();

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Returns the stored list itself, so adding to it changes this history.
     */
    public ArrayList<ProbeData> getProbeDatas() {
        return probeDatas;
    }
}
