package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.model.Probe;

/**
 * Row model for the probe of a field: three display texts and the Probe they describe.
 */
public class ListItemProbe {

    /**
     * The type is a resource id used to choose the probe row layout.
     */
    Integer type = R.integer.list_item_probe;
    /**
     * The Probe shown by this row.
     */
    Probe probe;
    /**
     * The three texts are shown as given; each stays null until its setter is called.
     */
    String firstText;
    String secondText;
    String thirdText;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public Probe getProbe() {
        return probe;
    }

    /**
     * Stores the reference, so later changes to that Probe also show in this row.
     */
    public void setProbe(Probe probe) {
        this.probe = probe;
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
     * There is no setter, so the layout id always stays the probe row one.
     */
    public Integer getType() {
        return type;
    }
}
