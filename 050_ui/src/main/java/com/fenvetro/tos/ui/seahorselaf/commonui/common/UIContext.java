package com.fenvetro.tos.ui.seahorselaf.commonui.common;

import com.fenvetro.tos.ui.seahorselaf.commonui.common.properties.PropertiesTracker;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeConverter;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

/**
 * Get and hold common for entire UI stuff like scales and trackers
 */
public interface UIContext {

    /**
     * Font scaler
     */
    FontSizeConverter getFontSizeConverter();

    /**
     * Tracker of component properties
     */
    PropertiesTracker getPropertiesTracker();

    /**
     * Returns null when no layout size scheme applies to the component, so callers must handle
     * null.
     */
    @Nullable
    LayoutSizeScheme getLayoutSizeScheme(JComponent component);
}
