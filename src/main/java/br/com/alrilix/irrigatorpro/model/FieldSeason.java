package br.com.alrilix.irrigatorpro.model;

import java.util.ArrayList;

/**
 * A field's season: the field, the season and its crop, the probes that feed it, its growth stages
 * and the latest readings.
 */
public class FieldSeason {

    /**
     * Boxed; null until set.
     */
    Integer fieldSeasonId;
    Field field;
    Season season;
    LatestReading latestReading;
    /**
     * Stays null until setProbes is called; readers check for null before taking the first probe.
     */
    ArrayList<Probe> probes;
    /**
     * Starts as an empty list, so the stage count can be read before the stages are loaded.
     */
    ArrayList<GrowthStage> growthStages = new ArrayList<>();

    public Integer getFieldSeasonId() {
        return fieldSeasonId;
    }

    public void setFieldSeasonId(Integer fieldSeasonId) {
        this.fieldSeasonId = fieldSeasonId;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public Season getSeason() {
        return season;
    }

    public void setSeason(Season season) {
        this.season = season;
    }

    public LatestReading getLatestReading() {
        return latestReading;
    }

    public void setLatestReading(LatestReading latestReading) {
        this.latestReading = latestReading;
    }

    /**
     * Returns null before setProbes, and the stored list itself after it.
     */
    public ArrayList<Probe> getProbes() {
        return probes;
    }

    /**
     * Passing null puts probes back into the null state that readers check for.
     */
    public void setProbes(ArrayList<Probe> probes) {
        this.probes = probes;
    }

    public ArrayList<GrowthStage> getGrowthStages() {
        return growthStages;
    }

    /**
     * Replaces the empty default; passing null makes getGrowthStages return null.
     */
    public void setGrowthStages(ArrayList<GrowthStage> growthStages) {
        this.growthStages = growthStages;
    }
}
