/*
 * Stores a field's id, index, name, title, location, soil type, season, area, irrigation capacity,
 * model output and planting and harvest stages, plus a link to a Farm. Location exists in two
 * independent forms: a LatLng coordinate and separate latitude and longitude Doubles. No method
 * keeps these two forms in step.
 */
package br.com.alrilix.irrigatorpro.model;

import com.google.android.gms.maps.model.LatLng;

public class Field  {
    Integer fieldId;
    Integer index;
    /**
     * Set only through setCoordinate, which leaves latitude and longitude unchanged. The reverse
     * holds too, so code that updates one form must update the other itself.
     */
    LatLng coordinate;
    String name;
    String title;
    SoilType soilType;
    FieldSeason fieldSeason;
    Double area;
    Double irrigationCapacity;
    ModelOutput modelOutput;
    GrowthStage plantingStage;
    GrowthStage harvestStage;
    /**
     * Defaults to true, so a new Field counts as a main field until setIsMainField(false) is
     * called. A null passed in is stored as is.
     */
    Boolean isMainField = true;

    /**
     * Holds a reference to a Farm object, not a copy. It is null until setFarm runs.
     */
    Farm farm;

    Double latitude;
    Double longitude;

    public Double getArea() {
        return area;
    }

    public void setArea(Double area) {
        this.area = area;
    }

    public Farm getFarm() {
        return farm;
    }

    public void setFarm(Farm farm) {
        this.farm = farm;
    }

    public Integer getFieldId() {
        return fieldId;
    }

    public void setFieldId(Integer fieldId) {
        this.fieldId = fieldId;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Double getIrrigationCapacity() {
        return irrigationCapacity;
    }

    public void setIrrigationCapacity(Double irrigationCapacity) {
        this.irrigationCapacity = irrigationCapacity;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SoilType getSoilType() {
        return soilType;
    }

    public void setSoilType(SoilType soilType) {
        this.soilType = soilType;
    }

    public FieldSeason getFieldSeason() {
        return fieldSeason;
    }

    public void setFieldSeason(FieldSeason fieldSeason) {
        this.fieldSeason = fieldSeason;
    }

    public ModelOutput getModelOutput() {
        return modelOutput;
    }

    public void setModelOutput(ModelOutput modelOutput) {
        this.modelOutput = modelOutput;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(LatLng coordinate) {
        this.coordinate = coordinate;
    }

    public GrowthStage getPlantingStage() {
        return plantingStage;
    }

    public void setPlantingStage(GrowthStage plantingStage) {
        this.plantingStage = plantingStage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean getIsMainField() {
        return isMainField;
    }

    /**
     * The parameter is named mainField, yet the assignment writes the isMainField field, because
     * no local name hides it.
     */
    public void setIsMainField(Boolean mainField) {
        isMainField = mainField;
    }

    public GrowthStage getHarvestStage() {
        return harvestStage;
    }

    public void setHarvestStage(GrowthStage harvestStage) {
        this.harvestStage = harvestStage;
    }
}
