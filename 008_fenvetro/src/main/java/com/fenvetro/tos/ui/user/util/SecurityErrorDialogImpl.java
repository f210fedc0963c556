/*
 * Reacts only to security-category errors by showing a single access-denied dialog through
 * Threads.invokeLater. The text comes from the first SecurityException in the cause chain, or else
 * from a piece of the error's own message. SHOWING is claimed before scheduling and released in a
 * finally block. Security errors that arrive while a dialog is pending or open are therefore
 * dropped.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.security.auth.InsufficientPermissionsException;
import com.fenvetro.tos.enums.ErrorCategory;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ErrorListener;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * SecurityException handler
 */
public class SecurityErrorDialogImpl implements ErrorListener {
    private static final AtomicBoolean SHOWING = new AtomicBoolean();
    private static final String ACCESS_DENIED_TITLE =
            LocalizerHook.getString_u("clientbase.util.SecurityErrorDialogImpl.AccessDeniedTitle", "Access denied");
    private static final String ACCESS_DENIED =
            LocalizerHook.getString_u("clientbase.util.SecurityErrorDialogImpl.AccessDenied","Access denied\n");

    @Override
    public void errorOccured(ErrorCategory category, @Nullable String details, final Throwable error) {
        if (category != ErrorCategory.SECURITY) {
            return;
        }
        // compareAndSet lets exactly one caller through until SHOWING is reset. Every other caller
        // returns without queuing a dialog.
        if (!SHOWING.compareAndSet(false, true)) {
            return;
        }
        Threads.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    @NonNls String message = null;
                    // The first SecurityException found while walking the causes wins, even if a
                    // deeper cause is also one.
                    for (Throwable t = error; t != null; t = t.getCause()) {
                        if (t instanceof SecurityException) {
                            message = ACCESS_DENIED + getErrorMessage((SecurityException) t);
                            break;
                        }
                    }
                    if (message == null) {
                        message = ACCESS_DENIED;
                        @NonNls String errorMessage = error.getMessage();
                        int idx = errorMessage.indexOf("SecurityException");
                        if (idx < 0) {
                            idx = errorMessage.indexOf("InsufficientPermissionsException");
                        }
                        // Example: for "x SecurityException: no rights\nat ...", spaceIndex is the
                        // space after the colon and newlineIndex follows "rights", so " no rights"
                        // is appended. Without a newline after that space, nothing is appended.
                        if (idx >= 0) {
                            int spaceIndex = errorMessage.indexOf(' ', idx);
                            int newlineIndex = errorMessage.indexOf('\n', idx);
                            if (spaceIndex >= 0 && newlineIndex > spaceIndex) {
                                message += errorMessage.substring(spaceIndex, newlineIndex);
                            }
                        } else {
                            // When neither exception name appears, the whole error message is
                            // appended after the title text.
                            message += errorMessage;
                        }
                    }
                    showError(message, ACCESS_DENIED_TITLE);
                } finally {
                    // Releasing the flag in finally means an exception while building or showing
                    // the message cannot block later dialogs.
                    SHOWING.set(false);
                }
            }
        });
    }

    /**
     * Protected so a subclass can replace how the dialog is shown.
     */
    protected void showError(String message, String title) {
        Dialogs.showError(null, message, title);
    }

    private static String getErrorMessage(SecurityException error) {
        // InsufficientPermissionsException supplies its user-friendly text, and any other
        // SecurityException gives getMessage().
        if((Object) error instanceof InsufficientPermissionsException)
            return ((InsufficientPermissionsException) (Object) error).getUserFriendlyMessage();
        return error.getMessage();
    }
}
