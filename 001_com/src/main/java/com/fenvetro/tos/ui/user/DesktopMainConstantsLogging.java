/*
 * Holds one localized log message, looked up once when the class initializes.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.localizer.LocalizerHook;

/**
 * Logging messages for DesktopMain.
 */
class DesktopMainConstantsLogging {
    public static final String LOGGING_IN = LocalizerHook.getString_u(
            "userbase.DesktopMainConstantsLogging.LoggingIn", "Logging in");
}
