package com.fenvetro.tos.gui.widgets;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.Icon;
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
    public static final String WARNING_TITLE = LocalizerHook.getString_u("gui.widgets.Dialogs.WarningTitle", "Warning");
    public static final String CONFIRM_TITLE = LocalizerHook.getString_u("gui.widgets.Dialogs.ConfirmTitle", "Confirmation");
    private static final String INFO_TITLE = LocalizerHook.getString_u("gui.widgets.Dialogs.InfoTitle", "Information");

    /**
     * The client's ordinary windows. While one of them is always on top, every topmost window is
     * put on top as well when it opens, so that it is not hidden behind that window.
     */
    private static final Set<Window> regularWindows = Collections.newSetFromMap(new WeakHashMap<Window, Boolean>());
    private static final Map<Window, Boolean> topmostWindows = new WeakHashMap<>();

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

    /**
     * Shows the message (text or components) with the title and waits until it is closed.
     */
    public static void showError(Component parent, Object message, String title) {
        showOption(parent, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, null, null);
    }

    /**
     * Shows the message (text or components), titled as an error, and waits until it is closed.
     */
    public static void showError(Component parent, Object message) {
        showError(parent, message, ERROR_TITLE);
    }

    /**
     * Shows the warning, titled as a warning, and waits until it is closed.
     */
    public static int showWarning(Component parent, Object message) {
        return showWarning(parent, message, WARNING_TITLE);
    }

    public static int showWarning(Component parent, Object message, String title) {
        return showOption(parent, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null);
    }

    /**
     * Shows the warning with the icon; notAnimated is handed to the factory that makes the dialog.
     */
    public static int showWarning(Component parent, Object message, String title, Icon icon, boolean notAnimated) {
        return showOption(parent, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, icon, null,
            null, notAnimated);
    }

    /**
     * Shows the warning, titled as a warning, later on the event dispatch thread.
     */
    public static void showWarningLater(Component parent, Object message) {
        SwingUtilities.invokeLater(() -> showWarning(parent, message));
    }

    public static int showInfo(Component parent, Object message) {
        return showInfo(parent, message, INFO_TITLE);
    }

    public static int showInfo(Component parent, Object message, String title) {
        return showOption(parent, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null,
            null, null);
    }

    /**
     * Asks for confirmation with Yes and No, titled as a confirmation.
     *
     * @return the {@link JOptionPane} value of the chosen button, or {@link JOptionPane#CLOSED_OPTION}
     */
    public static int showConfirm(Component parent, Object message) {
        return showConfirm(parent, message, CONFIRM_TITLE, JOptionPane.YES_NO_OPTION);
    }

    /**
     * Asks for confirmation with the buttons of the {@link JOptionPane} option type.
     *
     * @return the {@link JOptionPane} value of the chosen button, or {@link JOptionPane#CLOSED_OPTION}
     */
    public static int showConfirm(Component parent, Object message, String title, int optionType) {
        return showOption(parent, message, title, optionType, JOptionPane.QUESTION_MESSAGE, null, null, null);
    }

    /**
     * Shows an option dialog and, when it is modal, waits until it is closed.
     *
     * @return the index of the chosen option (with options given), else the {@link JOptionPane}
     * value of the chosen button; {@link JOptionPane#CLOSED_OPTION} when the dialog was closed
     */
    public static int showOption(Component parent, Object message, String title, int optionType, int messageType,
                                 Icon icon, Object[] options, Object initialValue) {
        return showOption(parent, message, title, optionType, messageType, icon, options, initialValue, false);
    }

    /**
     * As {@link #showOption(Component, Object, String, int, int, Icon, Object[], Object)}; notAnimated
     * is handed to the factory that makes the dialog.
     */
    public static int showOption(Component parent, Object message, String title, int optionType, int messageType,
                                 Icon icon, Object[] options, Object initialValue, boolean notAnimated) {
        JOptionPane pane = dialogsFactory.createOptionPane(message, optionType, messageType, icon, options,
            initialValue);
        pane.setInitialValue(initialValue);
        JDialog dialog = dialogsFactory.createDialog(pane, parent, title, notAnimated);
        addTopmostWindow(dialog);
        pane.selectInitialValue();
        dialog.setVisible(true);
        // A modeless dialog (a look and feel's warnings and notes) stays up until its user closes it.
        if (dialog.isModal())
            dialog.dispose();

        Object selected = pane.getValue();
        if (selected == null)
            return JOptionPane.CLOSED_OPTION;
        if (options == null)
            return selected instanceof Integer ? (Integer) selected : JOptionPane.CLOSED_OPTION;
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(selected))
                return i;
        }
        return JOptionPane.CLOSED_OPTION;
    }

    /**
     * Asks for a value: typed text, or one of the selection values when they are given.
     *
     * @return the value entered or chosen, or null when the dialog was cancelled
     */
    public static Object showInput(Component parent, Object message, String title, int messageType, Icon icon,
                                   Object[] selectionValues, Object initialSelectionValue) {
        JOptionPane pane = dialogsFactory.createOptionPane(message, JOptionPane.OK_CANCEL_OPTION, messageType, icon,
            null, null);
        pane.setWantsInput(true);
        pane.setSelectionValues(selectionValues);
        pane.setInitialSelectionValue(initialSelectionValue);
        JDialog dialog = dialogsFactory.createDialog(pane, parent, title, false);
        addTopmostWindow(dialog);
        pane.selectInitialValue();
        dialog.setVisible(true);
        dialog.dispose();

        Object value = pane.getInputValue();
        return value == JOptionPane.UNINITIALIZED_VALUE ? null : value;
    }

    /**
     * Shows the dialog (modal ones wait until it is closed).
     */
    public static void showDialog(Window dialog) {
        addTopmostWindow(dialog);
        dialog.setVisible(true);
    }

    /**
     * Places the window over the component the way the installed factory does.
     */
    public static void setLocationRelativeTo(Window window, Component c) {
        dialogsFactory.setLocationRelativeTo(window, c);
    }

    /**
     * Centres the window over the component, or on the screen when it is null or not showing.
     */
    public static void centerRelativeTo(Window window, Component c) {
        window.setLocationRelativeTo(c);
    }

    /**
     * Returns the frame of the component, or the shared owner frame when it has none.
     */
    public static Frame frameForComponent(Component c) {
        return JOptionPane.getFrameForComponent(c);
    }

    /**
     * Makes the frame the owner of dialogs that have no parent component.
     */
    public static void registerMainFrame(Frame frame) {
        JOptionPane.setRootFrame(frame);
        addRegularWindow(frame);
    }

    /**
     * Registers one of the client's ordinary windows.
     */
    public static void addRegularWindow(Window window) {
        regularWindows.add(window);
    }

    /**
     * Registers a window that must stay above the client's ordinary windows: it is put on top when
     * it opens while one of them is always on top.
     */
    public static void addTopmostWindow(Window window) {
        if (topmostWindows.put(window, Boolean.TRUE) != null)
            return;
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                if (!window.isAlwaysOnTop() && regularWindows.stream().anyMatch(Dialogs::isAlwaysOnTop))
                    window.setAlwaysOnTop(true);
            }
        });
    }

    /**
     * @return true if the window is set to stay on top of other windows
     */
    public static boolean isAlwaysOnTop(Window window) {
        return window != null && window.isAlwaysOnTop();
    }

    private static void showDefaultOption(Component parent, String message, String title, int messageType) {
        JOptionPane pane = dialogsFactory.createOptionPane(message, JOptionPane.DEFAULT_OPTION, messageType, null,
            null, null);
        JDialog dialog = dialogsFactory.createDialog(pane, parent, title, false);
        addTopmostWindow(dialog);
        dialog.setVisible(true);
        dialog.dispose();
    }
}
