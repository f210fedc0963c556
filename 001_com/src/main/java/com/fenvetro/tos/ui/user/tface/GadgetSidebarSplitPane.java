/*
 * Holds the gadget sidebar and the main component in a collapsible split pane whose divider
 * positions are stored in font-size units and converted to pixels by the current look and feel's
 * resolver. The pane binds itself to configuration and keeps its collapsed state in sync with the
 * DESKTOP_HEADLINE context value in both directions. A context change calls setCollapsed, and a
 * "FatSplitPane.collapsed" property change writes isCollapsed back. When the look and feel
 * changes, the current pixel positions are converted with the old resolver and reapplied with the
 * new one.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.splitpane.FatSplitPane;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * Custom split pane that supports configuration.
 * Divider position is measured in font size units.
 */
public class GadgetSidebarSplitPane extends FatSplitPane
    implements PropertyListener, LAFAware, ConfigurableLayout, PropertyChangeListener
{
    /**
     * The defaults are 27 font-size units for the divider and 0 for its last location.
     */
    private static final Node<Float> DIVIDER_LOCATION_PROPERTY =
        Node.ofFloat("DIVIDER_LOCATION", 27.0f);
    private static final Node<Float> DIVIDER_LAST_LOCATION_PROPERTY =
        Node.ofFloat("DIVIDER_LAST_LOCATION", 0.0f);
    private final ContextDescriptor cd;
    /**
     * Replaced when the look and feel changes; every conversion between pixels and font units goes
     * through it.
     */
    private FontSizeResolver fsResolver;

    public GadgetSidebarSplitPane(
        ContextDescriptor cd,
        JComponent gadgetStackPane,
        JComponent mainComponent)
    {
        super(gadgetStackPane, mainComponent);
        // The field keeps whatever bind returns, while the listener on the next line is added to
        // the constructor argument.
        this.cd = ConfigurationPoint.bind(cd, this);
        cd.addListener(DesktopUtils.DESKTOP_HEADLINE, this);
        fsResolver = LAFUtil.getCurrent(this).getFontSizeResolver();
        // The pane listens to its own property changes so it can mirror the collapsed state into
        // the context.
        this.addPropertyChangeListener(this);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        final FontSizeResolver newFsResolver = laf.getFontSizeResolver();
        // Positions must be converted with the old resolver before it is replaced; if it maps 270
        // px to 27 units, the divider is then set to whatever 27 units is under the new one.
        // Without a previous resolver, nothing is converted and the new resolver is not stored.
        if (fsResolver != null) {
            final int location = getDividerLocation();
            final int lastLocation = getLastDividerLocation();
            final float fsLocation = fsResolver.convertPixelsToFontSize(location);
            final float fsLastLocation = fsResolver.convertPixelsToFontSize(lastLocation);
            fsResolver = newFsResolver;
            updateLocation(fsLocation, fsLastLocation);
        }
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        setCollapsed(DesktopUtils.DESKTOP_HEADLINE.getValue(cd));
    }

    // ==================== configuration ====================

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    @Override
    public String getLayoutName() {
        return GadgetSidebarSplitPane.class.getName();
    }

    public void loadConfiguration(Preferences node) {
        // Values read here are in font units and become pixels in updateLocation.
        final float fsLocation = node.get(DIVIDER_LOCATION_PROPERTY);
        final float fsLastLocation = node.get(DIVIDER_LAST_LOCATION_PROPERTY);
        updateLocation(fsLocation, fsLastLocation);
    }

    private void updateLocation(float fsLocation, float fsLastLocation) {
        // Needs fsResolver to be non-null, since it is dereferenced without a check.
        setDividerLocation(fsResolver.convertFontSizeToPixels(fsLocation));
        setLastDividerLocation(fsResolver.convertFontSizeToPixels(fsLastLocation));
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // A negative location means no divider position is set yet, so nothing is written and the
        // stored values stay as they were.
        if (fsResolver == null || getDividerLocation() < 0)
            return;
        final float fsLocation = fsResolver.convertPixelsToFontSize(getDividerLocation());
        final float fsLastLocation = fsResolver.convertPixelsToFontSize(getLastDividerLocation());
        node.put(DIVIDER_LOCATION_PROPERTY, fsLocation);
        node.put(DIVIDER_LAST_LOCATION_PROPERTY, fsLastLocation);
    }

    // ==================== implementation ====================

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        if ("FatSplitPane.collapsed".equals(evt.getPropertyName())) {
            // Writing back to the context makes propertyFired call setCollapsed with the same
            // value.
            DesktopUtils.DESKTOP_HEADLINE.setValue(cd, isCollapsed());
        }
    }
}
