/*
 * Holds shared ResourceGetter constants that resolve the font settings, colour scheme and size
 * schemes for labels, list and combobox cell renderers and flat labels from the current look and
 * feel. Each constant wraps one lambda that reads the matching scheme from the laf. The factory
 * method adapts a label colour getter into a text input colour getter, so a text input can borrow
 * a label's foreground and background. The class only holds static members and cannot be
 * instantiated.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.label;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.Color;

public class SeahorseLabelDefaults {
    /**
     * Package-private. SeahorseLabelUI falls back to it when a CustomLabel supplies no font
     * settings of its own.
     */
    static final FontSettings LABEL_FONT_SETTINGS = FontSettings.DEFAULT_FONT_SETTINGS;

    /**
     * Used as the default colour getter by SeahorseLabelUI, and accepted by the factory method
     * below as the label scheme to copy.
     */
    public static final ResourceGetter<ComponentColorScheme> COLOR_SCHEME_GETTER
            = new SingleResourceGetter<>(laf -> laf.getColorScheme().getLabelColorScheme());

    public static final ResourceGetter<LabelSizeScheme> LIST_CELL_RENDERER_SIZE_SCHEME_GETTER
            = new SingleResourceGetter<>(laf -> laf.getControlsSizeScheme().getListCellRendererSizeScheme());

    public static final ResourceGetter<LabelSizeScheme> COMBOBOX_SELECTED_LIST_CELL_RENDERER_SIZE_SCHEME_GETTER
            = new SingleResourceGetter<>(laf
            -> laf.getControlsSizeScheme().getComboboxSelectedListCellRendererSizeScheme()
    );

    static final ResourceGetter<LabelSizeScheme> LABEL_SIZE_SCHEME_GETTER
            = new SingleResourceGetter<>(laf -> laf.getControlsSizeScheme().getLabelSizeScheme());

    public static final ResourceGetter<LabelSizeScheme> FLAT_LABEL_SIZE_SCHEME_GETTER
            = new SingleResourceGetter<>(laf -> laf.getControlsSizeScheme().getFlatLabelSizeScheme());

    /**
     * Unlike the other getters, this lambda ignores the laf's size scheme. It builds a new
     * LabelSizeSchemeImpl each time it runs, passing zero for both float arguments, null for the
     * two object arguments and false for the flag.
     */
    public static final ResourceGetter<LabelSizeScheme> NO_GAPS_LABEL_SIZE_SCHEME_GETTER
            = new SingleResourceGetter<>(laf -> new LabelSizeSchemeImpl(0.0f, 0.0f, null, null, false));

    /**
     * Create color scheme getter for text input,
     * that will be looked like labels
     */
    public static ResourceGetter<TextInputColorScheme> asLabelLikeTextInputColorSchemeGetter(
            ResourceGetter<? extends ComponentColorScheme> labelColorScheme
    ) {
        // The anonymous getter builds a new scheme on each dark or bright request. The label
        // getter is only consulted when a colour is queried, not when the scheme is built, so
        // every colour query resolves labelColorScheme again.
        return new ResourceGetter<TextInputColorScheme>() {
            @Override
            public TextInputColorScheme getDarkResource(SeahorseLookAndFeel base) {
                // The laf's palette and its icon button colour scheme are passed through, with
                // null for the two middle arguments. Only the four colours overridden below are
                // redirected to the label scheme.
                return new DarkTextInputColorScheme(
                        base.getColorPalette(),
                        null,
                        null,
                        base.getColorScheme().getIconButtonColorScheme()
                ) {
                    @Override
                    public Color getTextInputForeground() {
                        // Reads the dark label foreground at call time rather than caching it.
                        return labelColorScheme.getDarkResource(base).getForegroundColor();
                    }

                    @Override
                    public Color getTextInputDisabledForeground() {
                        // Disabled text reuses the enabled foreground, so a disabled label-like
                        // input is not dimmed the way the base scheme might dim it.
                        return getTextInputForeground();
                    }

                    @Override
                    public Color getTextInputBackground() {
                        // The background comes from the same dark label scheme, so the input
                        // blends in with surrounding labels.
                        return labelColorScheme.getDarkResource(base).getBackgroundColor();
                    }

                    @Override
                    public Color getTextInputDisabledBackground() {
                        // The disabled background also matches the enabled one, for the same
                        // reason as the disabled foreground.
                        return getTextInputBackground();
                    }
                };
            }

            @Override
            public TextInputColorScheme getBrightResource(SeahorseLookAndFeel base) {
                // Mirrors the dark branch, reading the label getter's bright resource instead.
                return new BrightTextInputColorScheme(
                        base.getColorPalette(),
                        null,
                        null,
                        base.getColorScheme().getIconButtonColorScheme()
                ) {
                    @Override
                    public Color getTextInputForeground() {
                        return labelColorScheme.getBrightResource(base).getForegroundColor();
                    }

                    @Override
                    public Color getTextInputDisabledForeground() {
                        return getTextInputForeground();
                    }

                    @Override
                    public Color getTextInputBackground() {
                        return labelColorScheme.getBrightResource(base).getBackgroundColor();
                    }

                    @Override
                    public Color getTextInputDisabledBackground() {
                        return getTextInputBackground();
                    }
                };
            }
        };
    }

    /**
     * Private so the holder of constants is never instantiated.
     */
    private SeahorseLabelDefaults() {}
}
