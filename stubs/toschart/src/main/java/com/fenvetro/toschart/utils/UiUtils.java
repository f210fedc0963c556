// Stand-in for the chart engine (com.fenvetro.toschart): helpers of the chart engine's user
// interface.
package com.fenvetro.toschart.utils;

import java.awt.Component;
import java.awt.Window;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.concurrent.Executor;

import javax.swing.SwingUtilities;

public class UiUtils {
    /**
     * Runs each task later on the Swing event thread.
     */
    public static final Executor SWING_EXECUTOR = SwingUtilities::invokeLater;

    private UiUtils() {
    }

    /**
     * A decimal format of the pattern.
     */
    public static DecimalFormat createFormatter(String pattern) {
        return new DecimalFormat(pattern);
    }

    /**
     * The value rounded to the nearest multiple of the increment; a value, or an increment that is
     * not positive, is returned as it is.
     */
    public static double roundBy(Double value, double increment) {
        if (value.isNaN() || value.isInfinite() || !(increment > 0)) {
            return value;
        }
        return BigDecimal.valueOf(value).divide(BigDecimal.valueOf(increment), 0, RoundingMode.HALF_UP)
            .multiply(BigDecimal.valueOf(increment)).doubleValue();
    }

    /**
     * The window of the component an event came from, or null when it came from no component.
     */
    public static Window getWindowForEventSource(Object source) {
        if (source instanceof Window) {
            return (Window) source;
        }
        return source instanceof Component ? SwingUtilities.getWindowAncestor((Component) source) : null;
    }
}
