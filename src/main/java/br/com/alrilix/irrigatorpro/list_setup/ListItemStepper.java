package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;

/**
 * Row model for a stepper: the value with its limits and step, the display format, a suffix and
 * a tag.
 */
public class ListItemStepper {

    /**
     * The type is a resource id used to choose the stepper row layout.
     */
    Integer type = R.integer.list_item_stepper;
    /**
     * All four numbers are boxed and start null. value is stored as given, and nothing here keeps
     * it within minimumValue and maximumValue.
     */
    Double value;
    Double minimumValue;
    Double maximumValue;
    /**
     * Amount added or removed by one press of plus or minus.
     */
    Double stepValue;
    /**
     * Number pattern used to show the value.
     */
    String decimals;
    /**
     * Unit text shown after the value.
     */
    String suffix;
    /**
     * Tells the screen which value the stepper holds.
     */
    Integer tag;

    public String getDecimals() {
        return decimals;
    }

    public void setDecimals(String decimals) {
        this.decimals = decimals;
    }

    public Double getMaximumValue() {
        return maximumValue;
    }

    public void setMaximumValue(Double maximumValue) {
        this.maximumValue = maximumValue;
    }

    public Double getMinimumValue() {
        return minimumValue;
    }

    public void setMinimumValue(Double minimumValue) {
        this.minimumValue = minimumValue;
    }

    public Double getStepValue() {
        return stepValue;
    }

    /**
     * Stored unchanged; nothing here checks its sign or size.
     */
    public void setStepValue(Double stepValue) {
        this.stepValue = stepValue;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public Integer getTag() {
        return tag;
    }

    /**
     * Boxed, so an unset tag is null rather than 0.
     */
    public void setTag(Integer tag) {
        this.tag = tag;
    }

    /**
     * There is no setter, so the layout id stays the stepper one.
     */
    public Integer getType() {
        return type;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }
}
