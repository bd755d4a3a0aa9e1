/*
 * Holds the data for one probe row grouped under a farm. It has the same six texts, tag,
 * ProbeData, type and tap-effect flag as ListItemProbeData, plus a farmText string. All fields are
 * independent: setting probeData fills no text, and farmText is stored apart from firstText to
 * sixthText.
 */
package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.model.ProbeData;

public class ListItemProbeDataFarm {
    /**
     * Extra text that ListItemProbeData lacks. It is null until setFarmText runs.
     */
    String farmText;
    String firstText;
    String secondText;
    String thirdText;
    String fourthText;
    String fifthText;
    String sixthText;
    /**
     * An Integer wrapper with no default, so getTag returns null until setTag is called.
     */
    Integer tag;
    /**
     * Defaults to the resource id R.integer.list_item_probe_data_farm; setType may replace it.
     */
    Integer type = R.integer.list_item_probe_data_farm;
    /**
     * Defaults to true, as in the other probe rows.
     */
    Boolean hideTapEffect = true;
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

    public String getFarmText() {
        return farmText;
    }

    public void setFarmText(String farmText) {
        this.farmText = farmText;
    }
}
