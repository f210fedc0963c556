package com.fenvetro.tos.ui.seahorselaf.controls.slider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Model for {@link MultiThumbSlider}.
 */
public class MultiThumbSliderModel {
    private final List<Integer> values;
    private final int min;
    private final int max;
    private final int minValueDifference;
    /**
     * Copy-on-write, so a listener may add or remove listeners while an event is being fired.
     */
    private final Collection<ChangeListener> changeListeners =  new CopyOnWriteArrayList<>();

    /**
     * Values must be ascending. Neighbours must differ by at least minValueDifference, which is
     * between 1 and max - min, so duplicates are rejected. The list is copied, so later changes to
     * the caller's list have no effect.
     */
    public MultiThumbSliderModel(List<Integer> values, int min, int max, int minValueDifference) {
        if (values == null) throw new NullPointerException("Values collection is null");
        if (values.isEmpty()) throw new IllegalArgumentException("No values specified");
        if (max < min) throw new IllegalArgumentException("Min is greater than max");

        if (minValueDifference < 1 || minValueDifference > (max - min))
            throw new IllegalArgumentException("Min value difference is incorrect");

        checkValuesInRange(values, min, max);

        checkValueDifference(values, minValueDifference);

        this.minValueDifference = minValueDifference;
        this.values = new ArrayList<>(values);
        this.min = min;
        this.max = max;
    }

    private static void checkValuesInRange(List<Integer> values, int min, int max) {
        for (Integer value : values) {
            if (value < min || value > max)
                throw new IllegalArgumentException("Value is out of range: " + value);
        }
    }

    private static boolean checkValueDifference(List<Integer> values, int minDistance) {
        // An empty or one-element list passes without a comparison.
        for (int i = 0; i <=  (values.size() - 2); i++) {
            if (values.get(i) + minDistance > values.get(i + 1))
                throw new IllegalArgumentException("Min distance is violated");
        }
        return true;
    }

    /**
     * Returns the count of values in the model
     */
    public int getValueCount() {
        return values.size();
    }

    /**
     * Returns the min value
     */
    public int getMin() {
        return min;
    }

    /**
     * Returns the max value
     */
    public int getMax() {
        return max;
    }

    /**
     * Returns the value for the given index.<br/>
     * index is 0-based.
     */
    public int getValueAt(int index) {
        return values.get(index);
    }

    /**
     * Sets the new value for the given index, clamped to the range and to the neighbouring values.
     */
    public void setAdjustedValueAt(int index, int value) {
        // Clamps to min..max, then keeps clear of the upper neighbour, then the lower one. The
        // lower neighbour wins a conflict. Example: with difference 5, neighbours 10 and 18 and a
        // request of 20, the result is 13 and then 15.
        int newValue = Math.max(value, min);
        newValue = Math.min(newValue, max);
        if (index != (values.size() - 1) && newValue + minValueDifference > values.get(index + 1)) {
            newValue = values.get(index + 1) - minValueDifference;
        }
        if (index != 0 && (newValue - minValueDifference) < values.get(index - 1)) {
            newValue = values.get(index - 1) + minValueDifference;
        }
        // No event fires when the adjusted value equals the current one.
        if (newValue != values.get(index)){
            values.set(index, newValue);
            fireStateChanged();
        }
    }

    /**
     * Returns the values for this model.
     */
    public List<Integer> getValues() {
        // Returns the internal list itself. Changes made through it skip validation and fire no
        // event.
        return values;
    }

    /**
     * Sets the new values for this model.<br/>
     * Values must fit in min..max range and must respect min value difference!<br/>
     * Throws IllegalArgumentException if something is wrong.
     */
    public void setValues(List<Integer> values) {
        // Unlike the constructor, this accepts an empty list.
        if (values == null) throw new NullPointerException("Values collection is null");

        checkValuesInRange(values, min, max);

        checkValueDifference(values, minValueDifference);

        this.values.clear();
        this.values.addAll(values);
        fireStateChanged();
    }

    /**
     * Removes the value for the given index.
     */
    public void removeValue(int index) {
        values.remove(index);
        fireStateChanged();
    }

    /**
     * Inserts new value with the given index.<br/>
     * No value validation will be performed!
     */
    public void insertValueWithoutCheck(int index, int newValue) {
        // Range, ordering and distance are not checked. Callers must keep them.
        values.add(index, newValue);
        fireStateChanged();
    }

    /**
     * Adds a ChangeListener to the model.
     */
    public void addChangeListener(ChangeListener changeListener) {
        changeListeners.add(changeListener);
    }

    /**
     * Removes a ChangeListener from the model.
     */
    public void removeChangeListener(ChangeListener changeListener) {
        changeListeners.remove(changeListener);
    }

    protected void fireStateChanged() {
        ChangeEvent changeEvent = new ChangeEvent(this);
        for (ChangeListener listener : changeListeners) {
            listener.stateChanged(changeEvent);
        }
    }
}
