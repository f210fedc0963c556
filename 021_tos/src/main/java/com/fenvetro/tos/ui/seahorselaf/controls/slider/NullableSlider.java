package com.fenvetro.tos.ui.seahorselaf.controls.slider;

import javax.swing.JSlider;

/**
 * A `JSlider` that has a `NullableSlider.empty` property which may be used
 * by UI delegate instead of actual slider value.
 *
 * @see JSlider
 */
public class NullableSlider extends JSlider {

    /**
     * Property name fired through firePropertyChange when the empty flag flips.
     */
    public static final String EMPTY_PROPERTY = "NullableSlider.empty";

    /**
     * Creates a slider using the specified orientation, min, max and value.
     */
    public NullableSlider(int orientation, int min, int max, int value) {
        super(orientation, min, max, value);
    }

    /**
     * Indicates whether this slider is empty (`true`)
     * or shows its actual value (`false`).
     */
    public boolean isEmpty() {
        return empty;
    }

    /**
     * Sets whether this slider is empty (`true`)
     * or shows its actual value (`false`).
     */
    public void setEmpty(boolean empty) {
        // Fires only on an actual change. Setting empty leaves the underlying value untouched.
        if (empty != this.empty) {
            boolean oldEmpty = this.empty;
            this.empty = empty;
            firePropertyChange(EMPTY_PROPERTY, oldEmpty, empty);
        }
    }

    /**
     * Overridden to clear the `empty` flag.
     */
    @Override
    public void setValue(int value) {
        // Any value assignment, including one from the UI, makes the slider non-empty before the
        // value changes.
        setEmpty(false);
        super.setValue(value);
    }

    private boolean empty;

}
