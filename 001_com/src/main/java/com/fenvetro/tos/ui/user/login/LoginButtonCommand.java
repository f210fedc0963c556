package com.fenvetro.tos.ui.user.login;

/**
 * The command associated with the "login" button in the start dialog.
 */
public enum LoginButtonCommand {
    /**
     * Enabled in the initial state; switches to {@link #RESTART} when the user changes some field in a way
     * that is not supported on-the-fly and the application requires restart to apply the changes.
     */
    LOG_IN,

    /**
     * Enabled when the {@link #LOG_IN} was applicable, but the user changed some settings in a way
     * that is not supported on-the-fly and the application requires restart to apply the changes.
     * Switches back to {@link #LOG_IN} when the user reverts the change.
     */
    RESTART,
}
