/*
 * An up/down quantity model that clamps values outside [minimum, maximum] to the nearest bound
 * instead of rejecting them. A null value becomes 0, and NaN is passed through unchanged.
 */
package com.fenvetro.tos.ui.user.util;

public class StrictQuantityUpDownModel extends QuantityUpDownModel {
    public StrictQuantityUpDownModel(double extent) {
        // Default range is -1e13 to 1e13, starting at 0.
        super(extent, -1e13, 1e13, 0);
    }

    public StrictQuantityUpDownModel(double extent, double min, double max, double initial) {
        super(extent, min, max, initial);
    }

    protected void setIfValid(Number val) {
        if (val == null) {
            val = 0;
        }
        double dVal = val.doubleValue();
        if (Double.isNaN(dVal)) {
            setAndFire(val);
        } else if (dVal < minimum) {
            setAndFire(minimum);
        } else if (dVal > maximum) {
            setAndFire(maximum);
        } else {
            setAndFire(val);
        }
    }

}
