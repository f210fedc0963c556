/*
 * Shows a modal system-error dialog for uncaught exceptions, property key and listener failures,
 * and connection errors. Each source passes through show, which lets only one dialog be visible at
 * a time and drops errors that arrive while it is open. When a context descriptor has been set,
 * the dialog adds an error report panel and an auto-send checkbox. Choosing Restart saves the
 * layout, may send the report, and restarts the application. initializeErrorListener must run
 * before connection errors can reach the dialog and before report panels are offered.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyErrorHandler;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.api.IncompatibilityException;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.ErrorCategory;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ErrorListener;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.calendar.CollapsibleHeaderPanel;
import com.fenvetro.tos.ui.user.centrals.error.ErrorReportCentral;
import com.fenvetro.util.GenericListener;
import com.fenvetro.util.MiscUtilities;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

public class SystemErrorDialog extends PropertyErrorHandler implements ErrorListener {
    private static final LocalizableString SEND_TO_DEV_TEAM = new LocalizableString("userbase.util.SystemErrorDialog.SendToDevTeam",
        "Send report to the development team");

    private static final LocalizableString SYSTEM_ERROR = new LocalizableString("userbase.util.SystemErrorDialog.SystemError",
        "System error");
    private static final LocalizableString CONTINUE = new LocalizableString("userbase.util.SystemErrorDialog.Continue",
        "Continue");
    private static final LocalizableString RESTART = new LocalizableString("userbase.util.SystemErrorDialog.Restart",
        "Restart");
    private static final LocalizableString ERROR_HAPPENED = new LocalizableString("userbase.util.SystemErrorDialog.ErrorHappened",
        "%s error has happened.\n" +
        "An unexpected error has occurred. If the problem persists, please contact tech support.\n" +
        "You are advised to restart your application now.");
    private static final LocalizableString SESSION_CLOSED = new LocalizableString("userbase.util.SystemErrorDialog.SessionClosed",
        "This session was closed:\n%s");

    private static final LocalizableString COLLAPSIBLE_HEADER_TEXT = new LocalizableString("userbase.util.SystemErrorDialog.CollapsibleHeaderText",
        "Technical details");

    @NonNls private static final Logging log = Logging.getLogging(SystemErrorDialog.class);

    /**
     * Guards is_dialog_showing, which is set when a dialog is scheduled and cleared when it
     * closes.
     */
    private static final Object lock = new Object();
    private static boolean is_dialog_showing;
    /**
     * Counts every reported error, including those that are suppressed and never shown.
     */
    private static final AtomicInteger errorCount = new AtomicInteger();
    /**
     * When the IgnoreSystemErrors system property is true, only the first reported error can show
     * a dialog; every later one returns early.
     */
    private static final boolean IGNORE_ERRORS = Boolean.getBoolean("IgnoreSystemErrors");

    /**
     * Static and overwritten by each initializeErrorListener call; while null, dialogs offer no
     * report panel or auto-send checkbox.
     */
    private static ContextDescriptor cd;

    private static void show(ErrorCategory category, String details, Throwable error) {
        errorCount.incrementAndGet();
        if (IGNORE_ERRORS && errorCount.get() > 1)
            return;
        // The check and set happen together under the lock, so two errors on different threads
        // cannot both open a dialog.
        synchronized (lock) {
            if (is_dialog_showing)
                return;
            is_dialog_showing = true;
        }

        Threads.invokeLater(() -> {
            JComponent errorView = Util.getErrorView(details);

            JPanel center_panel = UIName.set(new JPanel(new VerticalFlowLayout(10)), "SystemErrorDialog.3");
            center_panel.add(CollapsibleHeaderPanel.wrap(errorView, COLLAPSIBLE_HEADER_TEXT.getLocalized()));

            Object[] options;

            ErrorReportPanel erp = null;
            final ErrorReportCentral errorReportCentral;
            // Incompatibility errors never get a report panel, even when a context is available.
            if (cd != null && !(error instanceof IncompatibilityException)) {
                erp = UIName.set(new ErrorReportPanel(cd, error, details), "SystemErrorDialog.1");
                errorReportCentral = ErrorReportCentral.KEY.getValue(cd);
                center_panel.add(erp);
                final JCheckBox autosendCheckBox = UIName.set(new JCheckBox(SEND_TO_DEV_TEAM.getLocalized()), "SystemErrorDialog.2");
                autosendCheckBox.setSelected(errorReportCentral.isAutoSendEnabled());

                // The checkbox sits among the option buttons, which moves Continue and Restart to
                // indexes 1 and 2 instead of 0 and 1.
                options = new Object[] {autosendCheckBox, CONTINUE.getLocalized(), RESTART.getLocalized()};

                autosendCheckBox.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        errorReportCentral.setAutoSendEnabled(autosendCheckBox.isSelected());
                    }
                });
            } else {
                errorReportCentral = null;
                options = new Object[] {CONTINUE.getLocalized(), RESTART.getLocalized()};
            }
            Object[] message;
            if (category == ErrorCategory.SESSION_CLOSED)
                message = new Object[] {String.format(SESSION_CLOSED.getLocalized(), details)};
            else
                message = new Object[] {String.format(ERROR_HAPPENED.getLocalized(), category.getGUIName()), center_panel};
            // The result indexes the options array, and a negative result is treated as no choice.
            int result = Dialogs.showOption(findActiveWindow(), message,
                SYSTEM_ERROR.getLocalized(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE,
                null, options, null);

            if (result >= 0 && options[result] == RESTART.getLocalized()) {
                // The layout is saved first, because the restart that follows ends the current
                // session.
                DesktopUtils.storeLayoutConfig(cd, false, false);
                if (erp != null && errorReportCentral.isAutoSendEnabled())
                    erp.sendReport(true);
                Platform.getInstance().restartApplication(new String[0]);
            } else if (erp != null && errorReportCentral.isAutoSendEnabled())
                erp.sendReport(false);
            // Cleared whenever the dialog returns without a restart, so the next reported error
            // can show again.
            synchronized (lock) {
                is_dialog_showing = false;
            }
        });
    }

    /**
     * Returns the focused window owned by a visible, non-iconified frame, else that frame if it is
     * focused, else null.
     */
    private static Window findActiveWindow() {

        for (Frame frame : Frame.getFrames()) {
            if (frame.isVisible() && frame.getState() != Frame.ICONIFIED) {
                for (Window window : frame.getOwnedWindows()) {
                    if (window.isFocused()) {
                        return window;
                    }
                }
                if (frame.isFocused()) {
                    return frame;
                }
            }
        }

        return null;
    }

    /**
     * Each call replaces the shared context and adds this handler as an error listener when the
     * context has a connection.
     */
    public void initializeErrorListener(ContextDescriptor cd) {
        SystemErrorDialog.cd = cd;
        Connection connection = Connection.lookup(cd);
        if (connection != null) {
            connection.addErrorListener(this);
        }
    }

    public SystemErrorDialog() {
        // Constructing the handler installs it as the global PropertyErrorHandler.
        PropertyErrorHandler.setInstance(this);
    }

    @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
    public void handleKeyError(PropertyKey<?> key, Object old_value, Object new_value, Throwable t) {
        log.error("Error in PropertyKey.shallFire() for key " + key + ", old value " + old_value + ", new value " + new_value, t);
        handleUnexpected(t);
    }

    @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
    public void handleListenerError(PropertyKey<?> key, PropertyListener listener, Throwable t) {
        log.error("Error in PropertyListener.propertyFired() for key " + key + ", listener " + listener, t);
        handleUnexpected(t);
    }

    private static void handleUnexpected(Throwable t) {
        show(ErrorCategory.UNEXPECTED, Util.getErrorDescription(t), t);
    }

    @Override
    public void errorOccured(ErrorCategory category, String details, Throwable error) {
        // Session-closed and security errors are not shown in this dialog.
        if (category == ErrorCategory.SESSION_CLOSED || category == ErrorCategory.SECURITY) {
            return;
        }
        if (error instanceof IncompatibilityException) {
            // For incompatibility errors, the exception message replaces the supplied details.
            details = error.getMessage();
        }
        show(category, details, error);
    }

    @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
    public void handle(Throwable error) {
        log.error("Handling swing error: " + error.getMessage(), error);
        handleUnexpected(error);
    }

    /**
     * Both the default uncaught exception handler and the MiscUtilities hook go to
     * handleUncaughtException; the hook passes no thread.
     */
    public static void initializeGuiErrorHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handleUncaughtException(t, e);
            }
        });
        MiscUtilities.extraAction = new GenericListener<Throwable>() {
            @Override
            public void onEvent(Throwable e) {
                handleUncaughtException(null, e);
            }
        };
    }

    private static void handleUncaughtException(Thread t, Throwable e) {
        log.error("Error in thread " + (t == null ? "[unknown]" : t), e);
        // Matching errors are logged above but never open a dialog.
        if (shouldIgnoreProphetHack(e))
            return;
        handleUnexpected(e);
    }

    /**
     * Prints the full stack trace into a string and matches on text, so a listed package prefix or
     * the tooltip frame anywhere in the trace, including its causes, is enough to ignore the
     * error.
     */
    private static boolean shouldIgnoreProphetHack(Throwable e) {
        CharArrayWriter writer = new CharArrayWriter();
        PrintWriter pw = new PrintWriter(writer);
        try {
            e.printStackTrace(pw);
        } finally {
            pw.close();
        }
        @NonNls String stackTrace = writer.toString();
        if (stackTrace.contains("net.prophet."))
            return true;
        if (stackTrace.contains("javax.swing.ToolTipManager.initiateToolTip"))
            return true;
        return false;
    }
}
