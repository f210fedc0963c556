/*
 * Defines a list-type report parameter holding value/label items and change listeners. Items are
 * serialized with the definition, while listeners are transient and rebuilt empty on
 * deserialization. notify hands the first element of the selected value array to every registered
 * listener.
 */
package com.fenvetro.tos.forex.htmlreports.params;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReportListParamDef extends ReportParamDef<String[]> {

    private static final long serialVersionUID = 5607761924163080738L;

    private List<Item> items = new ArrayList<Item>();

    /**
     * Transient, so it would be null after deserialization if readObject did not recreate it.
     */
    private transient List<ListItemChangedListener> listeners = new ArrayList<ListItemChangedListener>();

    public ReportListParamDef() {
    }

    public ReportListParamDef(ReportParamDescriptor<String[]> param, String label) {
        super(param, ParamType.LIST, label);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Restores an empty listener list after default deserialization; listeners registered
        // before serialization are not carried over.
        listeners = new ArrayList<ListItemChangedListener>();
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * Returns this so calls chain, e.g. def.addItem("1", "One").addItem("2", "Two").
     */
    public ReportListParamDef addItem(Item item) {
        items.add(item);
        return this;
    }

    public ReportListParamDef addItem(String value, String label) {
        return addItem(new Item(value, label));
    }

    /**
     * Keeps the given list itself, so later changes the caller makes to it show in getItems, and
     * addItem appends to it.
     */
    public void setItems(List<Item> items) {
        this.items = items;
    }

    public static class Item implements Serializable {

        private static final long serialVersionUID = -4944578181763251355L;

        private String value;

        private String label;

        public Item() {
        }

        public Item(String value, String label) {
            this.value = value;
            this.label = label;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "value='" + value + '\'' +
                    ", label='" + label + '\'' +
                    '}';
        }
    }

    /**
     * Just a listener interface for catching the change of Item object in List
     */
    public interface ListItemChangedListener {
        void itemChanged(String selectedValue);
    }

    /**
     * Register a listener to be notified when Item has been changed
     */
    public void addItemChangedListener(ListItemChangedListener listener) {
        listeners.add(listener);
    }

    /**
     * Unregister a listener
     */
    public void removeItemChangedListener(ListItemChangedListener listener) {
        listeners.remove(listener);
    }

    /** Should be called if item was changed */
    public void notify(Serializable value) {
        for ( ListItemChangedListener listener : listeners ) {
            // The value must be a String[] with at least one element, else a ClassCastException or
            // ArrayIndexOutOfBoundsException is thrown; only element zero reaches listeners.
            listener.itemChanged(((String[]) value)[0]);
        }
    }
}
