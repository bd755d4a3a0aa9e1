package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;

/**
 * Row model for one latest reading: four display texts and a tag.
 */
public class ListItemLatestReadings {

    /**
     * The type is a resource id used to choose the latest reading row layout. The resource is named
     * list_item_latest_reading, in the singular.
     */
    Integer type = R.integer.list_item_latest_reading;
    /**
     * The four texts are set and read independently, and none is derived from another.
     */
    String firstText;
    String secondText;
    String thirdText;
    String fourthText;
    /**
     * The tag is boxed, so an unset tag reads back as null rather than 0.
     */
    Integer tag;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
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

    public String getFourthText() {
        return fourthText;
    }

    public void setFourthText(String fourthText) {
        this.fourthText = fourthText;
    }

    public Integer getTag() {
        return tag;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
    }

    /**
     * There is no setter, so every latest reading row reports the same type.
     */
    public Integer getType() {
        return type;
    }
}
