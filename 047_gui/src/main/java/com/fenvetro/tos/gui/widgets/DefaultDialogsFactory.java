package com.fenvetro.tos.gui.widgets;

import java.awt.Component;
import java.awt.Window;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Makes the option panes and dialogs that {@link Dialogs} shows: plain Swing option panes in
 * ordinary dialogs. A look and feel installs its own factory with
 * {@link Dialogs#setDialogsFactory(DefaultDialogsFactory)}.
 */
public class DefaultDialogsFactory {

    public JOptionPane createOptionPane(Object message, int optionType, int messageType, Icon icon,
                                        Object[] options, Object initialValue) {
        return new JOptionPane(message, messageType, optionType, icon, options, initialValue);
    }

    /**
     * Wraps the pane in a modal dialog placed over the parent's window. This factory does not
     * animate, so notAnimated is not read.
     */
    public JDialog createDialog(JOptionPane pane, Component parentComponent, String title, boolean notAnimated) {
        return pane.createDialog(parentComponent, title);
    }

    /**
     * Centres the window over the component, or on the screen when the component is null or not
     * showing.
     */
    public void setLocationRelativeTo(Window window, Component c) {
        window.setLocationRelativeTo(c);
    }
}
