package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;

/**
 * Row model for one farm user: three display texts and the position of the user in the list.
 */
public class ListItemFarmUsers {

    /**
     * The type is a resource id used to choose the farm user row layout.
     */
    Integer type = R.integer.list_item_farm_users;
    String firstText;
    String secondText;
    String thirdText;
    /**
     * Position of the user in the farm user list, set by whoever builds the list.
     */
    Integer index;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    /**
     * This is a boxed Integer, so a row built without setIndex holds null rather than 0.
     */
    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    public String getThirdText() {
        return thirdText;
    }

    public void setThirdText(String thirdText) {
        this.thirdText = thirdText;
    }

    /**
     * There is no setter, so every farm user row reports the same type.
     */
    public Integer getType() {
        return type;
    }
}
