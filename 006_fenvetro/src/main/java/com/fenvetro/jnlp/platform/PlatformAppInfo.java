package com.fenvetro.jnlp.platform;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.AppInfo;
import com.fenvetro.jnlp.settings.UIModule;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/**
 * Where the installed application lives.
 */
public final class PlatformAppInfo {

    private PlatformAppInfo() {
    }

    /**
     * The folder of the native launcher that started this JVM, or the working folder when the JVM
     * was started otherwise.
     */
    public static File getApplicationRoot() {
        if (AppInfo.INSTALL4J_MODULE != null && !AppInfo.INSTALL4J_MODULE.isEmpty()) {
            File parent = new File(AppInfo.INSTALL4J_MODULE).getAbsoluteFile().getParentFile();
            if (parent != null) {
                return parent;
            }
        }
        return new File(System.getProperty("user.dir"));
    }

    /**
     * A file of the application named after its launcher, e.g. (root, ".vmoptions") gives
     * root/client.vmoptions.
     */
    public static File getApplicationFile(File applicationRoot, String extension) {
        return new File(applicationRoot, AppInfo.getAppModuleName() + extension);
    }

    @Nullable
    public static UIModule getModule() {
        return CurrentModuleUtils.getCurrentModule();
    }
}
