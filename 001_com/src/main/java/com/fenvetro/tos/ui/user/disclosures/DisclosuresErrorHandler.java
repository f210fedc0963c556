package com.fenvetro.tos.ui.user.disclosures;

import java.awt.Component;

/**
 * Callback for reporting a failure against a host component.
 */
public interface DisclosuresErrorHandler {
    /**
     * Handles an error.
     *
     * @param component a host component to hold an error modal dialog
     * @param cause the error cause
     */
    void handle(Component component, Throwable cause);
}
