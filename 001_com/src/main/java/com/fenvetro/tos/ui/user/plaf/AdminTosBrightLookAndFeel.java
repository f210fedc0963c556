/*
 * Builds the admin bright look and feel and then replaces its theme. When colors are enabled, the
 * environment setting picks one of two colored themes; otherwise the plain bright theme is used.
 */
package com.fenvetro.tos.ui.user.plaf;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeelSettings;

public class AdminTosBrightLookAndFeel extends TosBrightLookAndFeel {
    private static final String ADMIN_ENABLE_COLORS = "admin.enable.datacenter.color";

    public AdminTosBrightLookAndFeel(SeahorseLookAndFeelSettings settings) {
        super(settings, true, AdminTosBrightLookAndFeel::new);

        if (areColorsEnabled()) {
            if (settings.isTdaEnvironment()) {
                tosBrightTheme = new TdaTosBrightTheme(getFontResolver());
            } else {
                tosBrightTheme = new SchwabTosBrightTheme(getFontResolver());
            }
        } else {
            tosBrightTheme = new TosBrightTheme(getFontResolver());
        }
    }

    public static boolean areColorsEnabled() {
        // An absent property counts as "true". parseBoolean accepts only "true", ignoring case, so
        // any other value turns colors off.
        return Boolean.parseBoolean(System.getProperty(ADMIN_ENABLE_COLORS,"true"));
    }
}
