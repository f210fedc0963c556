/*
 * Shows a percent as label text while storing what fraction of the background the UI delegate,
 * found through the class ID, should fill. setPercentValues sets both the text and that fraction.
 * setColorKeys installs the color scheme getter, always with the same dark and bright foreground
 * keys and the caller's background keys, optionally with a background opacity.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.percentbar;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.OpacityComponentColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleComponentResourceGetter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.jetbrains.annotations.NonNls;

/**
 * A control whose background is filled with a given color proportionally to the percent value
 */
public class ColoredPercentBar extends CustomLabel {

    @NonNls
    private static final String UI_CLASS_ID = "ColoredPercentBarUI";

    /**
     * The percent sign is a quoted literal, so values are not multiplied by 100: 12.5 formats as
     * "12.5%", and 1234.567 as "1,234.57%" with US separators whatever the default locale.
     */
    public static final DecimalFormat PERCENT_FORMAT = new DecimalFormat("#,##0.##'%'",
            DecimalFormatSymbols.getInstance(Locale.US));

    private static final ColorKey DARK_FOREGROUND_COLOR_KEY = ColorKey.D_113;
    private static final ColorKey BRIGHT_FOREGROUND_COLOR_KEY = ColorKey.B_202;

    private static final ColorKey DEFAULT_DARK_BACKGROUND_COLOR_KEY = ColorKey.D_111;
    private static final ColorKey DEFAULT_BRIGHT_BACKGROUND_COLOR_KEY = ColorKey.B_262;
    private static final float DEFAULT_BACKGROUND_OPACITY = 0.5f;

    private double backgroundFillProportion;

    /**
     * Uses the default background keys at the default opacity of 0.5.
     */
    public ColoredPercentBar() {
        this(DEFAULT_DARK_BACKGROUND_COLOR_KEY, DEFAULT_BRIGHT_BACKGROUND_COLOR_KEY, DEFAULT_BACKGROUND_OPACITY);
    }

    /**
     * Unlike the other two constructors, this installs a getter without any background opacity
     * setting.
     */
    public ColoredPercentBar(ColorKey darkBackgroundColorKey, ColorKey brightBackgroundColorKey) {
        setColorKeys(darkBackgroundColorKey, brightBackgroundColorKey);
    }

    public ColoredPercentBar(ColorKey darkBackgroundColorKey, ColorKey brightBackgroundColorKey, float backgroundOpacity) {
        setColorKeys(darkBackgroundColorKey, brightBackgroundColorKey, backgroundOpacity);
    }

    public void setPercentValues(double percentValue, double maxPercentValue) {
        // Only a value above the maximum is rejected; a value equal to the maximum gives a full
        // bar.
        if (percentValue > maxPercentValue)
            throw new IllegalArgumentException("percentValue greater than maxPercentValue: " + percentValue + "/" + maxPercentValue);

        // For example 25 of 200 gives 0.125; 0 of 0 gives NaN, which the next line turns into 0 so
        // the bar draws empty.
        backgroundFillProportion = percentValue / maxPercentValue;
        backgroundFillProportion = Double.isFinite(backgroundFillProportion) ? backgroundFillProportion : 0.;

        // The text shows the raw value, not the proportion.
        setText(PERCENT_FORMAT.format(percentValue));
    }

    public double getBackgroundFillProportion() {
        return backgroundFillProportion;
    }

    public void setColorKeys(ColorKey darkBackgroundColorKey, ColorKey brightBackgroundColorKey) {
        ResourceGetter<ComponentColorScheme> resourceGetter = new SimpleComponentResourceGetter(
                DARK_FOREGROUND_COLOR_KEY, darkBackgroundColorKey, BRIGHT_FOREGROUND_COLOR_KEY, brightBackgroundColorKey);
        setColorSchemeGetter(resourceGetter);
    }

    /**
     * Dark and bright backgrounds both get the same opacity.
     */
    public void setColorKeys(ColorKey darkBackgroundColorKey, ColorKey brightBackgroundColorKey, float backgroundOpacity) {
        OpacityComponentColorGetter.Builder builder = new OpacityComponentColorGetter.Builder();
        builder.setForegroundColors(DARK_FOREGROUND_COLOR_KEY, BRIGHT_FOREGROUND_COLOR_KEY);
        builder.setBackgroundColors(darkBackgroundColorKey, brightBackgroundColorKey);
        builder.setBackgroundOpacity(backgroundOpacity, backgroundOpacity);
        setColorSchemeGetter(builder.build());
    }

    @Override
    public String getUIClassID() {
        return UI_CLASS_ID;
    }

}
