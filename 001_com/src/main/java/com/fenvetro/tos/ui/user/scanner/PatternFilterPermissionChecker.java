/*
 * Static helpers that gate classic pattern filters on the PATTERN_SCAN feature permission from the
 * user's passport property and show a localized info dialog when it is missing.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.awt.Component;

public class PatternFilterPermissionChecker {

    private static final String NOT_AVAILABLE = LocalizerHook.getString_u("userbase.scanner.PatternFilterPermissionChecker.NotAvailable", "Classic Pattern Filters Not Available");
    private static final String NOT_PERMITTED = LocalizerHook.getString_u("userbase.scanner.PatternFilterPermissionChecker.NotPermitted",
        "This filter allows scans based on Classic Patterns.\n\nYou are not permitted for Classic Pattern Filters.");

    /**
     * The private constructor stops instances being made; every member is static.
     */
    private PatternFilterPermissionChecker() {

    }

    /**
     * This is a case-sensitive substring test. A formula without "PATTERN" returns false without
     * checking the permission. A formula containing it returns true only when the permission is
     * missing. A null formula throws NullPointerException.
     */
    public static boolean isFormulaDenied(ContextDescriptor cd, String formula) {
        return formula.contains("PATTERN") && isPatternFilterDenied(cd);
    }

    public static boolean isPatternFilterDenied(ContextDescriptor cd) {
        return !UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.PATTERN_SCAN);
    }

    public static void showDeniedMessage(Component owner) {
        // The localized permission text is the message body and the "Not Available" string is the
        // dialog title.
        Dialogs.showInfo(owner, NOT_PERMITTED, NOT_AVAILABLE);
    }

    public static class MissingPatternPermissionException extends Exception {
        private static final long serialVersionUID = 1;
    }
}
