package com.fenvetro.tos.ui.seahorselaf.commonui.tabs;

import javax.swing.JTabbedPane;

/**
 * Provides related getters/setters for tabbed pane.
 *
 */
public class SeahorseTabbedPaneSupport {
    private static final String PROPERTY_ARMED = "TabbedPane.armed";

    /**
     * Marks tabbed pane as pressed. Used internally to support rendering of pressed tabs.
     */
    static void setArmed(JTabbedPane tabbedPane, boolean armed) {
        // Autoboxed to Boolean, which is the only value isArmed treats as pressed.
        tabbedPane.putClientProperty(PROPERTY_ARMED, armed);
    }

    /**
     * @return {@code true} if at least one tabbed pane tab is in pressed state
     */
    public static boolean isArmed(JTabbedPane tabbedPane) {
        // Comparing against Boolean.TRUE makes an unset property (null) or a non-Boolean value
        // read as not armed.
        return Boolean.TRUE.equals(tabbedPane.getClientProperty(PROPERTY_ARMED));
    }

    private SeahorseTabbedPaneSupport() {

    }
}
