/*
 * Static helpers shared by the look-and-feel: property-name constants, preferred-size arithmetic
 * without insets, marking components so presses on them leave an open popup alone, and the opaque
 * checks. The opaque rules work as one test: a component may be opaque only when it is not forced
 * transparent, its background alpha is 255 and its border leaves no background area unfilled.
 * assertOpaqueSetCorrectly applies that same test, asks OpaqueTracker to recompute once, and
 * throws if the mismatch remains. The tree helpers hold the AWT tree lock while they read the
 * layout or walk the children.
 */
package com.fenvetro.tos.ui.seahorselaf.util;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.properties.OpaqueTracker;
import com.fenvetro.tos.ui.seahorselaf.util.overswing.ManualClosePopupListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class AwrySwingUtil {

    public static final String FONT_PROPERTY = "font";
    public static final String ICON_PROPERTY = "icon";
    public static final String BORDER_PROPERTY = "border";
    public static final String EDITABLE_PROPERTY = "editable";
    public static final String ENABLED_PROPERTY = "enabled";
    public static final String OPAQUE_PROPERTY = "opaque";
    public static final String MODEL_PROPERTY = "model";
    public static final String ICON_TEXT_GAP_PROPERTY = "iconTextGap";
    public static final String ROLLOVER_ENABLED_PROPERTY = "rolloverEnabled";
    public static final String CONTENT_AREA_FILLED_PROPERTY = "contentAreaFilled";
    public static final String ECHO_CHAR_PROPERTY = "echoChar";
    public static final String AUTOSCROLLS_PROPERTY = "autoscrolls";
    public static final String ROW_HEIGHT_PROPERTY = "rowHeight";
    public static final String BORDER_PAINTED_PROPERTY = "borderPainted";
    public static final String BACKGROUND_PROPERTY = "background";
    public static final String FOREGROUND_PROPERTY = "foreground";
    public static final String TIPTEXT_PROPERTY = "tiptext";
    public static final String DIVIDER_SIZE_PROPERTY = "dividerSize";
    public static final String RENDERER_PROPERTY = "renderer";
    public static final String ANCESTOR_PROPERTY = "ancestor";
    public static final String UI_PROPERTY = "UI";
    public static final String TEXT_PROPERTY = "text";
    public static final String DROP_LOCATION_PROPERTY = "dropLocation";

    public static final String LOOK_AND_FEEL_PROPERTY = "lookAndFeel";


    /**
     * Client-property key for the popup value; the value stored under it is not defined here but
     * read from a fresh JComboBox.
     */
    public static final String DO_NOT_CANCEL_POPUP_CLIENT_PROPERTY = "doNotCancelPopup";
    /**
     * Skip all opaque=false calculations for current component.
     * Use it only in case you are sure that nothing is drawn in all opaque=true areas
     */
    public static final String FORCE_FALSE_OPAQUE_PROPERTY = "forceFalseOpaque";
    /**
     * isForceFalseOpaque compares by identity, so only this exact object marks a component; a
     * different Boolean instance holding true does not count.
     */
    public static final Object FORCE_FALSE_OPAQUE_PROPERTY_VALUE = Boolean.TRUE;


    public static final String GRAPHICS_CONFIGURATION_PROPERTY = "graphicsConfiguration";


    /**
     * Scratch Insets passed to getBorderBackgroundClipInset by each opaque check; NULL_INSETS is
     * the all-zero value the result must equal for the border to leave no background uncovered.
     */
    private static final Insets REUSE_INSETS = new Insets(0, 0, 0, 0);
    private static final Insets NULL_INSETS = new Insets(0, 0, 0, 0);

    private AwrySwingUtil() {}

    // -------------------- Put-and-take insets --------------------

    public static Dimension getPrefferedSizeWOInsets(JComponent component) {
        return getPrefferedSizeWOInsets(component, null);
    }

    /**
     * Gets preffered size of component without insets. Should be used when you need to zoom content to fit target size:
     * i.e. layout manager allots some size to component, insets taken away, and your content should be stretched
     * to fit all the remaining space.
     *
     * Uses and modifies given scrath object.
     */
    public static Dimension getPrefferedSizeWOInsets(JComponent component, Insets scratch) {
        // The preferred size is reduced in place by getDimensionWOInsets, and getInsets fills
        // scratch when one is given. Example: preferred 100x40 with insets top 5, left 10, bottom
        // 5, right 10 gives 80x30.
        Dimension res = component.getPreferredSize();
        Insets insets = component.getInsets(scratch);
        return getDimensionWOInsets(res, insets);
    }

    /** Modifies first object. */
    public static Dimension getDimensionWOInsets(Dimension res, Insets insets) {
        // No clamping is applied, so insets larger than the size give a negative width or height.
        res.width -= insets.left + insets.right;
        res.height -= insets.top + insets.bottom;
        return res;
    }



    /**
     * Filled lazily by getDoNotCancelPopupValue; while the combo box returns null, this stays null
     * and the lookup runs again on the next call.
     */
    private static Object doNotCancelPopupValue;

    private static Object getDoNotCancelPopupValue() {
        if (doNotCancelPopupValue == null) {
            // Take the value Swing itself installs on a combo box.
            doNotCancelPopupValue = new JComboBox<>().getClientProperty(DO_NOT_CANCEL_POPUP_CLIENT_PROPERTY);
        }
        return doNotCancelPopupValue;
    }

    public static void doNotCancelPopup(JComponent component) {
        doNotCancelPopup(component, true);
    }

    /**
     * Stores the combo box's value under the popup client property. When doCancelUnrelatedPopups
     * is true, it also adds the shared ManualClosePopupListener as a mouse listener.
     */
    public static void doNotCancelPopup(JComponent component, boolean doCancelUnrelatedPopups) {
        component.putClientProperty(DO_NOT_CANCEL_POPUP_CLIENT_PROPERTY, getDoNotCancelPopupValue());
        if (doCancelUnrelatedPopups) {
            component.addMouseListener(ManualClosePopupListener.INSTANCE);
        }
    }

    /**
     * Clears the property and removes the listener whether or not it was added; removing a
     * listener that is not registered has no effect.
     */
    public static void uninstallDoNotCancelPopup(JComponent component) {
        component.putClientProperty(DO_NOT_CANCEL_POPUP_CLIENT_PROPERTY, null);
        component.removeMouseListener(ManualClosePopupListener.INSTANCE);
    }

    /**
     * Behaves namely as {@link SwingUtilities#getAncestorOfClass(Class, Component)}
     * but also checks is component itself is instance of {@code clazz}
     */
    public static <T> T getThisOrAncestorOfClass(Class<T> clazz, Component comp) {
        // Returns null when either argument is null; the unchecked cast holds because isInstance
        // or getAncestorOfClass has already matched clazz.
        if (comp != null && clazz != null)
            if (clazz.isInstance(comp))
                return (T) comp;
            else
                return (T) SwingUtilities.getAncestorOfClass(clazz, comp);
        return null;
    }

    public static boolean isColorOpaque(Color color) {
        // Only full alpha 255 counts as opaque; null counts as not opaque.
        return color != null && color.getAlpha() == 0xFF;
    }

    public static Dimension getMaximumSize(JComponent component) {
        Dimension dim;
        // Reads the layout under the tree lock; without a LayoutManager2 the result is a fixed
        // 0x7FFF by 0x7FFF size, whatever the children are.
        synchronized(component.getTreeLock()) {
            LayoutManager layoutMgr = component.getLayout();
            if (layoutMgr instanceof LayoutManager2) {
                LayoutManager2 lm = (LayoutManager2)layoutMgr;
                dim = lm.maximumLayoutSize(component);
            }
            else {
                dim = new Dimension(0x7FFF, 0x7FFF);
            }
        }
        return dim;
    }

    public static boolean isForceFalseOpaque(JComponent component) {
        return component.getClientProperty(FORCE_FALSE_OPAQUE_PROPERTY) == FORCE_FALSE_OPAQUE_PROPERTY_VALUE;
    }

    public static void setForceFalseOpaque(JComponent component) {
        component.putClientProperty(FORCE_FALSE_OPAQUE_PROPERTY, FORCE_FALSE_OPAQUE_PROPERTY_VALUE);
        // Setting the property alone does not change opaque, so opaque is switched off here as
        // well.
        component.setOpaque(false);
    }

    public static void clearForceFalseOpaque(JComponent component) {
        // Removes only the marker; opaque stays false until something sets it again.
        component.putClientProperty(FORCE_FALSE_OPAQUE_PROPERTY, null);
    }

    public static boolean calcComponentOpaque(JComponent component, Color background) {
        // A border that leaves part of the background unfilled makes the component non-opaque.
        Insets i = SeahorseDrawing.getBorderBackgroundClipInset(component, REUSE_INSETS);
        // All three conditions must hold. Example: a white background with alpha 128 fails
        // isColorOpaque, so the result is false even when there is no border.
        return !isForceFalseOpaque(component) && isColorOpaque(background) && NULL_INSETS.equals(i);
    }

    public static void assertOpaqueSetCorrectly(JComponent component) {
        assertOpaqueSetCorrectly(component, component.getBackground());
    }

    public static void assertOpaqueSetCorrectly(JComponent component, Color background) {
        // Only a component that claims opaque but fails the test goes further; a non-opaque
        // component always passes.
        if (component.isOpaque() && !calcComponentOpaque(component, background)) {
            // Recalculate the opaque property and check again before failing.
            OpaqueTracker.updateOpaqueProperty(component);
            if (component.isOpaque() && !calcComponentOpaque(component, background)) {
                // The reasons are checked in the same order as the conditions in
                // calcComponentOpaque, so the first failing one is reported.
                String reason = "UNKNOWN REASON";
                if (isForceFalseOpaque(component)) {
                    reason = "Forced opaque";
                } else if (!isColorOpaque(background)) {
                    reason = "Backgrouns is not opaque " + (background == null ? "null" : background.getRGB());
                } else {
                    Insets i = SeahorseDrawing.getBorderBackgroundClipInset(component, REUSE_INSETS);
                    if (!NULL_INSETS.equals(i)) {
                        reason = "Has transparent borders " + component.getBorder();
                    }

                }


                throw new IllegalStateException("Used forced opaque=true while content is not filled for " + component + "; Reason: " + reason);
            }
        }
    }


    /**
     * Sets opaque/transparent property together with alfa channel of the background to the specified window.
     * Tip: Use setOpaque(f) to create translucent window and use setOpaque(t) to return its non translucent state.
     */
    public static void setWindowOpaque(@NotNull Window window, boolean opaque) {
        // Keeps the current RGB and replaces only the alpha; a null background becomes black.
        // Example: (10, 20, 30) with opaque false becomes (10, 20, 30, 0).
        int r = 0, g = 0, b = 0;
        Color color = window.getBackground();
        if (color != null) {
            r = color.getRed();
            g = color.getGreen();
            b = color.getBlue();
        }
        window.setBackground(new Color(r, g, b, opaque ? 255 : 0));
    }

    /**
     * Tells whether the focus event was caused by clearing the global focus owner.
     * Throws {@link IllegalArgumentException} if the event's cause cannot be read.
     */
    public static boolean isOnApplicationClose(@NotNull FocusEvent focusEvent) {
        try {
            // The cause is read by reflection and compared by its string form. A null cause
            // becomes "null" and gives false, while a missing or failing getCause becomes an
            // IllegalArgumentException.
            Method method = focusEvent.getClass().getMethod("getCause");
            Object o = method.invoke(focusEvent);
            return "CLEAR_GLOBAL_FOCUS_OWNER".equals(String.valueOf(o)); // CLEAR_GLOBAL_FOCUS_OWNER is in FocusEvent.Cause
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void invalidateTree(Container container) {
        synchronized (container.getTreeLock()) {
            // Works depth first: each child container is finished, including its own invalidation,
            // before the parent is invalidated last. Components that are already invalid are left
            // as they are.
            for (int i = 0; i < container.getComponentCount(); ++i) {
                final Component component = container.getComponent(i);
                if (component instanceof Container) {
                    invalidateTree((Container) component);
                } else {
                    invalidateIfValid(component);
                }
            }
            invalidateIfValid(container);
        }
    }

    private static void invalidateIfValid(Component component) {
        if (component.isValid()) {
            component.invalidate();
        }
    }

}
