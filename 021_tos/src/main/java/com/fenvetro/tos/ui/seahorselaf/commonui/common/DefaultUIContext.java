package com.fenvetro.tos.ui.seahorselaf.commonui.common;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.properties.PropertiesTracker;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeConverter;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

/**
 * <p>{@code DefaultUIContext} implements an entry point for data shared among different components in the actual {@link SeahorseLookAndFeel}.
 *
 * <p>It can be used directly in components.
 */
public class DefaultUIContext implements UIContext {

    private final SeahorseLookAndFeel laf;

    /**
     * Every getter reads from the look and feel at call time, so nothing is cached in this
     * context.
     */
    public DefaultUIContext(SeahorseLookAndFeel laf) {
        this.laf = laf;
    }

    @Override
    public FontSizeConverter getFontSizeConverter() {
        return laf.getFontSizeResolver();
    }

    public PropertiesTracker getPropertiesTracker() {
        return laf.getPropertiesTracker();
    }

    /**
     * Null when the component is not LayoutSizeAdjustable, its getter yields no scheme, or
     * tracking was uninstalled.
     */
    @Nullable
    public LayoutSizeScheme getLayoutSizeScheme(JComponent component) {
        return laf.getPropertiesTracker().getLayoutSizeSchemeTracker().getLayoutSizeScheme(component);
    }
}
