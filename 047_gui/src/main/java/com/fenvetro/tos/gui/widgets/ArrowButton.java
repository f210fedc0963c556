package com.fenvetro.tos.gui.widgets;

import javax.swing.JButton;

/**
 * Makes the small buttons that show a down arrow and open a menu.
 */
public class ArrowButton {

    private ArrowButton() {
    }

    /**
     * @return a flat, unfocusable button with the down arrow, drawn darker under the mouse
     */
    public static JButton createButton() {
        JButton button = new JButton(new ArrowIcon(ArrowIcon.Direction.DOWN, false));
        button.setRolloverIcon(new ArrowIcon(ArrowIcon.Direction.DOWN, true));
        button.setRolloverEnabled(true);
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setFocusable(false);
        return button;
    }
}
