package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;

/**
 * Row model for the irrigation recommendation: three display texts and the last update line.
 */
public class ListItemRecommendation {

    /**
     * The type is a resource id used to choose the recommendation row layout.
     */
    Integer type = R.integer.list_item_recommendation;
    String firstText;
    String secondText;
    String thirdText;
    /**
     * The "updated ..." line of the row.
     */
    String updateText;

    /**
     * Recommendation rows show no tap highlight.
     */
    Boolean hideTapEffect = true;

    /**
     * The three texts are shown as given; each stays null until set.
     */
    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    /**
     * Always true: there is no setter for it.
     */
    public Boolean getHideTapEffect() {
        return hideTapEffect;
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
     * There is no setter, so the layout id stays the recommendation one.
     */
    public Integer getType() {
        return type;
    }

    /**
     * There is no getter; the field is package-private, so only classes in this package can read
     * it.
     */
    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }
}
