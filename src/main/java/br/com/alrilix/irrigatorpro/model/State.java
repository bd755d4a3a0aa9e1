package br.com.alrilix.irrigatorpro.model;

import java.util.ArrayList;

/**
 * A state with its abbreviation and the cities loaded for it.
 */
public class State {

    Integer stateId;
    Integer index;
    String name;
    /**
     * Null until set.
     */
    String abbreviation;
    /**
     * Starts as an empty list, so a state whose cities have not been loaded reports size 0.
     */
    ArrayList<City> cities = new ArrayList<>();

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public ArrayList<City> getCities() {
        return cities;
    }

    /**
     * Replaces the list, and passing null drops the empty default; the cities' own state is not
     * updated.
     */
    public void setCities(ArrayList<City> cities) {
        this.cities = cities;
    }

    /**
     * index has a setter but no getter, so only classes in this package can read it.
     */
    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getStateId() {
        return stateId;
    }

    public void setStateId(Integer stateId) {
        this.stateId = stateId;
    }
}
