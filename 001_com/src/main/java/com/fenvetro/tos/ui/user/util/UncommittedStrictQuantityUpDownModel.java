/*
 * Keeps the last successfully parsed edit text as the model's value, so the getters report what
 * was typed before it is committed. stringToValue records each parse result and clears it when
 * parsing fails, while valueToEdit and setAndFire clear it so the committed superclass value shows
 * through again.
 */
package com.fenvetro.tos.ui.user.util;

import java.text.ParseException;

/**
 * Special model, that doesn't differentiate committed and uncommitted value.
 */
@SuppressWarnings("unused")
public class UncommittedStrictQuantityUpDownModel extends StrictQuantityUpDownModel {
    /**
     * Null means the getters fall back to the superclass value; it is non-null only after a
     * successful parse that has not yet been followed by valueToEdit or setAndFire.
     */
    private Number uncommittedValue;

    public UncommittedStrictQuantityUpDownModel(double extent, double min, double max, double initial) {
        super(extent, min, max, initial);
    }

    @Override
    public double getDoubleValue() {
        return uncommittedValue != null ? uncommittedValue.doubleValue() : super.getDoubleValue();
    }

    @Override
    public Number getValue() {
        return uncommittedValue != null ? uncommittedValue : super.getValue();
    }

    @Override
    public Number stringToValue(String s) throws ParseException {
        try {
            return this.uncommittedValue = super.stringToValue(s);
        } catch (ParseException e) {
            this.uncommittedValue = null;
            throw e;
        }
    }

    @Override
    public String valueToEdit(Object obj) throws ParseException {
        this.uncommittedValue = null;
        return super.valueToEdit(obj);
    }

    @Override
    protected void setAndFire(Number newInternalValue) {
        this.uncommittedValue = null;
        super.setAndFire(newInternalValue);
    }
}
