package br.com.alrilix.irrigatorpro.model;

/**
 * A soil type and the group position it was loaded from.
 */
public class SoilType {

    /**
     * Boxed; null until set.
     */
    Integer soilId;
    /**
     * The position of the soil type's group, so all types of one group share it.
     */
    Integer index;
    String name;
    Double maxAvailableWater;

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    /**
     * There is no getter; the value can be read only within this package.
     */
    public void setMaxAvailableWater(Double maxAvailableWater) {
        this.maxAvailableWater = maxAvailableWater;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getSoilId() {
        return soilId;
    }

    public void setSoilId(Integer soilId) {
        this.soilId = soilId;
    }
}
