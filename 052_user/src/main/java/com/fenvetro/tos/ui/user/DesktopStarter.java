/*
 * Starts the desktop application, either by handing off to MacArmDesktopStarter's separate java
 * command when its check passes, or by running the logging and system-property setup and then
 * DesktopMain in this process; thinkorswim.main reuses runDesktopMain directly.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.jnlp.settings.SystemPropertyFix;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.ui.net.IniFile;

public class DesktopStarter {

    private static final Logging log = Logging.getLogging(DesktopStarter.class);

    private DesktopStarter() {}

    /**
     * Any exception from either branch is only logged, so main returns normally after a failed
     * start.
     */
    public static void main(String... args) {
        try {
            if (MacArmDesktopStarter.isEnabled()) {
                MacArmDesktopStarter.runJavaCommand(args);
            } else {
                runDesktopMain(args);
            }
        } catch (Exception e) {
            log.error("Failed to start app", e);
        }
    }

    public static void runDesktopMain(String... args) {
        IniFile.loadLog4j2File();
        SystemPropertyFix.updateSystemProperties();

        DesktopMain.main(args);
    }
}
