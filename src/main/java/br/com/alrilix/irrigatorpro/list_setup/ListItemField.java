/*
 * Row model for a field list entry, holding the Field it shows, five display strings, a type that
 * starts as the R.integer.list_item_field resource id, and a hideTapEffect flag that starts as
 * true. Every member is plain state with a getter and setter, and nothing is derived from the
 * Field.
 */
package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.model.Field;

public class ListItemField {

    Integer type = R.integer.list_item_field;
    /**
     * Stores the Field reference passed to the setter, so the row reflects later changes to that
     * object.
     */
    Field field;
    /**
     * The five strings are independent of field; this class never fills them from it, so the
     * caller must set each text it wants shown.
     */
    String firstText;
    String secondText;
    String thirdText;
    String fourthText;
    String fifthText;

    Boolean hideTapEffect = true;

    public Boolean getHideTapEffect() {
        return hideTapEffect;
    }

    public void setHideTapEffect(Boolean hideTapEffect) {
        this.hideTapEffect = hideTapEffect;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public String getFifthText() {
        return fifthText;
    }

    public void setFifthText(String fifthText) {
        this.fifthText = fifthText;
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
