package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;

/**
 * Row model for a growth stage: three display texts, colours, the key event flag and the stage.
 */
public class ListItemStage {

    /**
     * The type is a resource id used to choose the growth stage row layout.
     */
    Integer type = R.integer.list_item_stage;
    /**
     * The three texts are shown as given; each stays null until set.
     */
    String firstText;
    String secondText;
    String thirdText;
    /**
     * Colour of the stage indicator; callers set it before the row is drawn.
     */
    Integer backgroundColor;
    /**
     * Colour of the abbreviation text; callers set it before the row is drawn.
     */
    Integer textColor;
    /**
     * Whether the stage is a key event of the crop.
     */
    Boolean keyEvent;
    /**
     * The GrowthStage the row stands for; callers cast it back.
     */
    Object item;

    /**
     * Boxed colour int, null until set; unboxing it before setBackgroundColor throws a
     * NullPointerException.
     */
    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    /**
     * Returned as Object; casting it to the wrong type fails only at the cast, with a
     * ClassCastException.
     */
    public Object getItem() {
        return item;
    }

    /**
     * Accepts any object; nothing here checks that it is a GrowthStage.
     */
    public void setItem(Object item) {
        this.item = item;
    }

    /**
     * Boxed, so an unset flag is null rather than false.
     */
    public Boolean getKeyEvent() {
        return keyEvent;
    }

    public void setKeyEvent(Boolean keyEvent) {
        this.keyEvent = keyEvent;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    public Integer getTextColor() {
        return textColor;
    }

    public void setTextColor(Integer textColor) {
        this.textColor = textColor;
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
}
