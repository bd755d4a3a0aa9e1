/*
 * Row model for an hourly output list entry, holding twenty-two display strings, an index, a tag,
 * an untyped item, and the HourlyOutput they describe. Every field is plain state with a getter
 * and a setter, with no derivation or checks, so anything never set stays null. type starts as the
 * R.integer.list_item_hourly_output resource id and hideTapEffect starts as true.
 */
package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.model.HourlyOutput;

public class ListItemHourlyOutput {

    /**
     * Holds the resource id constant itself, and setType can replace it with any integer.
     */
    Integer type = R.integer.list_item_hourly_output;
    /**
     * The slots are numbered by position only; which HourlyOutput value goes into which slot is
     * decided by the code that fills the row, not here.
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
    String fifteenthText;
    String sixteenthText;
    String seventeenthText;
    String eighteenthText;
    String nineteenthText;
    /**
     * The last three slots drop the Text suffix, so their accessors are getTwentieth,
     * getTwentiethOne and getTwentiethTwo rather than following the pattern above.
     */
    String twentieth;
    String twentiethOne;
    String twentiethTwo;

    /**
     * index and tag are separate boxed Integers that are null until set, so unboxing either one
     * early throws a NullPointerException.
     */
    Integer index;
    Integer tag;
    /**
     * Typed as Object, so a caller reading it back must cast it to whatever type it stored.
     */
    Object item;

    /**
     * Stores the reference passed to the setter, so later changes to that HourlyOutput object are
     * visible through this row.
     */
    HourlyOutput hourlyOutput;

    /**
     * Starts as true and changes only through setHideTapEffect; a null passed there is stored as
     * is.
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

    public String getTenthText() {
        return tenthText;
    }

    public void setTenthText(String tenthText) {
        this.tenthText = tenthText;
    }

    public String getEleventhText() {
        return eleventhText;
    }

    public void setEleventhText(String eleventhText) {
        this.eleventhText = eleventhText;
    }

    public String getFifteenthText() {
        return fifteenthText;
    }

    public void setFifteenthText(String fifteenthText) {
        this.fifteenthText = fifteenthText;
    }

    public String getFourteenthText() {
        return fourteenthText;
    }

    public void setFourteenthText(String fourteenthText) {
        this.fourteenthText = fourteenthText;
    }

    public String getSixteenthText() {
        return sixteenthText;
    }

    public void setSixteenthText(String sixteenthText) {
        this.sixteenthText = sixteenthText;
    }

    public String getThirteenthText() {
        return thirteenthText;
    }

    public void setThirteenthText(String thirteenthText) {
        this.thirteenthText = thirteenthText;
    }

    public String getTwelfthText() {
        return twelfthText;
    }

    public void setTwelfthText(String twelfthText) {
        this.twelfthText = twelfthText;
    }

    public String getSeventeenthText() {
        return seventeenthText;
    }

    public void setSeventeenthText(String seventeenthText) {
        this.seventeenthText = seventeenthText;
    }

    public String getNineteenthText() {
        return nineteenthText;
    }

    public void setNineteenthText(String nineteenthText) {
        this.nineteenthText = nineteenthText;
    }

    public String getEighteenthText() {
        return eighteenthText;
    }

    public void setEighteenthText(String eighteenthText) {
        this.eighteenthText = eighteenthText;
    }

    public HourlyOutput getHourlyOutput() {
        return hourlyOutput;
    }

    public void setHourlyOutput(HourlyOutput hourlyOutput) {
        this.hourlyOutput = hourlyOutput;
    }

    public Object getItem() {
        return item;
    }

    public void setItem(Object item) {
        this.item = item;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getTwentieth() {
        return twentieth;
    }

    public void setTwentieth(String twentieth) {
        this.twentieth = twentieth;
    }

    public String getTwentiethOne() {
        return twentiethOne;
    }

    public void setTwentiethOne(String twentiethOne) {
        this.twentiethOne = twentiethOne;
    }

    public String getTwentiethTwo() {
        return twentiethTwo;
    }

    public void setTwentiethTwo(String twentiethTwo) {
        this.twentiethTwo = twentiethTwo;
    }
}
