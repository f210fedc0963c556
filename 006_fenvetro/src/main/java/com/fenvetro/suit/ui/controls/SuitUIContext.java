/*
 * Adapts the shared scheme to the UIContext that the seahorse UIs expect, such as
 * SchwabSuitProgressBarUI. Scale and property tracking come from the one scheme passed in.
 */
package com.fenvetro.suit.ui.controls;

import com.fenvetro.suit.ui.scheme.SchwabUIScheme;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.UIContext;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.properties.PropertiesTracker;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeConverter;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

/**
 * UI context of the launcher's controls: scale and property trackers come from the
 * {@link SchwabUIScheme}; no layout size schemes apply.
 */
class SuitUIContext implements UIContext {
    private final SchwabUIScheme uiScheme;

    SuitUIContext(SchwabUIScheme uiScheme) {
        this.uiScheme = uiScheme;
    }

    @Override
    public FontSizeConverter getFontSizeConverter() {
        // The scheme's scale scheme is what converts font-size units to pixels for these controls.
        return uiScheme.getScaleScheme();
    }

    @Override
    public PropertiesTracker getPropertiesTracker() {
        return uiScheme.getPropertiesTracker();
    }

    @Override
    @Nullable
    public LayoutSizeScheme getLayoutSizeScheme(JComponent component) {
        // Null for every component, so any caller must be ready to work without a layout size
        // scheme.
        return null;
    }
}
