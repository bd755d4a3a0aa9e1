package br.com.alrilix.irrigatorpro.list_setup;

import br.com.alrilix.irrigatorpro.R;
import br.com.alrilix.irrigatorpro.model.SoilType;

/**
 * Row model for a selectable option: one text, its position, a tag and the object it stands for.
 */
public class ListItemOption {

    /**
     * The type is a resource id used to choose the option row layout.
     */
    Integer type = R.integer.list_item_option;
    String firstText;
    /**
     * Position of the option, set by whoever builds the list.
     */
    Integer index;
    Integer tag;
    /**
     * The object the option stands for, such as a City or a Season; callers cast it back.
     */
    Object item;
    /**
     * The soil type, for option rows that list soil types.
     */
    SoilType soilType;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Object getItem() {
        return item;
    }

    /**
     * Accepts any object. getItem returns Object, so a caller casting to the wrong type gets a
     * ClassCastException.
     */
    public void setItem(Object item) {
        this.item = item;
    }

    public SoilType getSoilType() {
        return soilType;
    }

    /**
     * The soil type is kept apart from item, so a soil type row can hand back its SoilType without
     * a cast.
     */
    public void setSoilType(SoilType soilType) {
        this.soilType = soilType;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
    }

    /**
     * There is no setter, so every option row reports the same type.
     */
    public Integer getType() {
        return type;
    }
}
