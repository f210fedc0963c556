/*
 * Wraps a component color scheme as a ComponentColorSchemeAdapter. When built from a full
 * ColorScheme, it takes that scheme's panel entry.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.ColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

/**
 * Adapter for the default panel color scheme.
 */
public class PanelColorSchemeAdapter extends ComponentColorSchemeAdapter {

    /**
     * Protected; passes the panel entry of the given ColorScheme to the public constructor.
     */
    protected PanelColorSchemeAdapter(ColorScheme colorScheme) {
        this(colorScheme.getPanelColorScheme());
    }

    public PanelColorSchemeAdapter(ComponentColorScheme labelColorScheme) {
        super(labelColorScheme);
    }
}
