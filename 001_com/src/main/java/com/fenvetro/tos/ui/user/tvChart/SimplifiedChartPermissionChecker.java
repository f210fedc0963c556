/*
 * Gates the simplified chart behind the SHOW_SIMPLIFIED_CHART feature permission, checked against
 * the user passport looked up from a context, and shows a localized information dialog when access
 * is refused.
 */
package com.fenvetro.tos.ui.user.tvChart;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.awt.Component;

public class SimplifiedChartPermissionChecker {

    /**
     * Holds only static members; the private constructor blocks instances.
     */
    private SimplifiedChartPermissionChecker() {
    }

    public static boolean isAllowed(ContextDescriptor cd) {
        return UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.SHOW_SIMPLIFIED_CHART);
    }

    public static void showDeniedMessage(Component owner) {
        Dialogs.showInfo(owner, PERMISSION_DENIED, NOT_AVAILABLE);
    }

    /**
     * Checked exception with no extra state, for signalling a refused permission.
     */
    public static class SimplifiedChartPermissionException extends Exception {
        private static final long serialVersionUID = -128346582949122924L;
    }

    private static final String PERMISSION_DENIED = LocalizerHook.getString_u(
            "userbase.tvChart.SimplifiedChartPermissionChecker.PermissionDenied", "You do not have permission to view simple charts");

    private static final String NOT_AVAILABLE = LocalizerHook.getString_u(
            "userbase.tvChart.SimplifiedChartPermissionChecker.NotAvailable", "Simple Charts Not Available");
}
