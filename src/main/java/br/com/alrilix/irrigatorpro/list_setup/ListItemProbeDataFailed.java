/*
 * Holds the data for one failed-probe row: three texts, an Integer tag and a ProbeData, plus a
 * type tag and a tap-effect flag, each in a field with a getter and a setter. Unlike
 * ListItemProbeData it has no fourth to sixth texts.
 */
package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.model.ProbeData;

public class ListItemProbeDataFailed {
    String firstText;
    String secondText;
    String thirdText;
    Integer tag;
    /**
     * Defaults to the resource id R.integer.list_item_probe_data_failed. The value is an id, not
     * the resource's content.
     */
    Integer type = R.integer.list_item_probe_data_failed;
    Boolean hideTapEffect = true;
    /**
     * Null until setProbeData is called; no text is derived from it.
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

    public ProbeData getProbeData() {
        return probeData;
    }

    public void setProbeData(ProbeData probeData) {
        this.probeData = probeData;
    }
}
