/*
 * Holds one season's values; some fields can be written but not read through accessors, so their
 * fields matter only to code in this package.
 */
package br.com.alrilix.irrigatorpro.model;

import java.util.Date;

/**
 * A season: its name, year, start and end dates and the crop grown in it.
 */
public class Season {

    Integer seasonId;
    /**
     * index has a getter but no setter, so it stays null unless same-package code assigns the
     * field directly.
     */
    Integer index;
    String name;
    Integer year;
    /**
     * Nothing checks that startDate comes before endDate, and neither date has a getter.
     */
    Date startDate;
    Date endDate;
    Commodity commodity;

    public Commodity getCommodity() {
        return commodity;
    }

    public void setCommodity(Commodity commodity) {
        this.commodity = commodity;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Integer getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getSeasonId() {
        return seasonId;
    }

    public void setSeasonId(Integer seasonId) {
        this.seasonId = seasonId;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }
}
