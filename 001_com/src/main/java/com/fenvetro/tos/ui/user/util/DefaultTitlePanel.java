/*
 * Lays out a title bar as a BorderLayout with two horizontal separator panels: the left one fills
 * the centre and the right one sits at the east edge at its preferred width. Callers place
 * components only through the constructors or the addToTheLeft and addToTheRight methods. The
 * overridden addImpl and remove methods reject any other change to this panel's own children, so
 * the two inner panels stay its only content.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.ui.controls.layout.CompactLayout;
import com.fenvetro.tos.ui.controls.layout.HorizontalLineLayout;
import com.fenvetro.tos.ui.controls.panel.withseparators.PanelWithSeparators;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A panel that contains its own layout.
 * Provides easy access to panels for left and right components.
 * Automatically prevents adding elements directly to this panel.
 */
public class DefaultTitlePanel extends CustomPanel {

    /**
     * Assigned once in the constructor; addImpl compares against these references to decide which
     * children may be added.
     */
    private final JPanel leftPanel;
    private final JPanel rightPanel;

    public DefaultTitlePanel() {
        this(false);
    }

    /**
     * Flags not given here default to false, so only the left panel's left separator can be
     * dropped through this constructor.
     */
    public DefaultTitlePanel(boolean dropLeftSeparatorOfLeftPanel) {
        this(null, null, dropLeftSeparatorOfLeftPanel);
    }

    public DefaultTitlePanel(boolean dropLeftSeparatorOfLeftPanel, boolean dropRightSeparatorOfLeftPanel,
        boolean dropLeftSeparatorOfRightPanel)
    {
        this(null, null, dropLeftSeparatorOfLeftPanel, dropRightSeparatorOfLeftPanel, dropLeftSeparatorOfRightPanel);
    }

    /**
     * The right components are varargs, so new DefaultTitlePanel(left, a, b) puts a and b on the
     * right with no separator dropped.
     */
    public DefaultTitlePanel(Component[] leftComponents, Component... rightComponents) {
        this(leftComponents, rightComponents, false, false, false);
    }

    public DefaultTitlePanel(Component[] leftComponents, Component[] rightComponents,
        boolean dropLeftSeparatorOfLeftPanel)
    {
        this(leftComponents, rightComponents, dropLeftSeparatorOfLeftPanel, false, false);
    }

    public DefaultTitlePanel(Component[] leftComponents, Component[] rightComponents,
        boolean dropLeftSeparatorOfLeftPanel, boolean dropRightSeparatorOfLeftPanel,
        boolean dropLeftSeparatorOfRightPanel)
    {
        setLayout(new BorderLayout());

        //creating and adding left panel
        LayoutManager leftPanelLayout = new CompactLayout(new HorizontalLineLayout());
        // The drop flags are passed negated, so with the default false both arguments are true.
        leftPanel = new PanelWithSeparators.HorizontalLayoutPanel(leftPanelLayout, !dropLeftSeparatorOfLeftPanel,
            !dropRightSeparatorOfLeftPanel);

        addToPanel(leftPanel, leftComponents);

        // This add passes addImpl only because leftPanel is already assigned at this point.
        add(leftPanel, BorderLayout.CENTER);

        //creating and adding right panel
        LayoutManager rightPanelLayout = new CompactLayout(new HorizontalLineLayout());
        // The last argument is always false, whatever flags the constructor receives.
        rightPanel = new PanelWithSeparators.HorizontalLayoutPanel(rightPanelLayout, !dropLeftSeparatorOfRightPanel,
            false);

        addToPanel(rightPanel, rightComponents);

        add(rightPanel, BorderLayout.EAST);
    }

    /**
     * Clears the inner panel only; this panel's own removeAll throws.
     */
    public void clearRight() {
        rightPanel.removeAll();
    }

    public void clearLeft() {
        leftPanel.removeAll();
    }

    public void clear() {
        clearLeft();
        clearRight();
    }

    public void addToTheLeft(Component c) {
        leftPanel.add(c);
    }

    public void addToTheRight(Component c) {
        rightPanel.add(c);
    }

    /**
     * Null arrays and null elements are skipped, so callers may pass null for either side or leave
     * gaps in the arrays.
     */
    private static void addToPanel(JPanel panel, Component[] components) {
        if (components != null) {
            for (Component component : components) {
                if (component != null) {
                    panel.add(component);
                }
            }
        }
    }

    /**
     * Every add overload ends here, and anything other than the two inner panels throws. Being
     * final, subclasses cannot relax this rule.
     */
    @Override
    protected final void addImpl(Component comp, Object constraints, int index) {
        if (comp == leftPanel || comp == rightPanel) {
            super.addImpl(comp, constraints, index);
        } else {
            throw new UnsupportedOperationException("Cannot directly add to DefaultTitlePanel");
        }
    }

    /**
     * All three remove entry points throw, so the inner panels can never be detached; use
     * clearLeft, clearRight or clear to empty them.
     */
    @Override
    public void remove(int index) {
        throw new UnsupportedOperationException("Cannot directly remove from DefaultTitlePanel");
    }

    @Override
    public void removeAll() {
        throw new UnsupportedOperationException("Cannot directly remove from DefaultTitlePanel");
    }

    @Override
    public void remove(Component comp) {
        throw new UnsupportedOperationException("Cannot directly remove from DefaultTitlePanel");
    }
}
