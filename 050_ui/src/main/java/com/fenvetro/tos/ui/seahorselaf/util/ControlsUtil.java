/*
 * Small Swing helpers for building and querying component trees: transparent zero-gap flow panels,
 * alignment setters, turning a click into an ActionEvent, searching nested compound borders, and
 * adding, removing or checking listeners and focus across a component and its descendants. The
 * recursive helpers walk only the children present at call time, so components added afterwards
 * are not covered.
 */
package com.fenvetro.tos.ui.seahorselaf.util;

import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.DropDownDrawerBorder;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

import org.jetbrains.annotations.Nullable;

public class ControlsUtil {

    private ControlsUtil() {
    }

    static JPanel createPanel() {
        return createPanel(FlowLayout.LEFT);
    }

    static JPanel createPanel(int align) {
        // Flow layout with no horizontal or vertical gaps; createPanel() with no arguments uses
        // left alignment.
        return createPanel(new FlowLayout(align, 0, 0));
    }

    static JPanel createPanel(LayoutManager layoutManager) {
        JPanel p = new JPanel(layoutManager);
        // The panel is non-opaque so the parent's background shows through.
        p.setOpaque(false);
        return p;
    }

    static void setupComponentAsLink(final JComponent component, final ActionListener listener) {
        component.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Fires on mouseClicked with the component as source, id 0 and a null command, so
                // listeners must not rely on the command string.
                listener.actionPerformed(new ActionEvent(component, 0, null));
            }
        });
    }

    public static <T extends JComponent> T center(T c) {
        if (c instanceof JLabel) {
            ((JLabel) c).setHorizontalAlignment(SwingConstants.CENTER);
        }
        // alignmentX 0.5 centers the component in layouts that honor it, such as BoxLayout; for a
        // JLabel the text is centered too.
        c.setAlignmentX(0.5f);
        return c;
    }

    static <T extends JComponent> T left(T c) {
        if (c instanceof JLabel) {
            ((JLabel) c).setHorizontalAlignment(SwingConstants.LEFT);
        }
        c.setAlignmentX(0.0f);
        return c;
    }


    public static DropDownDrawerBorder findDropDownDrawerBorder(Border border) {
        return (DropDownDrawerBorder) findBorder(border, b -> b instanceof DropDownDrawerBorder);
    }

    @Nullable
    public static Border findBorder(@Nullable Border mainBorder, Predicate<Border> condition) {
        // Searches depth first, outside before inside: for Compound(A, Compound(B, C)) with a
        // match on C, the test runs on A, the inner compound, B, then C. A null border gives null,
        // and a non-compound border that fails the test also gives null.
        if (mainBorder == null || condition.test(mainBorder))
            return mainBorder;
        if (!(mainBorder instanceof CompoundBorder))
            return null;
        CompoundBorder compoundBorder = (CompoundBorder) mainBorder;
        Border b = findBorder(compoundBorder.getOutsideBorder(), condition);
        if (b != null)
            return b;
        return findBorder(compoundBorder.getInsideBorder(), condition);
    }

    /**
     * Tells whether the value changed between empty (null or "") and non-empty.
     */
    public static boolean isEmptyChange(Object oldValue, Object newValue) {
        // Null and the empty string count as the same empty state. Examples: null to "" gives
        // false, "" to "x" gives true, "a" to "b" gives false.
        boolean oIfNull = oldValue == null || "".equals(oldValue);
        boolean nIsNull = newValue == null || "".equals(newValue);
        return oIfNull && !nIsNull || !oIfNull && nIsNull;
    }


    public static void addFocusListenerRecoursively(Component component, FocusListener focusListener) {
        // The listener goes on the component first, then on every descendant reached through
        // getComponents.
        component.addFocusListener(focusListener);

        if (component instanceof Container) {
            for (Component c : ((Container) component).getComponents()) {
                addFocusListenerRecoursively(c, focusListener);
            }
        }
    }

    public static void removeFocusListenerRecoursively(Component component, FocusListener focusListener) {
        component.removeFocusListener(focusListener);

        if (component instanceof Container) {
            for (Component c : ((Container) component).getComponents()) {
                removeFocusListenerRecoursively(c, focusListener);
            }
        }
    }

    public static void addMouseListenerRecoursively(Component component, MouseListener focusListener) {
        component.addMouseListener(focusListener);

        if (component instanceof Container) {
            for (Component c : ((Container) component).getComponents()) {
                addMouseListenerRecoursively(c, focusListener);
            }
        }
    }

    public static void removeMouseListenerRecoursively(Component component, MouseListener focusListener) {
        component.removeMouseListener(focusListener);

        if (component instanceof Container) {
            for (Component c : ((Container) component).getComponents()) {
                removeMouseListenerRecoursively(c, focusListener);
            }
        }
    }


    public static boolean isFocusInside(Component component) {
        // True when the component or any descendant has focus. For a JScrollPane, the viewport is
        // also checked explicitly after the child scan.
        if (component.hasFocus())
            return true;

        if (component instanceof Container) {
            for (Component c : ((Container)component).getComponents()) {
                if (isFocusInside(c)) {
                    return true;
                }
            }
        }

        if (component instanceof JScrollPane) {
            JViewport viewport = ((JScrollPane)component).getViewport();
            if (viewport != null && isFocusInside(viewport)) {
                return true;
            }
        }

        return false;
    }

}
