/*
 * Holds the display data for one probe-data row: six text strings, an Integer tag, a ProbeData, a
 * type tag and a tap-effect flag. The class only stores values through getters and setters and
 * formats nothing itself. Whoever fills the texts must keep them in line with probeData, because
 * setting one never updates the other.
 */
package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.model.ProbeData;

public class ListItemProbeData {
    String firstText;
    String secondText;
    String thirdText;
    String fourthText;
    String fifthText;
    String sixthText;
    Integer tag;
    /**
     * Defaults to the resource id R.integer.list_item_probe_data rather than to the integer stored
     * under that id.
     */
    Integer type = R.integer.list_item_probe_data;
    /**
     * A Boolean wrapper, so setHideTapEffect(null) is accepted. A caller that unboxes the getter's
     * result would then throw NullPointerException.
     */
    Boolean hideTapEffect = true;
    /**
     * Null until setProbeData is called.
     */
    ProbeData probeData;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public Boolean getHideTapEffect() {
        return hideTapEffect;
    }

    public void setHideTapEffect(Boolean hideTapEffect) {
        this.hideTapEffect = hideTapEffect;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    public Integer getTag() {
        return tag;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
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

    public String getFifthText() {
        return fifthText;
    }

    public void setFifthText(String fifthText) {
        this.fifthText = fifthText;
    }

    public String getFourthText() {
        return fourthText;
    }

    public void setFourthText(String fourthText) {
        this.fourthText = fourthText;
    }

    public String getSixthText() {
        return sixthText;
    }

    public void setSixthText(String sixthText) {
        this.sixthText = sixthText;
    }

    public ProbeData getProbeData() {
        return probeData;
    }

    public void setProbeData(ProbeData probeData) {
        this.probeData = probeData;
    }
}
