/*
 * Describes a probe: its ids, radio id, display strings, location, battery, signal strength,
 * latest readings and the model outputs computed for it. The constructor is the only member with
 * behaviour, creating an empty model output list. Every other member stores or returns its field
 * as given, so the location kept as a LatLng and as separate latitude and longitude values can
 * drift apart.
 */
package br.com.alrilix.irrigatorpro.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;

public class Probe {

    // Attributes
    Integer probeId, index, fieldSeasonProbeId, measNo, rssi, currentTension;
    String radioId, title, subtitle, name, trellisName, type;
    Double battery, rainFall, temp;
    /**
     * coordinate is independent of the latitude and longitude fields below, so callers that use
     * both must set both.
     */
    LatLng coordinate;
    /**
     * latestModelOutput is its own field, not taken from modelOutputs, so adding to the list
     * leaves it unchanged.
     */
    ModelOutput latestModelOutput;
    Date latestUpdate, date;
    /**
     * The constructor does not create tension, so getTension returns null until setTension is
     * called.
     */
    ArrayList<Double> tension;
    ArrayList<ModelOutput> modelOutputs;
    Double latitude;
    Double longitude;

    /**
     * Creating the list here lets callers add to getModelOutputs() on a fresh probe without a null
     * check.
     */
    public Probe() {
        modelOutputs = new ArrayList<>();
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public ModelOutput getLatestModelOutput() {
        return latestModelOutput;
    }

    public void setLatestModelOutput(ModelOutput latestModelOutput) {
        this.latestModelOutput = latestModelOutput;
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

    /**
     * Returns the live list, not a copy, so adding or removing entries changes this probe's
     * outputs.
     */
    public ArrayList<ModelOutput> getModelOutputs() {
        return modelOutputs;
    }

    /**
     * Replaces the list reference. Passing null brings back the null case that the constructor
     * avoids.
     */
    public void setModelOutputs(ArrayList<ModelOutput> modelOutputs) {
        this.modelOutputs = modelOutputs;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getProbeId() {
        return probeId;
    }

    public void setProbeId(Integer probeId) {
        this.probeId = probeId;
    }

    public String getRadioId() {
        return radioId;
    }

    public void setRadioId(String radioId) {
        this.radioId = radioId;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(LatLng coordinate) {
        this.coordinate = coordinate;
    }

    public Integer getFieldSeasonProbeId() {
        return fieldSeasonProbeId;
    }

    public void setFieldSeasonProbeId(Integer fieldSeasonProbeId) {
        this.fieldSeasonProbeId = fieldSeasonProbeId;
    }

    public Date getLatestUpdate() {
        return latestUpdate;
    }

    public void setLatestUpdate(Date latestUpdate) {
        this.latestUpdate = latestUpdate;
    }

    public Double getBattery() {
        return battery;
    }

    public void setBattery(Double battery) {
        this.battery = battery;
    }

    public Integer getRssi() {
        return rssi;
    }

    public void setRssi(Integer rssi) {
        this.rssi = rssi;
    }

    public Integer getCurrentTension() {
        return currentTension;
    }

    public void setCurrentTension(Integer currentTension) {
        this.currentTension = currentTension;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Integer getMeasNo() {
        return measNo;
    }

    public void setMeasNo(Integer measNo) {
        this.measNo = measNo;
    }

    /**
     * Like getModelOutputs, this returns the stored list itself, so changes to it change this
     * probe.
     */
    public ArrayList<Double> getTension() {
        return tension;
    }

    public void setTension(ArrayList<Double> tension) {
        this.tension = tension;
    }

    public Double getTemp() {
        return temp;
    }

    public void setTemp(Double temp) {
        this.temp = temp;
    }

    public Double getRainFall() {
        return rainFall;
    }

    public void setRainFall(Double rainFall) {
        this.rainFall = rainFall;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTrellisName() {
        return trellisName;
    }

    public void setTrellisName(String trellisName) {
        this.trellisName = trellisName;
    }
}
