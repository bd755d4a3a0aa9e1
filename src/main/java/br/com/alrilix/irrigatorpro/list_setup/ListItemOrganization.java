package br.com.alrilix.irrigatorpro.list_setup;

import android.graphics.Bitmap;

import br.com.alrilix.irrigatorpro.R;

/**
 * Row model for a partner organization: name, website line, logo, tag and the website the row
 * opens when tapped.
 */
public class ListItemOrganization {

    /**
     * The type is a resource id used to choose the organization row layout.
     */
    Integer type = R.integer.list_item_organization;
    /**
     * The organization name; secondText holds the website line. Both are shown as given and stay
     * null until set.
     */
    String firstText;
    String secondText;
    /**
     * Logo shown beside the texts.
     */
    Bitmap image;
    /**
     * Tells the about screen which organization was tapped.
     */
    Integer tag;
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

    public Bitmap getImage() {
        return image;
    }

    /**
     * Keeps the given Bitmap reference, so the row and the caller share the same image.
     */
    public void setImage(Bitmap image) {
        this.image = image;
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

    /**
     * Boxed, so an unset tag reads as null rather than 0.
     */
    public void setTag(Integer tag) {
        this.tag = tag;
    }

    /**
     * There is no setter, so every organization row keeps the organization layout id.
     */
    public Integer getType() {
        return type;
    }

    public String getWebsite() {
        return website;
    }

    /**
     * Stored unchanged; no scheme is stripped or added here.
     */
    public void setWebsite(String website) {
        this.website = website;
    }
}
