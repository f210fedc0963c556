package com.fenvetro.tos.ui.seahorselaf.commonui.divider.fat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.JSplitPane;

import org.jetbrains.annotations.NonNls;

/**
 * Provides support for {@link SeahorseFatSplitPaneDivider} that allows it to be configured and
 * interacted with much like other Swing components. The state of such a "fat divider" is governed
 * by the following client properties:
 * <p/>
 * <table border="1">
 * <tr>
 *     <th>Client property</th><th>Type</th><th>Standard changes</th>
 * </tr>
 * <tr><td>"FatSplitPane.installed"</td>
 *     <td>Boolean</td><td>fires with  "old" and "new" values on any value change
 * </td></tr>
 * <tr><td>"FatSplitPane.collapsed"</td>
 *     <td>Boolean</td><td>fires with "old" and "new" values on any value change
 * </td></tr>
 * </table>
 */
public class FatSplitPaneDividerSupport {

    /** {@link JSplitPane} client property indicating that the fat divider is collapsed. */
    @NonNls
    public static final String PROPERTY_COLLAPSED = "FatSplitPane.collapsed";
    @NonNls
    public static final String PROPERTY_INSTALLED = "FatSplitPane.installed";

    /**
     * Kept private and read or written only through isArmed and setArmed.
     */
    @NonNls
    private static final Object PROPERTY_ARMED = "FatSplitPane.armed";

    /**
     * One shared instance, so uninstallFatDivider removes exactly the listener that
     * installFatDivider added. It runs after the new orientation is stored, so the exception
     * reports a non-horizontal orientation but does not restore the old one.
     */
    private static final PropertyChangeListener ORIENTATION_CHECKER = evt -> {
        JSplitPane source = (JSplitPane) evt.getSource();
        requireHorizontalOrientation(source);
    };

    private FatSplitPaneDividerSupport() {
    }

    /**
     * Installs a fat divider to the split pane; if that split pane already has a fat divider
     * installed, this method call has no effect. Otherwise, this method forces the corresponding
     * split pane to be horizontal and to have one-touch expandable enabled, without altering
     * any existing divider location.
     * @param splitPane split pane to install a fat divider on; never {@code null}
     */
    public static void installFatDivider(JSplitPane splitPane) {
        // The installed check makes a second install a no-op, so the listener is never added
        // twice.
        if (!hasFatDivider(splitPane)) {
            splitPane.setOneTouchExpandable(true);
            // The orientation is forced before the checker is registered, so a vertical pane being
            // installed does not trigger it.
            splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
            splitPane.putClientProperty(PROPERTY_INSTALLED, true);
            splitPane.addPropertyChangeListener(JSplitPane.ORIENTATION_PROPERTY, ORIENTATION_CHECKER);
            // Fired explicitly with false as the old value; this matches the uninstalled state,
            // where the property is absent.
            splitPane.firePropertyChange(PROPERTY_INSTALLED, false, true);
        }
    }

    /**
     * Removes fat divider from the split pane (if any exists on it); if that split pane does not
     * have a fat divider installed, this method call has no effect. Otherwise, this method removes
     * the property indicating existence of a fat divider, allowing any special look-and-feel
     * behavior to be explicitly disabled.
     * @param splitPane split pane to remove a fat divider from; never {@code null}
     */
    public static void uninstallFatDivider(JSplitPane splitPane) {
        if (hasFatDivider(splitPane)) {
            // A null value removes the client property, and hasFatDivider then reads it as not
            // installed.
            splitPane.putClientProperty(PROPERTY_INSTALLED, null);
            splitPane.removePropertyChangeListener(JSplitPane.ORIENTATION_PROPERTY, ORIENTATION_CHECKER);
            splitPane.firePropertyChange(PROPERTY_INSTALLED, true, false);
        }
    }

    private static void requireHorizontalOrientation(JSplitPane splitPane) {
        if (splitPane.getOrientation() != JSplitPane.HORIZONTAL_SPLIT) {
            throw new IllegalStateException(
                "Only HORIZONTAL_SPLIT is applicable for FatSplitPane");
        }
    }

    /**
     * Returns {@code true} if installed fat divider to the split pane.
     */
    public static boolean hasFatDivider(JSplitPane splitPane) {
        // Only Boolean.TRUE counts as installed; an absent or any other value reads as false.
        return Boolean.TRUE.equals(splitPane.getClientProperty(PROPERTY_INSTALLED));
    }

    /**
     * Returns whether divider is collapsed enabled or not.
     * @param splitPane split pane; never {@code null}
     * @return whether divider is collapsed enabled or not.
     * @throws IllegalStateException if there is no fat divider installed
     */
    public static boolean isCollapsed(JSplitPane splitPane) {
        requireFatDivider(splitPane);
        // An absent property reads as not collapsed.
        return Boolean.TRUE.equals(splitPane.getClientProperty(PROPERTY_COLLAPSED));
    }

    /**
     * Sets whether collapsed is enabled or not and fires corresponding property change event
     * if previous state differs from the specified one.
     * @param splitPane split pane; never {@code null}
     * @param collapsed whether to collapsed or not
     * @throws IllegalStateException if there is no fat divider installed
     */
    public static void setCollapsed(JSplitPane splitPane, boolean collapsed) {
        requireFatDivider(splitPane);

        // isCollapsed repeats the installed check. The comparison skips the put when the state is
        // unchanged, so no change event is fired.
        boolean wasCollapsed = isCollapsed(splitPane);
        if (wasCollapsed != collapsed) {
            splitPane.putClientProperty(PROPERTY_COLLAPSED, collapsed);
        }
    }

    public static boolean isArmed(JSplitPane splitPane) {
        requireFatDivider(splitPane);
        return Boolean.TRUE.equals(splitPane.getClientProperty(PROPERTY_ARMED));
    }

    public static void setArmed(JSplitPane splitPane, boolean armed) {
        requireFatDivider(splitPane);

        boolean wasArmed = isArmed(splitPane);
        if (wasArmed != armed) {
            splitPane.putClientProperty(PROPERTY_ARMED, armed);
        }
    }

    /**
     * The listener runs only for collapsed changes made while the pane is armed; changes made
     * while unarmed are dropped silently. No installed check happens here, but isArmed throws when
     * the event arrives if the divider has been uninstalled by then.
     */
    public static void addActionListener(JSplitPane splitPane, ActionListener listener) {
        splitPane.addPropertyChangeListener(PROPERTY_COLLAPSED, evt -> {
            if (isArmed(splitPane)) {
                listener.actionPerformed(new ActionEvent(splitPane, ActionEvent.ACTION_FIRST, null));
            }
        });
    }

    private static void requireFatDivider(JSplitPane splitPane) {
        if (!hasFatDivider(splitPane)) {
            throw new IllegalStateException("FatSplitPane is not installed");
        }
    }

}
