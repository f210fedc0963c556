/*
 * Holds the three texts of the error page and pushes changes to a single listener. Each setter
 * replaces all three messages and only then calls onUpdate, so the view never reads a mix of old
 * and new texts. With no listener set, the values are just stored.
 */
package com.fenvetro.tos.ui.locking.unlockdialog;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.login.ErrorType;

/**
 * Model for the {@link ErrorPanelView}. Using to show particular error message from it's controller logic.
 */
public class ErrorPanelModel {

    private static final String ERROR_TEXT = LocalizerHook.getString_u("userbase.locking.ErrorPanelModel.ErrorText",
        "Error");
    private static final String IF_THE_PROBLEM_PERSISTS = LocalizerHook.getString_u(
        "userbase.locking.ErrorPanelModel.IfTheProblemPersists", "If the problem persists, contact our tech\nsupport:");

    /**
     * Null until setErrorType or setError has run.
     */
    private String topMessage;
    private String centerMessage;
    private String techSupportMessage;
    private Listener listener;

    /**
     * Only one listener is kept; a later call replaces the earlier one, and null stops
     * notifications.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    void setErrorType(ErrorType errorType) {
        topMessage = errorType.getTopLabel().getLocalized();
        centerMessage = errorType.getCenterLabel().getLocalized();
        techSupportMessage = errorType.getTechSupportLabel().getLocalized();
        if (listener != null) listener.onUpdate();
    }

    /**
     * Free-form variant: the heading and the support line are fixed localized texts, and only the
     * center text comes from the caller.
     */
    void setError(String message) {
        topMessage = ERROR_TEXT;
        centerMessage = message;
        techSupportMessage = IF_THE_PROBLEM_PERSISTS;
        if (listener != null) listener.onUpdate();
    }

    public String getTopMessage() {
        return topMessage;
    }

    public String getCenterMessage() {
        return centerMessage;
    }

    public String getTechSupportMessage() {
        return techSupportMessage;
    }

    interface Listener {

        void onUpdate();
    }

} // End of ErrorPanelModel class
