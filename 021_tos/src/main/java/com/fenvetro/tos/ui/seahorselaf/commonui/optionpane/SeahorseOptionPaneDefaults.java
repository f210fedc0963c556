/*
 * Supplies shared resource getters that the option pane UI resolves against a look and feel: one
 * for the size scheme and two for color schemes. The title getter wraps the option pane color
 * scheme in a label adapter whose foreground is the title color. The body getter returns the
 * option pane color scheme unchanged.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.optionpane;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.LabelColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.OptionPaneColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.OptionPaneSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.Color;

public class SeahorseOptionPaneDefaults {
    /**
     * The private constructor keeps this class a holder of static getters only.
     */
    private SeahorseOptionPaneDefaults() {}
    // size scheme getter
    public static final ResourceGetter<OptionPaneSizeScheme> OPTION_PANE_SIZE_SCHEME_GETTER =
            new SingleResourceGetter<>(laf -> laf.getControlsSizeScheme().getOptionPaneSizeScheme());
    // color scheme getters
    public static final ResourceGetter<ComponentColorScheme> OPTION_PANE_TITLE_COLOR_SCHEME_GETTER =
            new SingleResourceGetter<>(laf -> {
                OptionPaneColorScheme optionPaneColorScheme =
                        laf.getColorScheme().getOptionPaneColorScheme();
                // Only getForegroundColor is overridden, so every other color comes from the
                // adapter's handling of the option pane scheme; only the text color differs for
                // titles.
                return new LabelColorSchemeAdapter(optionPaneColorScheme) {
                    @Override
                    public Color getForegroundColor() {
                        return optionPaneColorScheme.getTitleForegroundColor();
                    }
                };
            });
    public static final ResourceGetter<ComponentColorScheme> OPTION_PANE_BODY_COLOR_SCHEME_GETTER =
            new SingleResourceGetter<>(laf -> laf.getColorScheme().getOptionPaneColorScheme());
}
