/*
 * Caches the layout size scheme of each LayoutSizeAdjustable component as a client property. On
 * install, and each time "layoutSizeSchemeGetter" changes, the component's getter is resolved
 * against the look and feel and the result is stored, then the component is invalidated. Other
 * components are ignored at install. getLayoutSizeScheme only reads the cache, and uninstall
 * clears it.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.common.properties;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.LayoutSizeAdjustable;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;

/**
 * Tracker used to resolve {@link LayoutSizeAdjustable#getLayoutSizeSchemeGetter()} with the current {@link SeahorseLookAndFeel}.
 *
 * <p>After resolving, the scheme can be obtained using {@link #getLayoutSizeScheme(JComponent)}.
 *
 */
public class LayoutSizeSchemeTracker implements Tracker {
    /**
     * Client property key under which the resolved scheme is stored on each component.
     */
    private final static String CACHED_LAYOUT_SIZE_SCHEME = "seahorseCachedLayoutSizeScheme";
    private final SeahorseLookAndFeel laf;

    LayoutSizeSchemeTracker(SeahorseLookAndFeel laf) {
        this.laf = laf;
    }

    protected void updateCachedSizeScheme(JComponent component, LayoutSizeAdjustable layoutSizeAdjustable) {
        LayoutSizeScheme layoutSizeScheme = null;
        ResourceGetter<LayoutSizeScheme> sizeSchemeGetter = layoutSizeAdjustable.getLayoutSizeSchemeGetter();
        if (sizeSchemeGetter != null) {
            layoutSizeScheme = LAFUtil.resolve(laf, sizeSchemeGetter);
        }
        // A null getter stores null, which clears any scheme cached earlier.
        component.putClientProperty(CACHED_LAYOUT_SIZE_SCHEME, layoutSizeScheme);
    }

    protected void applyLayoutSizeScheme(JComponent component)  {
        if (component instanceof LayoutSizeAdjustable) {
            updateCachedSizeScheme(component,  (LayoutSizeAdjustable) component);
            // Invalidation makes the next layout pass use the newly cached scheme.
            component.invalidate();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String prop = evt.getPropertyName();
        if ("layoutSizeSchemeGetter".equals(prop)) {
            // The event source is cast to JComponent; only components registered in install fire
            // this.
            applyLayoutSizeScheme((JComponent) evt.getSource());
        }
    }

    /**
     * Returns actual {@link LayoutSizeScheme} for {@code JComponent} if exists or {@code null}
     */
    public LayoutSizeScheme getLayoutSizeScheme(JComponent component) {
        // Returns null for components that were never installed, were uninstalled, or have a null
        // getter.
        return (LayoutSizeScheme) component.getClientProperty(CACHED_LAYOUT_SIZE_SCHEME);
    }

    public void install(JComponent component) {
        if (acceptable(component)) {
            component.addPropertyChangeListener(this);
            applyLayoutSizeScheme(component);
        }
    }

    public void uninstall(JComponent component) {
        // Runs for any component; Swing ignores removal of a listener that was never added.
        component.removePropertyChangeListener(this);
        component.putClientProperty(CACHED_LAYOUT_SIZE_SCHEME, null);
    }

    protected boolean acceptable(JComponent component) {
        return component instanceof LayoutSizeAdjustable;
    }
}
