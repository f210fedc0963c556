package com.fenvetro.jnlp;

import com.fenvetro.jnlp.platform.PlatformAppInfo;
import com.fenvetro.jnlp.utils.Logger;

import java.io.File;
import java.util.Arrays;

/**
 * Keeps the application folder on {@code java.library.path}, so native libraries shipped beside
 * the application are found by the loaders that read the property.
 */
public final class JavaLibraryPathUpdater {
    private static final String JAVA_LIBRARY_PATH = "java.library.path";

    private JavaLibraryPathUpdater() {
    }

    /**
     * Appends the application folder when the property does not list it yet.
     */
    public static void checkAndUpdateJavaLibraryPath() {
        String appRoot = PlatformAppInfo.getApplicationRoot().getAbsolutePath();
        String current = System.getProperty(JAVA_LIBRARY_PATH, "");
        if (Arrays.asList(current.split(File.pathSeparator)).contains(appRoot)) {
            return;
        }
        String updated = current.isEmpty() ? appRoot : current + File.pathSeparator + appRoot;
        System.setProperty(JAVA_LIBRARY_PATH, updated);
        Logger.getInstance().out("JavaLibraryPathUpdater: java.library.path=" + updated);
    }
}
