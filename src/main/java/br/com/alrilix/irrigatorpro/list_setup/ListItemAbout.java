package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;

/**
 * Row model for the about entry: title, description, website line and credits line, plus the
 * website the row opens when tapped.
 */
public class ListItemAbout {

    /**
     * The type is a resource id used to choose the about row layout.
     */
    Integer type = R.integer.list_item_about;
    String firstText;
    String secondText;
    String thirdText;
    String fourthText;
    /**
     * Host and path without the scheme; the about screen puts "http://" in front of it.
     */
    String website;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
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

    public String getFourthText() {
        return fourthText;
    }

    public void setFourthText(String fourthText) {
        this.fourthText = fourthText;
    }

    /**
     * There is no setter, so every ListItemAbout reports the same row type and the layout choice
     * cannot differ between instances.
     */
    public Integer getType() {
        return type;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
