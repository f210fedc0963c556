package com.fenvetro.tos.ui.seahorselaf.commonui.slider;

import com.fenvetro.tos.ui.seahorselaf.controls.slider.RangeSlider;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SliderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.SliderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Static slider resources and helpers shared by the look and feel; it has no instances.
 */
public class SeahorseSliderDefaults {

    /**
     * Slider Font Settings
     */
    static final FontSettings SLIDER_FONT_SETTINGS = FontSettings.DEFAULT_FONT_SETTINGS;

    /**
     * Color Scheme Getter for slider {@link SliderColorScheme}.
     */
    public static final ResourceGetter<SliderColorScheme> SLIDER_COLOR_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> laf.getColorScheme().getSliderColorScheme());

    /**
     * Size Scheme Getter for slider {@link SliderSizeScheme}.
     */
    public static final ResourceGetter<SliderSizeScheme> SLIDER_SIZE_SCHEME_GETTER =
        new SingleResourceGetter<>(laf ->
            laf.getControlsSizeScheme().getSliderSizeScheme());

    /**
     * Gap [Factor of Font Size] between slider and editor
     */
    private static final float FS_SLIDER_EDITOR_GAP = 0.4f;

    /**
     * The class holds only static members, so it is never instantiated.
     */
    private SeahorseSliderDefaults() {
    }

    /**
     * Wraps provided {@link RangeSlider} into JPanel with an empty border
     * of {@link #FS_SLIDER_EDITOR_GAP} font sizes on two sides.
     * @param slider range slider
     * @return new panel with the provided {@link RangeSlider} inside it
     */
    public static JPanel wrapRangeSliderWithEditorInsets(RangeSlider slider) {
        JPanel minMaxControlWrapper = new JPanel(new BorderLayout());
        // Only the second and fourth sides get the gap, counted in font sizes; the other two sides
        // stay zero. At the 0.4 factor, a 10-unit font gives a 4-unit gap.
        minMaxControlWrapper.setBorder(
            new SeahorseEmptyBorder(0, FS_SLIDER_EDITOR_GAP, 0, FS_SLIDER_EDITOR_GAP));
        // CENTER lets the slider fill all the space inside the border.
        minMaxControlWrapper.add(slider, BorderLayout.CENTER);

        return minMaxControlWrapper;
    }
}
