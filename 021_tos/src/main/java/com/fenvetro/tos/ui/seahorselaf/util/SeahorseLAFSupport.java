/*
 * Stores a per-component SeahorseLookAndFeel as a client property, so parts of a UI can use a look
 * and feel other than the global one; LAFUtil.getCurrent(Component) reads it back before falling
 * back to the global one. overrideLAFOnTree writes the property down a whole component tree,
 * including menu items and attached popup menus, then reinstalls the UI delegates.
 */
package com.fenvetro.tos.ui.seahorselaf.util;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NonNls;

public class SeahorseLAFSupport {

    @NonNls
    private static final String PROPERTY_LAF = "SeahorseLAFSupport.overriddenLAF";

    private SeahorseLAFSupport() {
    }

    /*
     * Return LAF explicitly overridden using overrideLAF method.
     */
    public static SeahorseLookAndFeel getOverriddenLAF(JComponent target) {
        // Null when no override was set on this component itself; parents are not consulted.
        return (SeahorseLookAndFeel) target.getClientProperty(PROPERTY_LAF);
    }

    /*
     * Override LAF on component c and its whole tree of subcomponents.
     */
    public static void overrideLAFOnTree(JComponent c, SeahorseLookAndFeel laf) {
        overrideLAFOnTreeImpl(c, laf);
        // The properties are set first, so the delegates installed by this update already see the
        // override.
        SwingUtilities.updateComponentTreeUI(c);
    }

    private static void overrideLAFOnTreeImpl(Component c, SeahorseLookAndFeel laf) {
        if (c instanceof JComponent) {
            JComponent component = (JComponent) c;
            overrideLAF(component, laf);
            // A popup attached through setComponentPopupMenu is not a child, so it is marked here;
            // only the popup itself is marked, not its items.
            final JPopupMenu popupMenu = component.getComponentPopupMenu();
            if (popupMenu != null) {
                overrideLAF(popupMenu, laf);
            }
        }
        final Component[] children;
        // A JMenu keeps its items in its popup menu, not among its own components, so
        // getMenuComponents is used to reach them.
        if (c instanceof JMenu) {
            children = ((JMenu) c).getMenuComponents();
        } else if (c instanceof Container) {
            children = ((Container) c).getComponents();
        } else
            children = null;
        if (children != null) {
            for (Component child : children) {
                overrideLAFOnTreeImpl(child, laf);
            }
        }
    }

    private static void overrideLAF(JComponent component, SeahorseLookAndFeel laf) {
        component.putClientProperty(PROPERTY_LAF, laf);
    }

}
