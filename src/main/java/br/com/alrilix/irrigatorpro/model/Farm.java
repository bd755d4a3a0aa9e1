package br.com.alrilix.irrigatorpro.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;

/**
 * A farm: its owner, location, address and fields, and the date of its newest model output.
 */
public class Farm {

    /**
     * Boxed, so a farm built locally has a null id until setFarmId.
     */
    Integer farmId;
    String name;
    String title;
    String address;
    String zipCode;
    City city;
    /**
     * The owner of the farm, not the signed-in user.
     */
    User user;
    /**
     * Stays null until set, so a farm that has not come from the server has no admin flag yet.
     */
    Boolean admin;
    /**
     * The coordinate and the latitude and longitude pairs are stored separately; setting one does
     * not update the other.
     */
    LatLng coordinate;
    Double latitude;
    Double longitude;
    /**
     * Starts as an empty list, so a farm without fields reports size 0 instead of null.
     */
    ArrayList<Field> fields = new ArrayList<>();
    Date latestUpdate;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Can return null; unboxing it straight into a boolean throws a NullPointerException.
     */
    public Boolean getAdmin() {
        return admin;
    }

    public void setAdmin(Boolean admin) {
        this.admin = admin;
    }

    public City getCity() {
        return city;
    }

    /**
     * Stores the City reference; the address and zipCode fields are not derived from it.
     */
    public void setCity(City city) {
        this.city = city;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(LatLng coordinate) {
        this.coordinate = coordinate;
    }

    public Integer getFarmId() {
        return farmId;
    }

    public void setFarmId(Integer farmId) {
        this.farmId = farmId;
    }

    /**
     * Returns the stored list itself, so adding to it changes this farm.
     */
    public ArrayList<Field> getFields() {
        return fields;
    }

    /**
     * Replaces the list reference; passing null makes getFields return null instead of the empty
     * default.
     */
    public void setFields(ArrayList<Field> fields) {
        this.fields = fields;
    }

    public Date getLatestUpdate() {
        return latestUpdate;
    }

    /**
     * Stays null until set; nothing here derives it from the fields.
     */
    public void setLatestUpdate(Date latestUpdate) {
        this.latestUpdate = latestUpdate;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
