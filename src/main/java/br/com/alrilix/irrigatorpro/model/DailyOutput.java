/*
 * Holds one dated record: accumulated irrigation and rain, dates of the latest events, the values
 * latestSp8, latestSp16 and latestSp24, temperature extremes with their dates, a recommendation
 * text, a GrowthStage and a list of HourlyOutput entries. compareTo orders records newest first by
 * date, so sorting a list puts the latest record at the front. The date is a single field reached
 * through two accessor pairs, getDate/setDate and getDateTime/setDateTime. Writing through either
 * pair changes what both pairs read.
 */
package br.com.alrilix.irrigatorpro.model;

import java.util.ArrayList;
import java.util.Date;

public class DailyOutput implements Comparable<DailyOutput> {
    Double accIrrigation;
    Double accRain;
    /**
     * Backing field for both accessor pairs. It has no default, so compareTo throws
     * NullPointerException if this record or the other has no date yet.
     */
    Date date;
    GrowthStage growthStage;
    String latestHourlyObservation;
    Date latestHourlyObservationDate;
    Date latestIrrigationEvent;
    Date latestRainEvent;
    Double latestSp8;
    Double latestSp16;
    Double latestSp24;
    Double maxTemp;
    Date maxTempDate;
    String maxTempSource;
    /**
     * Starts as an empty list, so callers can add entries without a null check. setHourlyOutputs
     * stores the caller's list reference in its place.
     */
    ArrayList<HourlyOutput> hourlyOutputs = new ArrayList<>();
    Double minTemp;
    Date minTempDate;
    String recommendation;
    /**
     * Like the other wrapper fields, historic, index, removed and page have no default, so their
     * getters return null until set.
     */
    Boolean historic;
    Integer index;
    Boolean removed;
    Integer page;

    public Date getDateTime() {
        return date;
    }

    /**
     * Writes the same field as setDate, so the last call of either one wins.
     */
    public void setDateTime(Date date) {
        this.date = date;
    }

    @Override
    public int compareTo(DailyOutput dailyOutput) {
        // Date.compareTo returns a positive number when this date is later, and negating it puts
        // later dates first. Example: if this record is dated one day after the other, the result
        // is positive, -result is negative, and this record sorts ahead.
        int result = this.getDateTime().compareTo(dailyOutput.getDateTime());
        if (result != 0) {
            return -result;
        } else {
            // Reached only when both dates are equal. getDate reads the same field as getDateTime,
            // so this comparison again returns 0 and records with equal dates compare as equal.
            return this.getDateTime().compareTo(dailyOutput.getDate());
        }
    }

    public Double getAccIrrigation() {
        return accIrrigation;
    }

    public void setAccIrrigation(Double accIrrigation) {
        this.accIrrigation = accIrrigation;
    }

    public Double getAccRain() {
        return accRain;
    }

    public void setAccRain(Double accRain) {
        this.accRain = accRain;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public GrowthStage getGrowthStage() {
        return growthStage;
    }

    public void setGrowthStage(GrowthStage growthStage) {
        this.growthStage = growthStage;
    }

    public ArrayList<HourlyOutput> getHourlyOutputs() {
        return hourlyOutputs;
    }

    public void setHourlyOutputs(ArrayList<HourlyOutput> hourlyOutputs) {
        this.hourlyOutputs = hourlyOutputs;
    }

    public Date getLatestIrrigationEvent() {
        return latestIrrigationEvent;
    }

    public void setLatestIrrigationEvent(Date latestIrrigationEvent) {
        this.latestIrrigationEvent = latestIrrigationEvent;
    }

    public Date getLatestRainEvent() {
        return latestRainEvent;
    }

    public void setLatestRainEvent(Date latestRainEvent) {
        this.latestRainEvent = latestRainEvent;
    }

    public Double getMaxTemp() {
        return maxTemp;
    }

    public void setMaxTemp(Double maxTemp) {
        this.maxTemp = maxTemp;
    }

    public Date getMaxTempDate() {
        return maxTempDate;
    }

    public void setMaxTempDate(Date maxTempDate) {
        this.maxTempDate = maxTempDate;
    }

    public Double getMinTemp() {
        return minTemp;
    }

    public void setMinTemp(Double minTemp) {
        this.minTemp = minTemp;
    }

    public Date getMinTempDate() {
        return minTempDate;
    }

    public void setMinTempDate(Date minTempDate) {
        this.minTempDate = minTempDate;
    }

    public String getRecommendation() {
        return recommendation;
    }

    public void setRecommendation(String recommendation) {
        this.recommendation = recommendation;
    }

    public String getMaxTempSource() {
        return maxTempSource;
    }

    public void setMaxTempSource(String maxTempSource) {
        this.maxTempSource = maxTempSource;
    }

    public String getLatestHourlyObservation() {
        return latestHourlyObservation;
    }

    public void setLatestHourlyObservation(String latestHourlyObservation) {
        this.latestHourlyObservation = latestHourlyObservation;
    }

    public Date getLatestHourlyObservationDate() {
        return latestHourlyObservationDate;
    }

    public void setLatestHourlyObservationDate(Date latestHourlyObservationDate) {
        this.latestHourlyObservationDate = latestHourlyObservationDate;
    }

    public Double getLatestSp8() {
        return latestSp8;
    }

    public void setLatestSp8(Double latestSp8) {
        this.latestSp8 = latestSp8;
    }

    public Double getLatestSp16() {
        return latestSp16;
    }

    public void setLatestSp16(Double latestSp16) {
        this.latestSp16 = latestSp16;
    }

    public Double getLatestSp24() {
        return latestSp24;
    }

    public void setLatestSp24(Double latestSp24) {
        this.latestSp24 = latestSp24;
    }

    public Boolean getHistoric() {
        return historic;
    }

    public void setHistoric(Boolean historic) {
        this.historic = historic;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Boolean getRemoved() {
        return removed;
    }

    public void setRemoved(Boolean removed) {
        this.removed = removed;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }
}
