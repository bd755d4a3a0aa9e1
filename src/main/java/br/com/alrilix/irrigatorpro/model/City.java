package br.com.alrilix.irrigatorpro.model;

/**
 * A city with its position in the list it was loaded into and the state it belongs to.
 */
public class City {

    /**
     * Boxed; null until the loader sets it.
     */
    Integer cityId;
    Integer index;
    String name;
    /**
     * Stays null until set, so a city without a state has no abbreviation to compare.
     */
    State state;

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    /**
     * Boxed; stays null until setIndex is called.
     */
    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public State getState() {
        return state;
    }

    /**
     * Stores the reference only; the State's cities list is not updated by this call.
     */
    public void setState(State state) {
        this.state = state;
    }
}
