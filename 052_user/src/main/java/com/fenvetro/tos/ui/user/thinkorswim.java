/*
 * Main class named in the ARM java command; it sets the default icon and goes straight to
 * runDesktopMain, skipping the ARM check, so the second process does not relaunch again.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.logging.Logging;

public class thinkorswim {

    private static final Logging log = Logging.getLogging(thinkorswim.class);

    private thinkorswim() {}

    public static void main(String... args) {
        try {
            Platform platform = Platform.getInstance();
            platform.setDefaultTosIcon();
            DesktopStarter.runDesktopMain(args);
        } catch (Exception e) {
            log.error("Failed to start app", e);
        }
    }
}
