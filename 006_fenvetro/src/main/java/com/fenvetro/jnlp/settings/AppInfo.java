package com.fenvetro.jnlp.settings;

import com.fenvetro.jnlp.CurrentModuleUtils;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/**
 * Facts about the running application that its launcher hands in.
 */
public final class AppInfo {
    /**
     * Path of the native launcher that started this JVM, as the launcher sets it; null when the
     * JVM was started otherwise.
     */
    @Nullable
    public static final String INSTALL4J_MODULE = System.getProperty("exe4j.moduleName");

    private AppInfo() {
    }

    /**
     * Base name of the launcher, without folder and ".exe": "C:\app\client.exe" gives "client".
     * Without a launcher it is the name of the current module, or of USERGUI before one is set.
     */
    public static String getAppModuleName() {
        if (INSTALL4J_MODULE != null && !INSTALL4J_MODULE.isEmpty()) {
            String name = new File(INSTALL4J_MODULE).getName();
            return name.toLowerCase().endsWith(".exe") ? name.substring(0, name.length() - 4) : name;
        }
        UIModule module = CurrentModuleUtils.getCurrentModule();
        return (module != null ? module : UIModule.USERGUI).getName();
    }
}
