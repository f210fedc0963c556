/*
 * Unbounded pass-through spinner model. Text becomes the value unchanged, and values are shown
 * with String.valueOf, with null kept as null. Stepping is disabled because next and previous
 * always return null.
 */
package com.fenvetro.tos.ui.user.util.legacy.updown.model;

import java.text.ParseException;

public class DummyUpDownSpinnerModel extends AbstractUpDownSpinnerModel<Object> {

    private Object value;

    @Override
    public Object stringToValue(String source) throws ParseException {
        return source;
    }

    @Override
    public String valueToDisplay(Object value) throws ParseException {
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public String valueToEdit(Object value) throws ParseException {
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        // The comparison is by reference, so an equal but distinct object still replaces the value
        // and notifies listeners.
        if (this.value != value) {
            this.value = value;
            fireStateChanged();
        }
    }

    @Override
    public Object getNextValue() {
        return null;
    }

    @Override
    public Object getPreviousValue() {
        return null;
    }

}
