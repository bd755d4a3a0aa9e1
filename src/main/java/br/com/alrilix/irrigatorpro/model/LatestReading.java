/*
 * Holds one snapshot of the most recent values for a reading. These are irrigation, rain, maximum
 * and minimum temperature and three Sp values, each with the date it was taken. There is no logic
 * here: every member is a plain getter or setter over a field, and nothing checks that a value and
 * its date are set together.
 */
package br.com.alrilix.irrigatorpro.model;

import java.util.Date;

/**
 * The fields have no access modifier, so any class in this package can read or write them directly
 * without going through the setters.
 */
public class LatestReading{

    // Attributes
    Integer latestReadingId;
    Double latestIrrigation;
    Date latestIrrigationDate;
    Double latestRain;
    Date latestRainDate;
    Double latestMaxTemperature;
    Double latestMinTemperature;
    Date latestTemperatureDate;
    /**
     * The three Sp values share the one date in latestSpDate, so setting one of them without
     * updating that date leaves the value and its date out of step.
     */
    Double latestSp8;
    Double latestSp16;
    Double latestSp24;
    Date latestSpDate;
    /**
     * These two dates are stored apart from latestTemperatureDate. Setting any one of the three
     * never changes the others.
     */
    Date maxTemperatureDate;
    Date minTemperatureDate;

    public Date getMaxTemperatureDate() {
        return maxTemperatureDate;
    }

    public void setMaxTemperatureDate(Date maxTemperatureDate) {
        this.maxTemperatureDate = maxTemperatureDate;
    }

    public Date getMinTemperatureDate() {
        return minTemperatureDate;
    }

    public void setMinTemperatureDate(Date minTemperatureDate) {
        this.minTemperatureDate = minTemperatureDate;
    }

    public Integer getLatestReadingId() {
        return latestReadingId;
    }

    public void setLatestReadingId(Integer latestReadingId) {
        this.latestReadingId = latestReadingId;
    }

    public Double getLatestIrrigation() {
        return latestIrrigation;
    }

    public void setLatestIrrigation(Double latestIrrigation) {
        this.latestIrrigation = latestIrrigation;
    }

    public Date getLatestIrrigationDate() {
        return latestIrrigationDate;
    }

    public void setLatestIrrigationDate(Date latestIrrigationDate) {
        this.latestIrrigationDate = latestIrrigationDate;
    }

    public Double getLatestRain() {
        return latestRain;
    }

    public void setLatestRain(Double latestRain) {
        this.latestRain = latestRain;
    }

    public Date getLatestRainDate() {
        return latestRainDate;
    }

    public void setLatestRainDate(Date latestRainDate) {
        this.latestRainDate = latestRainDate;
    }

    public Double getLatestMaxTemperature() {
        return latestMaxTemperature;
    }

    public void setLatestMaxTemperature(Double latestMaxTemperature) {
        this.latestMaxTemperature = latestMaxTemperature;
    }

    public Double getLatestMinTemperature() {
        return latestMinTemperature;
    }

    public void setLatestMinTemperature(Double latestMinTemperature) {
        this.latestMinTemperature = latestMinTemperature;
    }

    public Date getLatestTemperatureDate() {
        return latestTemperatureDate;
    }

    public void setLatestTemperatureDate(Date latestTemperatureDate) {
        this.latestTemperatureDate = latestTemperatureDate;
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

    public Date getLatestSpDate() {
        return latestSpDate;
    }

    public void setLatestSpDate(Date latestSpDate) {
        this.latestSpDate = latestSpDate;
    }
}
