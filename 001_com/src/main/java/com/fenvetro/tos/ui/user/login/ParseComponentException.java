/*
 * Checked exception that keeps the Swing component whose input failed to parse, so a handler can
 * point the user back at that component.
 */
package com.fenvetro.tos.ui.user.login;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class ParseComponentException extends Exception {

    private static final long serialVersionUID = -2641934778274816391L;
    private final JComponent component;

    public ParseComponentException(@NotNull JComponent component, String message) {
        super(message);
        this.component = component;
    }

    @NotNull
    public JComponent getComponent() {
        return component;
    }

}
