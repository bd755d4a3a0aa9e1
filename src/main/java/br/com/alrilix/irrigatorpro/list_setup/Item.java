/*
 * An immutable pair of any object and an integer type, both fixed by the constructor and read
 * through getters.
 */
package br.com.alrilix.irrigatorpro.list_setup;

public class Item {

    private final Object item;
    private final Integer type;

    public Item(Object item, Integer type){
        this.item = item;
        this.type = type;
    }

    public Object getItem() {
        return item;
    }

    public Integer getType() {
        return type;
    }
}
