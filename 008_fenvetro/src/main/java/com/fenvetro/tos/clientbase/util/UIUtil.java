/*
 * Static Swing helpers that measure button icons, check mouse events, find a component's index in
 * its container and find the selected button of a button group. The icon lookup feeds both the
 * extra-space and the radio text indentation calculations.
 */
package com.fenvetro.tos.clientbase.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.plaf.basic.BasicRadioButtonUI;

public class UIUtil {
    private UIUtil() {
    }

    /**
     * Extra vertical space is the preferred height minus the icon height. For example, a preferred
     * height of 20 with a 13-pixel icon gives 7, and no icon gives 0.
     */
    public static int getButtonExtraSpace(AbstractButton b) {
        Icon icon = getAbstractButtonIcon(b);
        return (icon == null) ? 0 : b.getPreferredSize().height - icon.getIconHeight();
    }

    public static Icon getAbstractButtonIcon(AbstractButton comp) {
        if (comp == null) {
            return null;
        }
        Icon icon = comp.getIcon();
        // A radio button without an explicit icon draws the look-and-feel default, so that default
        // icon is used for measuring.
        if ((icon == null) && (comp.getUI() instanceof BasicRadioButtonUI)) {
            icon = ((BasicRadioButtonUI) comp.getUI()).getDefaultIcon();
        }
        return icon;
    }

    public static int getRadioButtonTextIntendation() {
        return getRadioButtonTextIntendation(new JRadioButton());
    }

    /**
     * Indentation is the left inset plus the icon-text gap plus the icon width, which is the x
     * offset where the label text starts.
     */
    public static int getRadioButtonTextIntendation(JRadioButton radioButton) {
        Icon icon = getAbstractButtonIcon(radioButton);
        return radioButton.getInsets().left + radioButton.getIconTextGap() + (icon == null ? 0 : icon.getIconWidth());
    }

    public static boolean isDoubleClick(MouseEvent e) {
        return e.getClickCount() == 2;
    }

    /**
     * Checks onPopupTrigger using both {@code me.isPopupTrigger()} and {@code popup.isPopupTrigger(me)}.
     *
     * @param me    check event for
     * @param popup to use onPopupTrigger check
     * @return true if event is popup trigger
     */
    public static boolean isPopupTrigger(MouseEvent me, JPopupMenu popup) {
        return me.isPopupTrigger() || popup.isPopupTrigger(me);
    }

    /**
     * Matches by identity and returns the first index. It returns null when either argument is
     * null or the component is not a direct child.
     */
    public static Integer indexOf(Container container, Component component) {
        if (container == null || component == null) {
            return null;
        }
        for (int i = 0; i < container.getComponentCount(); i++) {
            if (container.getComponent(i) == component) {
                return i;
            }
        }
        return null;
    }

    /**
     * Returns the first selected button in the group's enumeration order, or null when none is
     * selected.
     */
    public static AbstractButton getSelectedButtonInButtonGroup(ButtonGroup buttonGroup) {
        for (Enumeration<AbstractButton> buttons = buttonGroup.getElements(); buttons.hasMoreElements(); ) {
            AbstractButton button = buttons.nextElement();
            if (button.isSelected()) {
                return button;
            }
        }
        return null;
    }
}
