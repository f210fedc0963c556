/*
 * Declares the per-platform operations the launcher needs. They cover registering and removing URL
 * protocols, browser plugins and a real-time data server; locating the application file,
 * executable and bundled JRE; building launch commands and escaping path parts; adjusting
 * installed files; and finding or killing processes by executable name.
 */
package com.fenvetro.jnlp.platform.command;

import com.fenvetro.jnlp.platform.PlatformProtocol;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Collection;

public interface CommandHelper {

    String RESOURCES_BROWSER_PLUGINS_PATH = "/resources/browser/plugins/";

    PlatformProtocol[] PROTOCOLS_WITH_PLUGINS = {PlatformProtocol.TOSSC, PlatformProtocol.THINKORSWIM};

    void registerProtocols();
    void registerBrowserPlugin();
    void removeBrowserPlugin();

    void registerRealTimeDataServer();
    void removeRealTimeDataServer();

    void removeProtocols();

    File getApplicationFile() throws Exception;

    File getExecutablePath() throws Exception;

    Collection<String> getExecutableCommand(String... args) throws Exception;

    File getBundledJreRoot();

    Path getBundledJreBinPath();

    String getJreFolderName();

    File getJavaExecutable(File jreBin);

    String escapePath(String commandPart);

    void fixInstalledFilesIfNeeded();

    Collection<Integer> getProcessIdsOfExecutable(String executableName);

    void killProcessById(int processId);

    /**
     * Implementations that don't override this leave the current executable as it is and never
     * read the replacement stream.
     */
    default void replaceExecutable(Path currentExePath, InputStream replacementStream) throws Exception {}
}
