/*
 * Describes a commodity by id, name, season length, maximum root depth and index, and holds two
 * lists of GrowthStage. A GrowthStage can point back to a Commodity through its own field, but
 * nothing here sets that link.
 */
package br.com.alrilix.irrigatorpro.model;

import java.util.ArrayList;

public class Commodity {

    Integer commodityId;
    String name;
    Integer seasonLength;
    Integer maxRootDepth;
    /**
     * A primitive int, so it starts at 0. setIndex(null) throws NullPointerException while
     * unboxing.
     */
    int index;

    /**
     * Both lists start empty, not null. The getters return the live lists, so adding to them
     * changes this commodity, and the setters replace the reference outright.
     */
    ArrayList<GrowthStage> growthStages = new ArrayList<>();
    ArrayList<GrowthStage> mainGrowthStages = new ArrayList<>();

    public Integer getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(Integer commodityId) {
        this.commodityId = commodityId;
    }

    public ArrayList<GrowthStage> getGrowthStages() {
        return growthStages;
    }

    public void setGrowthStages(ArrayList<GrowthStage> growthStages) {
        this.growthStages = growthStages;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public ArrayList<GrowthStage> getMainGrowthStages() {
        return mainGrowthStages;
    }

    public void setMainGrowthStages(ArrayList<GrowthStage> mainGrowthStages) {
        this.mainGrowthStages = mainGrowthStages;
    }

    public Integer getMaxRootDepth() {
        return maxRootDepth;
    }

    public void setMaxRootDepth(Integer maxRootDepth) {
        this.maxRootDepth = maxRootDepth;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Unboxes seasonLength, which has no default. Calling this before setSeasonLength has stored a
     * value therefore throws NullPointerException.
     */
    public int getSeasonLength() {
        return seasonLength;
    }

    public void setSeasonLength(int seasonLength) {
        this.seasonLength = seasonLength;
    }
}
