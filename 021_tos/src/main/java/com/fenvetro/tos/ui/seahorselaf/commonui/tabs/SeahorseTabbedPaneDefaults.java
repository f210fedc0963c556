/*
 * Holds constant defaults for tabbed panes. Each getter wraps a lambda that picks the tabbed pane
 * part out of a larger color or size scheme.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.tabs;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TabbedPaneColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TabbedPaneSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

/**
 * Provides defaults for tabbed pane.
 *
 */
public class SeahorseTabbedPaneDefaults {
    /**
     * Tabs reuse the global default font settings rather than defining their own.
     */
    public static final FontSettings DEFAULT_TABBED_PANE_FONT_SETTINGS = FontSettings.DEFAULT_FONT_SETTINGS;

    /**
     * Resolves to the tabbed pane section of the color scheme.
     */
    public static final ResourceGetter<TabbedPaneColorScheme> TABBED_PANE_COLOR_SCHEME_GETTER = new SingleResourceGetter<>(c -> c.getColorScheme().getTabbedPaneColorScheme());

    public static final ResourceGetter<TabbedPaneSizeScheme> TABBED_PANE_SIZE_SCHEME_GETTER = new SingleResourceGetter<>(c -> c.getControlsSizeScheme().getTabbedPaneSizeScheme());

    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private SeahorseTabbedPaneDefaults() {
    }
}
