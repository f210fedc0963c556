/*
 * Holds shared, immutable defaults for the button UI delegates: one font setting plus a set of
 * resource getters, each built from a lambda that reads one color or size scheme from the look and
 * feel passed to it. SeahorseButtonUI falls back to these when a CustomButton or
 * CustomToggleButton supplies no getter or font settings of its own. The private constructor
 * leaves only static access.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.button;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

/**
 * Defaults for Seahorse buttons.
 */
public class SeahorseButtonDefaults {

    /**
     * Returned by SeahorseButtonUI.getDefaultFontSettings, so it applies whenever a button's own
     * font settings are null or the button is not a custom one.
     */
    public static final FontSettings DEFAULT_BUTTON_FONT_SETTINGS = FontSettings.BOLD_FONT_SETTINGS;

    /**
     * Used by SeahorseButtonUI.getDefaultColorGetter for any component without its own color
     * scheme getter. The lambda takes the look and feel as an argument, so this single instance
     * can serve any look and feel it is resolved with.
     */
    public static final ResourceGetter<ButtonColorScheme> DEFAULT_COLOR_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> laf.getColorScheme().getButtonColorScheme());

    public static final ResourceGetter<ButtonColorScheme> FLAT_BUTTON_COLOR_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> laf.getColorScheme().getFlatButtonColorScheme());

    public static final ResourceGetter<ButtonColorScheme> ICON_BUTTON_COLOR_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> laf.getColorScheme().getIconButtonColorScheme());

    public static final ResourceGetter<ButtonColorScheme> PRIMARY_ICON_BUTTON_COLOR_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> laf.getColorScheme().getPrimaryIconButtonColorScheme());

    public static final ResourceGetter<ButtonColorScheme> SEGMENT_BUTTON_COLOR_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> laf.getColorScheme().getSegmentButtonColorScheme());

    /**
     * Fallback in SeahorseButtonUI.resolveSizeScheme when a custom button's size scheme getter is
     * null or the component is a plain button.
     */
    public static final ResourceGetter<ButtonSizeScheme> BUTTON_SIZE_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> laf.getControlsSizeScheme().getButtonSizeScheme());

    public static final ResourceGetter<ButtonSizeScheme> FLAT_BUTTON_SIZE_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> laf.getControlsSizeScheme().getFlatButtonSizeScheme());

    public static final ResourceGetter<ButtonSizeScheme> COMBOBOX_ARROW_BUTTON_SIZE_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> laf.getControlsSizeScheme().getComboboxArrowButtonSizeScheme());

    public static final ResourceGetter<ButtonSizeScheme> EMBEDDED_BUTTON_SIZE_SCHEME =
        new SingleResourceGetter<>(laf -> laf.getControlsSizeScheme().getEmbeddedButtonSizeScheme());

    public static final ResourceGetter<ButtonSizeScheme> SPINNER_MODE_BUTTON_SIZE_SCHEME =
        new SingleResourceGetter<>(laf -> laf.getControlsSizeScheme().getSpinnerModeButtonSizeScheme());

    public static final ResourceGetter<ButtonSizeScheme> SPINNER_UP_DOWN_BUTTON_SIZE_SCHEME =
        new SingleResourceGetter<>(laf -> laf.getControlsSizeScheme().getSpinnerUpDownButtonSizeScheme());

    public static final ResourceGetter<ButtonSizeScheme> ICON_BUTTON_SIZE_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> laf.getControlsSizeScheme().getIconButtonSizeScheme());

    public static final ResourceGetter<ButtonSizeScheme> PRIMARY_ICON_BUTTON_SIZE_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> laf.getControlsSizeScheme().getPrimaryIconButtonSizeScheme());

    /**
     * Not instantiable; the class only carries constants.
     */
    private SeahorseButtonDefaults() {
    }
}
