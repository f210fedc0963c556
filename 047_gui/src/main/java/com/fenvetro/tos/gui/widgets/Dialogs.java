package com.fenvetro.tos.gui.widgets;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Shows the client's message dialogs through the installed {@link DefaultDialogsFactory}.
 */
public class Dialogs {

    /**
     * Makes every option pane and dialog shown here.
     */
    private static DefaultDialogsFactory dialogsFactory = new DefaultDialogsFactory();

    private static final String ERROR_TITLE = LocalizerHook.getString_u("gui.widgets.Dialogs.ErrorTitle", "Error");

    private Dialogs() {
    }

    /**
     * Replaces the factory for every later dialog.
     */
    public static void setDialogsFactory(DefaultDialogsFactory factory) {
        dialogsFactory = factory;
    }

    /**
     * Returns the frame that owns dialogs that have no parent component.
     */
    public static Frame getSharedOwnerFrame() {
        return JOptionPane.getRootFrame();
    }

    /**
     * Shows the error message, titled as an error, and waits until it is closed.
     */
    public static void showError(Component parent, String message) {
        showError(parent, message, ERROR_TITLE);
    }

    /**
     * Shows the error message with the title and waits until it is closed.
     */
    public static void showError(Component parent, String message, String title) {
        showDefaultOption(parent, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows the message of the error (its class name when it has none) with the title and waits
     * until it is closed.
     */
    public static void showError(Component parent, Throwable error, String title) {
        showError(parent, error.getMessage() != null ? error.getMessage() : error.toString(), title);
    }

    /**
     * Shows the error message, titled as an error, later on the event dispatch thread.
     */
    public static void showErrorLater(Component parent, String message) {
        SwingUtilities.invokeLater(() -> showError(parent, message));
    }

    /**
     * Shows the message with an OK button, the title and the {@link JOptionPane} message type later
     * on the event dispatch thread.
     */
    public static void showDefaultOptionLater(Component parent, String message, String title, int messageType) {
        SwingUtilities.invokeLater(() -> showDefaultOption(parent, message, title, messageType));
    }

    private static void showDefaultOption(Component parent, String message, String title, int messageType) {
        JOptionPane pane = dialogsFactory.createOptionPane(message, JOptionPane.DEFAULT_OPTION, messageType, null,
            null, null);
        JDialog dialog = dialogsFactory.createDialog(pane, parent, title, false);
        dialog.setVisible(true);
        dialog.dispose();
    }
}
