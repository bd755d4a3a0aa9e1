/*
 * Holds the values of one hour as plain fields, each with a getter and setter that store and
 * return exactly what the caller gave, with no checks, conversion or derived values.
 */
package br.com.alrilix.irrigatorpro.model;

import java.util.Date;

/**
 * One hourly model output row, or a data entry made by the user, with the values of that hour.
 * Every field is boxed or a Date, so null means the value was not given.
 */
public class HourlyOutput {

    /**
     * These three ids are independent; nothing here ties them together or checks that they match
     * one another.
     */
    Integer id;
    Integer index;
    Integer modelOutputId;
    /**
     * date is the hour of the row; dateDataEntry is when the entry used for it was made.
     */
    Date date;
    Date dateDataEntry;
    String type;
    String source;
    /**
     * Each measurement is a boxed Double, so a zero reading (0.0) and a missing one (null) stay
     * distinct; unboxing a null one in arithmetic throws NullPointerException.
     */
    Double awc;
    Double rain;
    Double irrigation;
    Double sp8;
    Double sp16;
    Double sp24;
    Double maxTemp;
    Double minTemp;
    /**
     * Boxed like the measurements, so an unset count is null, and assigning it to an int throws.
     */
    Integer daysToIrrigation;
    String observation;
    /**
     * Both flags start null, so testing one directly in an if throws until a setter has stored
     * true or false.
     */
    Boolean dataEntryUsed;
    Boolean historic;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Integer getModelOutputId() {
        return modelOutputId;
    }

    public void setModelOutputId(Integer modelOutputId) {
        this.modelOutputId = modelOutputId;
    }

    /**
     * Returns the stored Date object itself, so calling setTime on it changes this row; setDate
     * and dateDataEntry share objects the same way.
     */
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getDateDataEntry() {
        return dateDataEntry;
    }

    public void setDateDataEntry(Date dateDataEntry) {
        this.dateDataEntry = dateDataEntry;
    }

    public String getType() {
        return type;
    }

    /**
     * Any string is accepted; nothing here limits type or source to a fixed set of values.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Double getAwc() {
        return awc;
    }

    public void setAwc(Double awc) {
        this.awc = awc;
    }

    public Double getRain() {
        return rain;
    }

    public void setRain(Double rain) {
        this.rain = rain;
    }

    public Double getIrrigation() {
        return irrigation;
    }

    public void setIrrigation(Double irrigation) {
        this.irrigation = irrigation;
    }

    public Double getSp8() {
        return sp8;
    }

    public void setSp8(Double sp8) {
        this.sp8 = sp8;
    }

    public Double getSp16() {
        return sp16;
    }

    public void setSp16(Double sp16) {
        this.sp16 = sp16;
    }

    public Double getSp24() {
        return sp24;
    }

    public void setSp24(Double sp24) {
        this.sp24 = sp24;
    }

    public Double getMaxTemp() {
        return maxTemp;
    }

    public void setMaxTemp(Double maxTemp) {
        this.maxTemp = maxTemp;
    }

    public Double getMinTemp() {
        return minTemp;
    }

    public void setMinTemp(Double minTemp) {
        this.minTemp = minTemp;
    }

    public Integer getDaysToIrrigation() {
        return daysToIrrigation;
    }

    public void setDaysToIrrigation(Integer daysToIrrigation) {
        this.daysToIrrigation = daysToIrrigation;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public Boolean getDataEntryUsed() {
        return dataEntryUsed;
    }

    public void setDataEntryUsed(Boolean dataEntryUsed) {
        this.dataEntryUsed = dataEntryUsed;
    }

    public Boolean getHistoric() {
        return historic;
    }

    public void setHistoric(Boolean historic) {
        this.historic = historic;
    }
}
