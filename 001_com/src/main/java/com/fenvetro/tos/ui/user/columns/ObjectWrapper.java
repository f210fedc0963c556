package com.fenvetro.tos.ui.user.columns;

/**
 * Mutable holder of one object, so a combo box can keep a single item and show another value by
 * changing what the item holds.
 */
public class ObjectWrapper {
    private Object object;

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * The held object's text, which the combo box shows; empty when nothing is held.
     */
    @Override
    public String toString() {
        return object == null ? "" : object.toString();
    }
}
