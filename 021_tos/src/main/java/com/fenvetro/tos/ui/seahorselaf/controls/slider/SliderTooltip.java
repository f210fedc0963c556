/*
 * Attaches a tooltip text formatter to any JSlider as a client property and reads it back.
 * Formatters come in layers: a single value, an added upper value, and a whole range.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.slider;

import javax.swing.JSlider;

/**
 * Stores a tooltip value formatter for a slider as a client property.
 */
public class SliderTooltip {

    private static final Object FORMATTER_KEY = "SliderTooltip.formatter";

    public static interface Formatter {

        String format(int value);

    }

    public static interface RangeFormatter extends Formatter {

        String formatUpper(int value);

    }

    public static interface ExtendedRangeFormatter extends RangeFormatter {

        String formatRange(int lower, int upper);

    }

    /**
     * Renders the value as its plain decimal string, such as 42 becoming "42".
     */
    public static final Formatter DEFAULT_FORMATTER = new Formatter() {
        public String format(int value) {
            return String.valueOf(value);
        }
    };

    public static void install(JSlider slider, Formatter formatter) {
        // Passing null here removes the property, the same as uninstall.
        slider.putClientProperty(FORMATTER_KEY, formatter);
    }

    public static boolean isInstalled(JSlider slider) {
        return slider.getClientProperty(FORMATTER_KEY) != null;
    }

    public static void uninstall(JSlider slider) {
        slider.putClientProperty(FORMATTER_KEY, null);
    }

    private SliderTooltip() {
    }

    public static Formatter getFormatter(JSlider slider)  {
        // Returns null when nothing is installed; it does not fall back to DEFAULT_FORMATTER.
        return (Formatter) slider.getClientProperty(FORMATTER_KEY);
    }

}
