/*
 * Static resources shared by the Schwab text field and text area: two line-spacing ratios, font
 * settings, and resource getters built once when the class loads. Each getter wraps a method
 * reference through SchwabUIUtil that selects one sub-scheme from the look and feel's Schwab color
 * scheme or controls size scheme. The private constructor prevents instances.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab.SchwabColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.schwab.SchwabControlsSizeScheme;

/**
 * Helper static class to store Schwab UI defaults for text input components (e.g. text field and text area)
 */
public class SchwabTextDefaults {
    /**
     * Text line spacing ratio.
     */
    public static final float LINE_SPACING_RATIO = 0.25f;
    /**
     * Text line spacing ratio for the Charles light font.
     */
    public static final float CHARLES_LIGHT_FONT_LINE_SPACING_RATIO = 0.09f;

    /**
     * The Schwab font settings are reused unchanged, not copied into a separate text-specific
     * value.
     */
    public static final FontSettings FONT_SETTINGS = FontSettings.SCHWAB_FONT_SETTINGS;
    /**
     * The lambda built by createColorGetter reads the scheme from the look and feel it is given at
     * lookup, not from one captured here.
     */
    public static final ResourceGetter<TextInputColorScheme> COLOR_SCHEME_GETTER =
            SchwabUIUtil.createColorGetter(SchwabColorScheme::getTextInputColorScheme);
    public static final ResourceGetter<TextInputColorScheme> ERROR_COLOR_SCHEME_GETTER =
            SchwabUIUtil.createColorGetter(SchwabColorScheme::getTextInputErrorColorScheme);
    /**
     * The extra getter differs only in its accessor, getTextInputExtraColorScheme.
     */
    public static final ResourceGetter<TextInputColorScheme> EXTRA_COLOR_SCHEME_GETTER =
            SchwabUIUtil.createColorGetter(SchwabColorScheme::getTextInputExtraColorScheme);
    /**
     * Size getters follow the same pattern but read getSchwabControlsSizeScheme from the look and
     * feel.
     */
    public static final ResourceGetter<TextInputSizeScheme> SIZE_SCHEME_GETTER =
            SchwabUIUtil.createSizeGetter(SchwabControlsSizeScheme::getTextInputSizeScheme);
    /**
     * This is the extra size variant, chosen by getTextInputExtraSizeScheme.
     */
    public static final ResourceGetter<TextInputSizeScheme> EXTRA_SIZE_SCHEME_GETTER =
            SchwabUIUtil.createSizeGetter(SchwabControlsSizeScheme::getTextInputExtraSizeScheme);

    //---------------------------------------------------
    //             Constructors
    //---------------------------------------------------

    private SchwabTextDefaults() {}
}
