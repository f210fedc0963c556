/*
 * Static helpers for Swing layout: resizing one dimension of a component's preferred or minimum
 * size, building borders and insets, and adding components to a container through a shared
 * GridBagConstraints. The row helpers lay out each component but the last with gridwidth 1 and
 * left-side insets. The last one gets REMAINDER, which ends the row. The add helpers write into
 * the passed constraints object, so values they set stay there for later calls.
 */
package com.fenvetro.tos.util.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JSeparator;
import javax.swing.border.Border;

public class LayoutUtil {

    private LayoutUtil() {}

    /**
     * Only the width changes; the height comes from the current preferred size.
     */
    public static void setPreferredWidth(Component component, int width) {
        Dimension old = component.getPreferredSize();
        component.setPreferredSize(new Dimension(width, old.height));
    }

    public static void setPreferredHeight(Component component, int height) {
        Dimension old = component.getPreferredSize();
        component.setPreferredSize(new Dimension(old.width, height));
    }

    /**
     * Only the width changes; the current minimum height is kept.
     */
    public static void setMinimumWidth(Component component, int width) {
        Dimension old = component.getMinimumSize();
        component.setMinimumSize(new Dimension(width, old.height));
    }

    public static void setMinimumHeight(Component component, int height) {
        Dimension old = component.getMinimumSize();
        component.setMinimumSize(new Dimension(old.width, height));
    }

    public static Border createEmptyBorder(int space) {
        return BorderFactory.createEmptyBorder(space, space, space, space);
    }

    /**
     * Insets take top, left, bottom, right, so the horizontal space goes on the right side only.
     */
    public static Insets createRightInsets(int horizontalSpace, int verticalSpace) {
        return new Insets(verticalSpace, 0, verticalSpace, horizontalSpace);
    }

    /**
     * Horizontal space goes on the left only; used for every row cell except the last.
     */
    public static Insets createLeftInsets(int horizontalSpace, int verticalSpace) {
        return new Insets(verticalSpace, horizontalSpace, verticalSpace, 0);
    }

    /**
     * Horizontal space on both sides; used for the last cell of a row so the row also has spacing
     * on its right edge.
     */
    public static Insets createMiddleInsets(int horizontalSpace, int verticalSpace) {
        return new Insets(verticalSpace, horizontalSpace, verticalSpace, horizontalSpace);
    }

    /**
     * Gives every column weight 1, so extra width is shared equally among the components.
     */
    public static void addRow(Container container, Component[] components, GridBagConstraints gbc, double weighty,
        int horizontalSpace, int verticalSpace)
    {
        double[] weightx = new double[components.length];
        for (int i = 0; i < components.length; i++)
            weightx[i] = 1;
        addRow(container, components, gbc, weightx, weighty, horizontalSpace, verticalSpace);
    }

    /**
     * The real components keep weight 0 from the fresh array, and the trailing glue gets weight 1.
     * The glue absorbs all extra width, so the components stay packed to the left.
     */
    public static void addRowWithGlue(Container container, Component[] components, GridBagConstraints gbc, double weighty,
        int horizontalSpace, int verticalSpace)
    {
        Component[] componentsWithGlue = new Component[components.length + 1];
        System.arraycopy(components, 0, componentsWithGlue, 0, components.length);
        componentsWithGlue[components.length] = Box.createHorizontalGlue();

        double[] weightx = new double[components.length + 1];
        weightx[components.length] = 1;
        addRow(container, componentsWithGlue, gbc, weightx, weighty, horizontalSpace, verticalSpace);
    }

    /**
     * Needs at least one component, and weightx must have an entry for each one. Every cell is
     * anchored WEST.
     */
    public static void addRow(Container container, Component[] components, GridBagConstraints gbc, double[] weightx,
        double weighty, int horizontalSpace, int verticalSpace)
    {
        final Insets insets = createLeftInsets(horizontalSpace, verticalSpace);
        for (int i = 0; i < components.length - 1; i++)
            addField(container, components[i], gbc, weightx[i], weighty, 1, insets, GridBagConstraints.WEST);
        // REMAINDER makes this the row's last cell, so the next add starts a new row.
        addField(container, components[components.length - 1], gbc, weightx[components.length - 1], weighty, GridBagConstraints.REMAINDER,
            createMiddleInsets(horizontalSpace, verticalSpace), GridBagConstraints.WEST);
    }

    /**
     * weighty 1 lets the glue take the extra vertical space, pushing the earlier rows up.
     */
    public static void addVerticalGlue(Container container, GridBagConstraints gbc) {
        addField(container, Box.createVerticalGlue(), gbc, 0, 1, GridBagConstraints.REMAINDER);
    }

    public static void addHorizontalSeparator(Container container, GridBagConstraints gbc) {
        addSeparator(container, gbc, JSeparator.HORIZONTAL);
    }

    public static void addVerticalSeparator(Container container, GridBagConstraints gbc) {
        addSeparator(container, gbc, JSeparator.VERTICAL);
    }

    /**
     * Overwrites weight, gridwidth, insets and anchor on the shared gbc before adding.
     */
    public static void addField(Container container, Component component, GridBagConstraints gbc, double weightx, double weighty,
        int gridwidth, Insets insets, int anchor)
    {
        gbc.weightx = weightx;
        gbc.weighty = weighty;
        gbc.gridwidth = gridwidth;
        gbc.insets = insets;
        gbc.anchor = anchor;
        container.add(component, gbc);
    }

    /**
     * Leaves insets and anchor untouched, so whatever an earlier call set on this gbc still
     * applies.
     */
    public static void addField(Container container, Component component, GridBagConstraints gbc, double weightx, double weighty,
        int gridwidth)
    {
        gbc.weightx = weightx;
        gbc.weighty = weighty;
        gbc.gridwidth = gridwidth;
        container.add(component, gbc);
    }

    /**
     * Zero height, so it only adds horizontal space; it can shrink to width 0 and grow to
     * maximumWidth.
     */
    public static Box.Filler createHorizontalFiller(int preferredWidth, int maximumWidth) {
        int zeroHeight = 0;
        Dimension min = new Dimension(0, zeroHeight);
        Dimension pref = new Dimension(preferredWidth, zeroHeight);
        Dimension max = new Dimension(maximumWidth, zeroHeight);
        return new Box.Filler(min, pref, max);
    }

    /**
     * Weight 1 with REMAINDER gives the separator a full row of its own and the extra width.
     */
    private static void addSeparator(Container container, GridBagConstraints gbc, int orientation) {
        addField(container, new JSeparator(orientation), gbc, 1, 0, GridBagConstraints.REMAINDER);
    }

}
