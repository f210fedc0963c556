/*
 * Exposes a bounded up/down spinner model through a plain object by forwarding every call
 * unchanged to the wrapped model, so value, bounds, step extent, text conversion and change
 * listeners all live in that single model. The wrapper holds no state of its own, and subclasses
 * reach the model through the protected field.
 */
package com.fenvetro.tos.ui.user.util.legacy.updown.model.wrapper;

import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractBoundedUpDownSpinnerModel;

import java.text.ParseException;

import javax.swing.event.ChangeListener;

public class BoundedUpDownSpinnerModelWrapper<V, E> {
    /**
     * Fixed at construction; every method reads it, so a null model makes each call throw.
     */
    protected final AbstractBoundedUpDownSpinnerModel<V, E> spinnerModel;

    public BoundedUpDownSpinnerModelWrapper(AbstractBoundedUpDownSpinnerModel<V, E> spinnerModel) {
        this.spinnerModel = spinnerModel;
    }

    /**
     * Takes a double whatever V is, leaving any conversion to the wrapped model.
     */
    public void setValue(double value) {
        spinnerModel.setValue(value);
    }

    public V getValue() {
        return spinnerModel.getValue();
    }

    public Object getNextValue() {
        return spinnerModel.getNextValue();
    }

    public Object getPreviousValue() {
        return spinnerModel.getPreviousValue();
    }

    public void setMinimum(V min) {
        spinnerModel.setMinimum(min);
    }

    public void setMaximum(V max) {
        spinnerModel.setMaximum(max);
    }

    public void setExtent(E extent) {
        spinnerModel.setExtent(extent);
    }

    public V getMinimum() {
        return spinnerModel.getMinimum();
    }

    public V getMaximum() {
        return spinnerModel.getMaximum();
    }

    public E getExtent() {
        return spinnerModel.getExtent();
    }

    /**
     * Conversion calls pass the model's ParseException straight through to the caller.
     */
    public V stringToValue(String text) throws ParseException {
        return spinnerModel.stringToValue(text);
    }

    public String valueToDisplay(Object value) throws ParseException {
        return spinnerModel.valueToDisplay(value);
    }

    public String valueToEdit(Object value) throws ParseException {
        return spinnerModel.valueToEdit(value);
    }

    public void addChangeListener(ChangeListener listener) {
        spinnerModel.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        spinnerModel.removeChangeListener(listener);
    }

    public ChangeListener[] getChangeListeners() {
        return spinnerModel.getChangeListeners();
    }
}
