/*
 * Shows the market-data agreements message once per call when session attributes and the
 * market-data value call for it, returning whether it was shown.
 */
package com.fenvetro.tos.ui.user.login.javavalidation;

import com.fenvetro.tos.gui.widgets.Dialogs;

import java.awt.Component;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

public class ShowWarningToMigratedUser {

    private final Component parent;
    private final boolean showMdpWarning;
    /**
     * Market-data values for which no warning is shown.
     */
    Set<String> mdpSet = new HashSet<>(Arrays.asList("PN", "PP", "NP"));
    @NonNls
    private static final String SCHWAB_FIRST_TIME_LOGIN_AGREEMENTS_MESSAGE =
        "If you would like to subscribe to real-time quotes please log into broker.example" +
        " to sign and/or acknowledge your professional or non-professional agreements";

    public ShowWarningToMigratedUser(Component parent, Map<String, String> sessionAttributes) {
        // True only when the attributes exist and hold a non-null market-data permissions entry.
        this.showMdpWarning = sessionAttributes != null &&
            sessionAttributes.get("SCHWAB_MARKET_DATA_PERMISSIONS") != null;
        this.parent = parent;
    }

    public boolean showDialogIfNeeded(String mdpWarning, String mdpValue) {
        // Needs a non-null value outside the set, and either no warning text or the session flag;
        // e.g. null warning with value XX shows it, value PN never does.
        boolean needsWarning = (mdpWarning == null || showMdpWarning) &&
            (mdpValue != null && !mdpSet.contains(mdpValue));
        if (needsWarning) {
            Dialogs.showError(parent, SCHWAB_FIRST_TIME_LOGIN_AGREEMENTS_MESSAGE);
            return true;
        }
        return false;
    }
}
