/*
 * Holds the data for one list row: four text strings and an arbitrary attached object, together
 * with a type tag and a tap-effect flag. Every member is a plain field with a getter and a setter,
 * so nothing is checked or derived here.
 */
package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;

public class ListItemOptionTrellisSensor {
    String firstText;
    String secondText;
    String thirdText;
    String fourthText;
    Object item;
    /**
     * Starts as the id of an Android integer resource, not as that resource's value. setType can
     * overwrite it with any Integer, including null.
     */
    Integer type = R.integer.list_item_option_trellis_sensor;
    /**
     * Starts true. A null passed to setHideTapEffect is stored as is.
     */
    Boolean hideTapEffect = true;

    public Boolean getHideTapEffect() {
        return hideTapEffect;
    }

    public void setHideTapEffect(Boolean hideTapEffect) {
        this.hideTapEffect = hideTapEffect;
    }

    public Object getItem() {
        return item;
    }

    public void setItem(Object item) {
        this.item = item;
    }

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public String getFourthText() {
        return fourthText;
    }

    public void setFourthText(String fourthText) {
        this.fourthText = fourthText;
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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
