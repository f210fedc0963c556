/*
 * Static helpers that gate study filters on the ALLOW_STUDY_FILTERS feature permission, read from
 * the user passport looked up for a context, and show a localized info dialog when that permission
 * is missing. The private constructor keeps the class from being instantiated.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.awt.Component;

public class StudyFilterPermissionChecker {
    private StudyFilterPermissionChecker() {}

    /**
     * Only formulas containing "THINKSCRIPT_NEW_FILTER" can be denied, and for all others the
     * permission lookup is skipped; formula must be non-null.
     */
    public static boolean isFormulaDenied(ContextDescriptor cd, String formula) {
        return formula.contains("THINKSCRIPT_NEW_FILTER") && isStudyFilterDenied(cd);
    }

    public static boolean isStudyFilterDenied(ContextDescriptor cd) {
        UserPassport userPassportProperty = UserPassportProperty.lookup(cd);
        return !userPassportProperty.isAllowed(FeaturePermission.ALLOW_STUDY_FILTERS);
    }

    public static void showDeniedMessage(Component owner) {
        Dialogs.showInfo(owner, NOT_PERMISSIONED, NOT_AVAILABLE);
    }

    /**
     * These constants are initialized when the class loads, before any static method runs, so
     * showDeniedMessage can use them although they are declared below it.
     */
    private static final String NOT_AVAILABLE = LocalizerHook.getString_u("userbase.scanner.StudyFilterPermissionChecker.NotAvailable","Study Filters Not Available");
    private static final String NOT_PERMISSIONED =
            LocalizerHook.getString_u("userbase.scanner.StudyFilterPermissionChecker.NotPermissioned","Study Filters allow scans based on pre-defined or custom studies.\n\n" +
            "You are not permissioned for Study Filters.");
}
