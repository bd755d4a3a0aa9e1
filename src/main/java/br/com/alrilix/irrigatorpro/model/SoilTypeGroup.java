package br.com.alrilix.irrigatorpro.model;

import java.util.ArrayList;

/**
 * A named group of soil types, such as the types of one region.
 */
public class SoilTypeGroup {

    /**
     * Starts as an empty string, so a group loaded without a name can still be upper-cased for its
     * header.
     */
    String name = "";
    /**
     * Null until setSoilTypes; unlike name, it has no default.
     */
    ArrayList<SoilType> soilTypes;

    public String getName() {
        return name;
    }

    /**
     * Passing null removes the empty default, so upper-casing the name would then throw.
     */
    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<SoilType> getSoilTypes() {
        return soilTypes;
    }

    public void setSoilTypes(ArrayList<SoilType> soilTypes) {
        this.soilTypes = soilTypes;
    }
}
