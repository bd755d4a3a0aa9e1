/*
 * Stores one model result for a single date: water figures, weather, three soil potential values,
 * the growth stage, days until irrigation, message and recommendation text, and a set of
 * irrigation flags. It only holds state. Getters and setters copy values in and out with no
 * checks, so any rule linking the flags to the numbers is kept by the callers.
 */
package br.com.alrilix.irrigatorpro.model;

import java.util.Date;

public class ModelOutput {

    /**
     * These numbers use wrapper types, so an unset value reads back as null rather than 0 and must
     * be checked before unboxing.
     */
    Double availableWaterContent, dailyWateruse, irrigation, maxTemperature, minTemperature, precipitation,
            soilPotential8, soilPotential16, soilPotential24;
    Date date;
    /**
     * The setter stores the GrowthStage reference it is given, not a copy.
     */
    GrowthStage growthStage;
    /**
     * outputId and daysToIrrigation are also wrappers and start as null until set.
     */
    Integer daysToIrrigation, outputId;
    String message, recommendation;
    /**
     * Unlike the numbers above, these flags are primitives and start false, so an unset flag
     * cannot be told apart from one explicitly set to false.
     */
    boolean checkSensors, doNotIrrigate, dryDown, irrigate, irrigateToMax, irrigateToMaxAchieved, irrigateToMaxSeen;

    public Double getAvailableWaterContent() {
        return availableWaterContent;
    }

    /**
     * Stores the value as given, including null, with no range check.
     */
    public void setAvailableWaterContent(Double awc) {
        availableWaterContent = awc;
    }

    public boolean isCheckSensors() {
        return checkSensors;
    }

    public void setCheckSensors(boolean checkSensors) {
        this.checkSensors = checkSensors;
    }

    public Double getDailyWateruse() {
        return dailyWateruse;
    }

    public void setDailyWateruse(Double dailyWateruse) {
        this.dailyWateruse = dailyWateruse;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Integer getDaysToIrrigation() {
        return daysToIrrigation;
    }

    public void setDaysToIrrigation(Integer daysToIrrigation) {
        this.daysToIrrigation = daysToIrrigation;
    }

    public boolean isDoNotIrrigate() {
        return doNotIrrigate;
    }

    public void setDoNotIrrigate(boolean doNotIrrigate) {
        this.doNotIrrigate = doNotIrrigate;
    }

    public boolean isDryDown() {
        return dryDown;
    }

    public void setDryDown(boolean dryDown) {
        this.dryDown = dryDown;
    }

    public GrowthStage getGrowthStage() {
        return growthStage;
    }

    public void setGrowthStage(GrowthStage growthStage) {
        this.growthStage = growthStage;
    }

    public boolean isIrrigate() {
        return irrigate;
    }

    public void setIrrigate(boolean irrigate) {
        this.irrigate = irrigate;
    }

    /**
     * irrigateToMax, irrigateToMaxAchieved and irrigateToMaxSeen are three separate fields.
     * Setting one leaves the other two untouched, so callers must keep them consistent themselves.
     */
    public boolean isIrrigateToMax() {
        return irrigateToMax;
    }

    public void setIrrigateToMax(boolean irrigateToMax) {
        this.irrigateToMax = irrigateToMax;
    }

    public boolean isIrrigateToMaxAchieved() {
        return irrigateToMaxAchieved;
    }

    public void setIrrigateToMaxAchieved(boolean irrigateToMaxAchieved) {
        this.irrigateToMaxAchieved = irrigateToMaxAchieved;
    }

    public boolean isIrrigateToMaxSeen() {
        return irrigateToMaxSeen;
    }

    public void setIrrigateToMaxSeen(boolean irrigateToMaxSeen) {
        this.irrigateToMaxSeen = irrigateToMaxSeen;
    }

    public Double getIrrigation() {
        return irrigation;
    }

    public void setIrrigation(Double irrigation) {
        this.irrigation = irrigation;
    }

    public Double getMaxTemperature() {
        return maxTemperature;
    }

    public void setMaxTemperature(Double maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Double getMinTemperature() {
        return minTemperature;
    }

    public void setMinTemperature(Double minTemperature) {
        this.minTemperature = minTemperature;
    }

    public Integer getOutputId() {
        return outputId;
    }

    public void setOutputId(Integer outputId) {
        this.outputId = outputId;
    }

    public Double getPrecipitation() {
        return precipitation;
    }

    public void setPrecipitation(Double precipitation) {
        this.precipitation = precipitation;
    }

    public String getRecommendation() {
        return recommendation;
    }

    public void setRecommendation(String recommendation) {
        this.recommendation = recommendation;
    }

    public Double getSoilPotential16() {
        return soilPotential16;
    }

    public void setSoilPotential16(Double soilPotential16) {
        this.soilPotential16 = soilPotential16;
    }

    public Double getSoilPotential24() {
        return soilPotential24;
    }

    public void setSoilPotential24(Double soilPotential24) {
        this.soilPotential24 = soilPotential24;
    }

    public Double getSoilPotential8() {
        return soilPotential8;
    }

    public void setSoilPotential8(Double soilPotential8) {
        this.soilPotential8 = soilPotential8;
    }
}
