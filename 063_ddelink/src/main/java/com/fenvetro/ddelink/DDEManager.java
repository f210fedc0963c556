package com.fenvetro.ddelink;

import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Ddeml;

/**
 * Tells whether this machine offers Dynamic Data Exchange.
 */
public class DDEManager {
    private DDEManager() {
    }

    /**
     * Whether the Windows DDE library can be loaded; false on other systems.
     */
    public static boolean isDDEAvailable() {
        if (!Platform.isWindows()) {
            return false;
        }
        try {
            return Ddeml.INSTANCE != null;
        } catch (Throwable e) {
            return false;
        }
    }
}
