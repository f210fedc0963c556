package com.fenvetro.jnlp.platform.impl.unix.mac;

import com.fenvetro.jnlp.platform.PlatformAppInfo;
import com.fenvetro.jnlp.platform.PlatformProtocol;
import com.fenvetro.jnlp.settings.AppInfo;

import java.io.File;

public final class MacCommandUtils {
    private static final String APP_EXTENSION = ".app";
    private static final String PLUGIN_EXTENSION = ".plugin";

    private MacCommandUtils() {
    }

    /**
     * Folder name of a protocol's browser plugin, e.g. "tossc.plugin".
     */
    public static String getPluginDirectoryName(PlatformProtocol protocol) {
        return protocol.getPrefix() + PLUGIN_EXTENSION;
    }

    /**
     * The application bundle in the folder: the one named after the launcher, else the only
     * bundle there. Without either, the bundle the launcher's name would give.
     */
    public static File getAppFile(File applicationRoot) {
        File named = PlatformAppInfo.getApplicationFile(applicationRoot, APP_EXTENSION);
        if (named.isDirectory()) {
            return named;
        }
        File[] bundles = applicationRoot.listFiles(f -> f.isDirectory() && f.getName().endsWith(APP_EXTENSION));
        if (bundles != null && bundles.length == 1) {
            return bundles[0];
        }
        return new File(applicationRoot, AppInfo.getAppModuleName() + APP_EXTENSION);
    }
}
