/*
 * Row model for a daily output list entry, holding fourteen display strings, an integer tag and
 * the DailyOutput they describe. Every field is plain state with a getter and a setter, and
 * nothing is derived or checked, so any text or tag not set stays null. type starts as the
 * R.integer.list_item_daily_output resource id and hideTapEffect starts as true.
 */
package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.model.DailyOutput;

public class ListItemDailyOutput {

    /**
     * Holds the resource id constant itself, not a value read from resources, and setType can
     * replace it with any integer.
     */
    Integer type = R.integer.list_item_daily_output;
    /**
     * The text slots are numbered by position only; nothing in this class ties a slot to a
     * particular DailyOutput property, so that mapping belongs to whatever code fills the row.
     */
    String firstText;
    String secondText;
    String thirdText;
    String fourthText;
    String fifthText;
    String sixthText;
    String seventhText;
    String eighthText;
    String ninthText;
    String tenthText;
    String eleventhText;
    String twelfthText;
    String thirteenthText;
    String fourteenthText;
    /**
     * A boxed Integer that stays null until setTag is called, so unboxing it to an int before then
     * throws a NullPointerException.
     */
    Integer tag;

    /**
     * Stores the reference given to the setter, so later changes to that DailyOutput object show
     * through this row.
     */
    DailyOutput dailyOutput;

    /**
     * Starts as true and changes only through setHideTapEffect; passing null there makes the
     * getter return null.
     */
    Boolean hideTapEffect = true;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getThirdText() {
        return thirdText;
    }

    public void setThirdText(String thirdText) {
        this.thirdText = thirdText;
    }

    public String getTenthText() {
        return tenthText;
    }

    public void setTenthText(String tenthText) {
        this.tenthText = tenthText;
    }

    public String getSixthText() {
        return sixthText;
    }

    public void setSixthText(String sixthText) {
        this.sixthText = sixthText;
    }

    public String getSeventhText() {
        return seventhText;
    }

    public void setSeventhText(String seventhText) {
        this.seventhText = seventhText;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    public String getNinthText() {
        return ninthText;
    }

    public void setNinthText(String ninthText) {
        this.ninthText = ninthText;
    }

    public Boolean getHideTapEffect() {
        return hideTapEffect;
    }

    public void setHideTapEffect(Boolean hideTapEffect) {
        this.hideTapEffect = hideTapEffect;
    }

    public String getFourthText() {
        return fourthText;
    }

    public void setFourthText(String fourthText) {
        this.fourthText = fourthText;
    }

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public String getFifthText() {
        return fifthText;
    }

    public void setFifthText(String fifthText) {
        this.fifthText = fifthText;
    }

    public String getEighthText() {
        return eighthText;
    }

    public void setEighthText(String eighthText) {
        this.eighthText = eighthText;
    }

    public Integer getTag() {
        return tag;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
    }

    public String getEleventhText() {
        return eleventhText;
    }

    public void setEleventhText(String eleventhText) {
        this.eleventhText = eleventhText;
    }

    public String getTwelfthText() {
        return twelfthText;
    }

    public void setTwelfthText(String twelfthText) {
        this.twelfthText = twelfthText;
    }

    public String getFourteenthText() {
        return fourteenthText;
    }

    public void setFourteenthText(String fourteenthText) {
        this.fourteenthText = fourteenthText;
    }

    public String getThirteenthText() {
        return thirteenthText;
    }

    public void setThirteenthText(String thirteenthText) {
        this.thirteenthText = thirteenthText;
    }

    public DailyOutput getDailyOutput() {
        return dailyOutput;
    }

    public void setDailyOutput(DailyOutput dailyOutput) {
        this.dailyOutput = dailyOutput;
    }
}
