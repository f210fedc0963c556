package com.fenvetro.tos.ui.seahorselaf.controls.slider;

import javax.swing.JSlider;

/**
 * A utility class to enable fat thumbs on `JSlider`-s.
 */
public class FatThumb {

    /**
     * Adds a client property to the slider that informs the UI delegate about
     * rendering mode for the thumb.
     */
    public static void install(JSlider slider, Mode mode) {
        // Overwrites any earlier mode. Passing null has the same effect as uninstall.
        slider.putClientProperty(MODE_KEY, mode);
    }

    /**
     * Installs FatThumb mode in ALL mode.
     */
    public static void install(JSlider slider) {
        install(slider, FatThumb.Mode.ALL);
    }

    public static void uninstall(JSlider slider) {
        slider.putClientProperty(MODE_KEY, null);
    }

    /**
     * Shows whether the thumb of the slider is fat.
     */
    public static boolean isThumbFat(JSlider slider) {
        FatThumb.Mode mode = getMode(slider);
        // UPPER_ONLY leaves the lower (or only) thumb thin, and a null mode leaves it thin as
        // well.
        return mode == FatThumb.Mode.ALL || mode == FatThumb.Mode.LOWER_ONLY;
    }

    /**
     * Shows whether the upper thumb of the range slider is fat.
     */
    public static boolean isUpperThumbFat(RangeSlider slider) {
        FatThumb.Mode mode = getMode(slider);
        return mode == FatThumb.Mode.ALL || mode == FatThumb.Mode.UPPER_ONLY;
    }

    private FatThumb() {
    }

    public static enum Mode {
        ALL, LOWER_ONLY, UPPER_ONLY
    }

    /**
     * Returns null when nothing is installed, so neither thumb counts as fat.
     */
    private static FatThumb.Mode getMode(JSlider slider)  {
        return (FatThumb.Mode) slider.getClientProperty(MODE_KEY);
    }

    /**
     * A String key, so any code that uses the same text reads or replaces this mode.
     */
    private static final Object MODE_KEY = "Slider.FatThumb.mode";
}
