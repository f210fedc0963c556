package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;

/**
 * Implemented by controls that may have an icon on their right side.
 * {@link #getRightIcon()} returns the icon shown on the right side.
 */
public interface RightIconHolder {

    /**
     * The icon drawn on the control's right side.
     */
    Icon getRightIcon();

    /**
     * Listeners added through addRightIconActionListener receive the events passed to
     * fireRightIconActionListeners for this icon.
     */
    void setRightIcon(Icon icon);

    /**
     * Method for adding events from right icon
     *
     * @param listener the listener
     */
    void addRightIconActionListener(ActionListener listener);

    /**
     * Method for removing events from right icon
     *
     * @param listener the listener
     */
    void removeRightIconActionListener(ActionListener listener);

    /**
     * Method for fire right icon events.
     *
     * @param e the action event
     */
    void fireRightIconActionListeners(ActionEvent e);
}
