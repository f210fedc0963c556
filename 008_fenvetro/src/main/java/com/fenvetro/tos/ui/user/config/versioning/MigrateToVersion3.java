/*
 * Turns the desktop headline visibility flag into a saved last divider position on the gadget
 * sidebar split pane. This happens only when the pane has a DIVIDER_LOCATION.
 * DESKTOP_HEADLINE_VISIBLE is handed to replaceAttributeAndMove, with the pane as target and
 * DIVIDER_LAST_LOCATION as the new name.
 */
package com.fenvetro.tos.ui.user.config.versioning;

import com.fenvetro.logging.Logging;

import org.jetbrains.annotations.NonNls;
import org.w3c.dom.Document;

public class MigrateToVersion3 implements Migration{
    @NonNls
    private static final Logging log = Logging.getLogging(MigrateToVersion3.class);

    @Override
    public void migrate(Document configuration) {
        log.info("MigrateToVersion3.migrate started");
        migrateDesktopHeadline(configuration);
        log.info("MigrateToVersion3.migrate completed");
    }

    private static void migrateDesktopHeadline(Document configuration) {
        String dividerLocation = MigrationUtil.readAttribute(
            configuration,
            "//DESKTOP/COM.FENVETRO.TOS.UI.USER.TFACE.GADGETSIDEBARSPLITPANE/@DIVIDER_LOCATION"
        );
        // Without a current divider location there is nothing to derive the last location from, so
        // the document is left untouched.
        if (dividerLocation != null) {
            MigrationUtil.replaceAttributeAndMove(
                configuration,
                "//DESKTOP/@DESKTOP_HEADLINE_VISIBLE",
                "//DESKTOP/COM.FENVETRO.TOS.UI.USER.TFACE.GADGETSIDEBARSPLITPANE", "DIVIDER_LAST_LOCATION",
                value -> convertDesktopHeadline(dividerLocation, value)
            );

            String lastDividerLocation = MigrationUtil.readAttribute(
                configuration,
                "//DESKTOP/COM.FENVETRO.TOS.UI.USER.TFACE.GADGETSIDEBARSPLITPANE/@DIVIDER_LAST_LOCATION"
            );

            // For example, location 250 with a visible headline gives a last location of 250; the
            // two match, so DIVIDER_LOCATION becomes 0. A hidden headline gives a last location of
            // 0, and 250 is kept.
            if (dividerLocation.equalsIgnoreCase(lastDividerLocation)) {
                MigrationUtil.replaceAttribute(
                    configuration,
                    "//DESKTOP/COM.FENVETRO.TOS.UI.USER.TFACE.GADGETSIDEBARSPLITPANE/@DIVIDER_LOCATION",
                    "DIVIDER_LOCATION",
                    value -> String.valueOf(0)
                );
            }
        }
    }

    private static String convertDesktopHeadline(String dividerLocation, String oldValue) {
        // Boolean.valueOf treats null or any text other than "true" (in any case) as false, so a
        // missing flag counts as hidden.
        if (Boolean.valueOf(oldValue)) {
            // saving location of divider in a separate attribute
            return dividerLocation;
        } else {
            // the headline was invisible, so the saved last location is zero
            return String.valueOf(0);
        }
    }
}
