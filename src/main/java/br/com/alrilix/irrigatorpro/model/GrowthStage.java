/*
 * Describes one growth stage with its Commodity, abbreviation, name, duration, description, dwu,
 * key-event flag, start and end dates, index, days and field phenology id. Commodity holds lists
 * of these stages, and each stage can point back to a Commodity; Field and DailyOutput also refer
 * to stages. copy gives callers a separate stage object whose fields can be reassigned without
 * touching the original.
 */
package br.com.alrilix.irrigatorpro.model;

import java.util.Date;

public class GrowthStage {
    Integer growthStagesId;
    Commodity commodity;
    String abbreviation;
    String name;
    Integer duration;
    String descr;
    /**
     * A primitive boolean, so it starts false rather than null, unlike the wrapper fields around
     * it.
     */
    boolean keyEvent;
    Double dwu;
    Date startDate;
    Date endDate;
    Integer index;
    Integer days;
    Integer fieldPhenologyId;

    public Integer getGrowthStagesId() {
        return growthStagesId;
    }

    public void setGrowthStagesId(Integer growthStagesId) {
        this.growthStagesId = growthStagesId;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public Commodity getCommodity() {
        return commodity;
    }

    public void setCommodity(Commodity commodity) {
        this.commodity = commodity;
    }

    public Integer getDays() {
        return days;
    }

    public void setDays(Integer days) {
        this.days = days;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Double getDwu() {
        return dwu;
    }

    public void setDwu(Double dwu) {
        this.dwu = dwu;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public boolean isKeyEvent() {
        return keyEvent;
    }

    public void setKeyEvent(boolean keyEvent) {
        this.keyEvent = keyEvent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Integer getFieldPhenologyId() {
        return fieldPhenologyId;
    }

    public void setFieldPhenologyId(Integer fieldPhenologyId) {
        this.fieldPhenologyId = fieldPhenologyId;
    }

    /**
     * A stage with the same values, whose dates can be changed without changing this one.
     */
    public GrowthStage copy() {
        // Assigns each of the thirteen fields one by one. A field added to the class must also be
        // added here, or the copy will leave that field at its default.
        GrowthStage copy = new GrowthStage();
        copy.growthStagesId = growthStagesId;
        // The copy shares this Commodity object rather than getting its own.
        copy.commodity = commodity;
        copy.abbreviation = abbreviation;
        copy.name = name;
        copy.duration = duration;
        copy.descr = descr;
        copy.keyEvent = keyEvent;
        copy.dwu = dwu;
        // The copy holds the same Date objects. Giving it a new Date through setStartDate or
        // setEndDate leaves this stage alone, but calling a mutator such as setTime on a shared
        // Date changes both stages.
        copy.startDate = startDate;
        copy.endDate = endDate;
        copy.index = index;
        copy.days = days;
        copy.fieldPhenologyId = fieldPhenologyId;
        return copy;
    }
}
