package com.fenvetro.tos.ui.controls.minmax;

import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.RangeSlider;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * GUI isolated control for handling unknown (infinite) lower or/and upper values.
 * It is based on {@link RangeSlider RangeSlider}.
 * Its value model is based on numbers, and it works in two modes:
 * - with some limit values (min/max);
 * - with unknown infinite values (min/max).
 * Customers can specify 2 values of the range.
 * When slider components are moved to their allowed MIN or MAX position - we have
 * infinite lower and/or upper values.
 * For this reason {@link #setValues(Number, Number)} accepts {@code null} as a value
 * for infinite range's end.
 */
public class MinMaxControl extends RangeSlider {
    private static final float PREF_SLIDER_WIDTH_FS = 8;
    private static final SimpleLayoutSizeSchemeGetter LAYOUT_SIZE_SCHEME_GETTER =
            new SimpleLayoutSizeSchemeGetter(PREF_SLIDER_WIDTH_FS, null);

    private static final int SLIDER_MIN_VALUE = 0;
    private static final int SLIDER_MAX_VALUE = 1000;
    /**
     * 50 of 1000 positions. Thumbs below 50 or above 950 snap to an unbounded end, leaving 50..950
     * for real values.
     */
    private static final int SLIDER_STICKY_AREA = (SLIDER_MAX_VALUE - SLIDER_MIN_VALUE) / 20; // 5 %
    private static final int SLIDER_EFFECTIVE_MIN_VALUE = SLIDER_MIN_VALUE + SLIDER_STICKY_AREA;
    private static final int SLIDER_EFFECTIVE_MAX_VALUE = SLIDER_MAX_VALUE - SLIDER_STICKY_AREA;

    // minimum for the lower slider's thumb and the upper slider's one
    private double minValue;
    // maximum for the lower slider's thumb and the upper slider's one
    private double maxValue;

    private Double leftValue;
    private Double rightValue;
    private final List<ActionListener> actionListeners = new CopyOnWriteArrayList<>();

    /**
     * Set both while slider moves are turned into values and while values are pushed into the
     * slider, so neither direction feeds back into the other.
     */
    private final EventController sliderStateBeingChanged = new EventController();


    public MinMaxControl() {
        super(SLIDER_MIN_VALUE, SLIDER_MIN_VALUE, SLIDER_MAX_VALUE, SLIDER_MIN_VALUE, SLIDER_MAX_VALUE);
        setLayoutSizeSchemeGetter(LAYOUT_SIZE_SCHEME_GETTER);
        addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Ignores change events that updateSliderValues causes by moving the thumbs
                // itself.
                if (!sliderStateBeingChanged.busy()) {
                    sliderStateChanged();
                }
            }
        });
    }

    private void sliderStateChanged() {
        sliderStateBeingChanged.enter();

        int lowerSliderValue = getLowerValue();
        int upperSliderValue = getUpperValue();

        // A lower thumb below 50 means no lower bound (null). Above 950 it is pinned to maxValue.
        // The upper thumb mirrors this.
        Double leftValue = (lowerSliderValue < SLIDER_EFFECTIVE_MIN_VALUE) ? null :
                (lowerSliderValue > SLIDER_EFFECTIVE_MAX_VALUE) ? maxValue :
                        fromSliderValue(lowerSliderValue);

        Double rightValue = (upperSliderValue > SLIDER_EFFECTIVE_MAX_VALUE) ? null :
                (upperSliderValue < SLIDER_EFFECTIVE_MIN_VALUE) ? minValue :
                        fromSliderValue(upperSliderValue);

        // updateSliderValues returns early while busy, so the thumbs stay where the user left
        // them. Action listeners still fire.
        setValues(leftValue, rightValue);
        sliderStateBeingChanged.leave();
    }

    // maps a slider position within the effective range onto the min..max value range
    private double fromSliderValue(int sliderValue) {
        // Example: min 0, max 100, slider 500 gives 0 + 450 * 100 / 900 = 50.
        final int SLIDER_EFFECTIVE_RANGE = SLIDER_EFFECTIVE_MAX_VALUE - SLIDER_EFFECTIVE_MIN_VALUE;
        return minValue + (sliderValue - SLIDER_EFFECTIVE_MIN_VALUE) * (maxValue - minValue) / (double) SLIDER_EFFECTIVE_RANGE;
    }

    private int toSliderValue(Double value, int sliderValueForUnknown) {
        final int SLIDER_EFFECTIVE_RANGE = SLIDER_EFFECTIVE_MAX_VALUE - SLIDER_EFFECTIVE_MIN_VALUE;
        // Null or an empty range (min == max) gives the unknown position, which also avoids
        // dividing by zero. Example: value 25 in 0..100 gives 50 + round(25 * 900 / 100) = 275.
        return minValue == maxValue || value == null ? sliderValueForUnknown :
                SLIDER_EFFECTIVE_MIN_VALUE + (int) Math.round((value - minValue) * SLIDER_EFFECTIVE_RANGE / (maxValue - minValue));
    }

    // minimum of the range covered by the slider
    public double getMinValue() {
        return minValue;
    }

    // minimum of the range covered by the slider
    public void setMinValue(double minValue) {
        // Clamps and repositions the thumbs but fires no action listeners.
        this.minValue = minValue;
        checkValuesInRange();
        updateSliderValues();
    }

    // maximum of the range covered by the slider
    public double getMaxValue() {
        return maxValue;
    }

    // maximum of the range covered by the slider
    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
        checkValuesInRange();
        updateSliderValues();
    }

    // checks the values (left & right) to not be out of the range (min & max)
    private void checkValuesInRange() {
        // Only the left edge is raised to min and the right edge lowered to max. Null edges stay
        // unbounded.
        if (leftValue != null && leftValue < minValue) {
            leftValue = minValue;
        }
        if (rightValue != null && rightValue > maxValue) {
            rightValue = maxValue;
        }
    }

    // sets max value if given value is greater than current
    public void increaseMaxValue(double maxValue) {
        if (maxValue > this.maxValue) {
            setMaxValue(maxValue);
        }
    }

    // value of the left edge of the range (null means the lower limit is infinitely small)
    public Double getLeftValue() {
        return leftValue;
    }

    // value of the right edge of the range (null means the upper limit is infinitely big)
    public Double getRightValue() {
        return rightValue;
    }

    // sets values into slider thumbs
    public void setValues(Number leftValue, Number rightValue) {
        // Swaps reversed values. No swap happens when either end is null.
        if (leftValue != null && rightValue != null && leftValue.doubleValue() > rightValue.doubleValue()) {
            this.leftValue = rightValue.doubleValue();
            this.rightValue = leftValue.doubleValue();
        } else {
            this.leftValue = (leftValue == null) ? null : leftValue.doubleValue();
            this.rightValue = (rightValue == null) ? null : rightValue.doubleValue();
        }
        // Widens min/max to contain both values before the thumbs are placed. Without it,
        // toSliderValue could put a thumb outside 50..950.
        adjustMinMaxToLeftRight();
        updateSliderValues();
        fireActionListeners();
    }

    // updates slider visual thumbs position according current lower/upper values
    private void updateSliderValues() {
        if (sliderStateBeingChanged.busy()) {
            return; //do nothing if we are triggered by the slider UI events
        }

        try {
            sliderStateBeingChanged.enter();
            // Position 0 lies in the sticky area, so it reads back as null. Position 1000 does the
            // same for the right side.
            setLowerValue(toSliderValue(leftValue, SLIDER_MIN_VALUE)); // no value means 'minus infinity' for the 'left' side of the Minmax control
            setUpperValue(toSliderValue(rightValue, SLIDER_MAX_VALUE)); // no value means 'plus infinity' for the 'right' side of the Minmax control
        } finally {
            sliderStateBeingChanged.leave();
        }
    }

    // adjust minimal & maximal values according the values of both thumbs
    private void adjustMinMaxToLeftRight() {
        if (leftValue != null) {
            minValue = Math.min(minValue, leftValue);
            maxValue = Math.max(maxValue, leftValue);
        }
        if (rightValue != null) {
            minValue = Math.min(minValue, rightValue);
            maxValue = Math.max(maxValue, rightValue);
        }
    }

    public void addActionListener(ActionListener actionListener) {
        actionListeners.add(actionListener);
    }

    public void removeActionListener(ActionListener actionListener) {
        actionListeners.remove(actionListener);
    }

    // notifies all action listeners
    protected void fireActionListeners() {
        // Iterating the CopyOnWriteArrayList walks a snapshot, so listeners may add or remove
        // listeners during dispatch.
        ActionEvent ae = new ActionEvent(this, 0, null);
        for (ActionListener actionListener: actionListeners) {
            actionListener.actionPerformed(ae);
        }
    }
}
