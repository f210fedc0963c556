/*
 * Implements the macOS side of the platform command helper. It registers URL types and the bundle
 * ID by editing the app's Info.plist through InfoPlistManager, and links browser plug-ins into the
 * user's Internet Plug-Ins folder. It also locates the bundled JRE and its java binary, and
 * starts, lists and kills processes through the open, ps and kill commands. Plist edits follow a
 * fixed load, update, store order, and both plist routines may touch the .app bundle's
 * modification time. Most steps log failures through the shared Logger and return, rather than
 * throwing.
 */
package com.fenvetro.jnlp.platform.impl.unix.mac;

import com.fenvetro.jnlp.platform.PlatformAppInfo;
import com.fenvetro.jnlp.platform.PlatformProtocol;
import com.fenvetro.jnlp.platform.command.CommandHelper;
import com.fenvetro.jnlp.platform.command.CommandUtils;
import com.fenvetro.jnlp.platform.impl.unix.UnixProcessOutputParser;
import com.fenvetro.jnlp.settings.InfoPlistManager;
import com.fenvetro.jnlp.utils.IOUtils;
import com.fenvetro.jnlp.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Mac OS implementation of {@link CommandHelper}.
 */
public class MacCommandHelper implements CommandHelper {
    /**
     * Name of the plug-in archive inside each protocol's resource folder, also used as the temp
     * file prefix.
     */
    private static final String BROWSER_PLUGIN_ZIP = "mac.zip";
    /**
     * Appended to user.home, so plug-ins are linked for the current user only.
     */
    private static final String PLUGINS_PATH = "/Library/Internet Plug-Ins/";

    /**
     * Resolved against the .app bundle by getExecutablePath to reach the launcher stub inside it.
     */
    public static final String JAVA_STUB_PATH =
            File.separator + "Contents" + File.separator + "MacOS" + File.separator + "JavaApplicationStub";
    private static final String MAC_JRE_FOLDER_NAME = "jre.bundle";
    /**
     * Two JRE layouts live under jre.bundle; getJreBinPath takes the older jre/bin one when it
     * exists, otherwise Contents/Home/bin.
     */
    private static final String JRE_BIN_PATH = "Contents/Home/bin";
    private static final String OLD_JRE_BIN_PATH = "Contents/Home/jre/bin";
    private static final String JAVA_EXECUTABLE = "java";
    public static final String JAVA_ARM_EXECUTABLE = "java-arm";
    /**
     * For open, -n starts a new instance even when one is running, and --args forwards the
     * remaining arguments to it.
     */
    private static final String COMMAND_OPEN = "open";
    private static final String PARAM_ARGS = "--args";
    private static final String PARAM_NEW = "-n";
    /**
     * ps -ax -o pid,command lists every process, including those without a terminal, as a PID
     * followed by its full command line.
     */
    private static final String COMMAND_PS = "ps";
    private static final String COMMAND_PS_AX = "-ax";
    private static final String COMMAND_PS_O = "-o";
    private static final String COMMAND_PS_DETAILS = "pid,command";

    /**
     * Steps run in the order create, load, update URL types, touch bundle, store. Any failure logs
     * and returns, so a failed load or update never reaches store. The bundle is touched even when
     * the URL types were already up to date.
     */
    @Override
    public void registerProtocols() {
        Logger logger = Logger.getInstance();
        InfoPlistManager infoPlistManager;
        try {
            infoPlistManager = InfoPlistManager.getInstanceUsingAppRoot();
        } catch (Exception e) {
            logger.out("registerProtocols: Failed to create InfoPlistManager. registerProtocols canceled.", e);
            return;
        }

        try {
            infoPlistManager.load();
        } catch (Exception e) {
            logger.out("registerProtocols: Failed to load InfoPlistManager. registerProtocols canceled.", e);
            return;
        }

        try {
            if (infoPlistManager.updateURLTypes()) {
                logger.out("registerProtocols: Info.plist updated");
            } else {
                logger.out("registerProtocols: Info.plist is up to date");
            }

            // touch the application bundle
            updateAppLastModificationDate();

        } catch (Exception e) {
            logger.out("registerProtocols: Failed to updateURLTypes in InfoPlistManager.", e);
            return;
        }

        try {
            infoPlistManager.store(false);
        } catch (IOException e) {
            logger.out("registerProtocols: Failed to load InfoPlistManager.", e);
            return;
        }
        logger.out("registerProtocols ok");
    }

    /**
     * For each protocol with a plug-in, the bundled zip is copied to a temp file and unzipped into
     * a fresh temp directory. The plug-in folder is then copied into the application root, and a
     * symlink to that copy is placed in the user's Internet Plug-Ins folder. Exceptions for one
     * protocol are logged and the loop continues; the temp zip is deleted in finally.
     */
    @Override
    public void registerBrowserPlugin() {
        final Logger logger = Logger.getInstance();
        for(PlatformProtocol protocol : PROTOCOLS_WITH_PLUGINS) {
            File tmp = null;
            try {
                InputStream zipStream = null;
                FileOutputStream outputStream = null;
                String pluginDirName = MacCommandUtils.getPluginDirectoryName(protocol);
                try {
                    zipStream = getClass().getResourceAsStream("/resources/browser/plugins/" + protocol.getPrefix() + "/" + BROWSER_PLUGIN_ZIP);
                    tmp = File.createTempFile(BROWSER_PLUGIN_ZIP, ".zip");
                    outputStream = new FileOutputStream(tmp);
                    IOUtils.copyStream(zipStream, outputStream);
                } finally {
                    IOUtils.close(zipStream);
                    IOUtils.close(outputStream);
                }
                Path unzipDir = Files.createTempDirectory(null);

                IOUtils.unzipFile(tmp, unzipDir.toFile());
                File appRoot = PlatformAppInfo.getApplicationRoot();
                File dest = new File(appRoot, pluginDirName);
                IOUtils.copyDirectory(new File(unzipDir.toFile(), pluginDirName), dest);

                String link = System.getProperty("user.home") + PLUGINS_PATH;
                // Removes an earlier entry of the same name so the new link can be made;
                // File.delete removes a symlink itself, not its target.
                new File(link + pluginDirName).delete();

                // Since link names a directory, ln creates the symlink inside it under dest's last
                // name, which is pluginDirName. A failed ln returns from the whole method, so
                // later protocols are not processed.
                if(!CommandUtils.executeProcess("ln", "-s", dest.getAbsolutePath(), link))
                    return;
                logger.out("registerBrowserPlugin: Ok for " + protocol.getPrefix());
            } catch (Throwable e) {
                // Suppress all exceptions, so registry process is not affected.
                logger.out("registerBrowserPlugin: Failed for " + protocol.getPrefix(), e);
            } finally {
                if (tmp != null) {
                    tmp.delete();
                }
            }
        }
    }

    @Override
    public void removeBrowserPlugin() {
        // Deletes only the per-user links; the plug-in copies in the application root stay.
        String link = System.getProperty("user.home") + PLUGINS_PATH;
        for(PlatformProtocol protocol : PROTOCOLS_WITH_PLUGINS)
            new File(link + MacCommandUtils.getPluginDirectoryName(protocol)).delete();
    }

    @Override
    public void registerRealTimeDataServer() {
        Logger.getInstance().out("registerRealTimeDataServer: we do not have RTD implementation for mac"); // we don't have RTD implementation for mac
    }

    @Override
    public void removeRealTimeDataServer() {
        Logger.getInstance().out("removeRealTimeDataServer: we do not have RTD implementation for mac"); // we don't have RTD implementation for mac
    }

    @Override
    public void removeProtocols() {
        // nothing to do on mac
    }

    @Override
    public File getApplicationFile() {
        return MacCommandUtils.getAppFile(PlatformAppInfo.getApplicationRoot());
    }

    @Override
    public File getExecutablePath() throws IOException {
        // Resolves to the stub inside the bundle, for example
        // <app>.app/Contents/MacOS/JavaApplicationStub.
        return new File(getApplicationFile(), JAVA_STUB_PATH);
    }

    @Override
    public Collection<String> getExecutableCommand(String... args) throws IOException {
        // For args {"-x", "y"} the list is open, -n, the bundle's canonical path, --args, -x, y;
        // with null or empty args, --args is left out.
        List<String> appArgs = new LinkedList<String>();
        appArgs.add(COMMAND_OPEN);
        appArgs.add(PARAM_NEW); // opens a new instance
        appArgs.add(getApplicationFile().getCanonicalPath());
        if (args != null && args.length > 0) {
            appArgs.add(PARAM_ARGS); // pass arguments to new instance
            Collections.addAll(appArgs, args);
        }

        return appArgs;
    }

    @Override
    public File getBundledJreRoot() {
        // The JRE is expected in the .install4j folder of the application root, as jre.bundle.
        return new File(PlatformAppInfo.getApplicationRoot(), ".install4j" + File.separator + MAC_JRE_FOLDER_NAME);
    }

    @Override
    public Path getBundledJreBinPath() {
        return getJreBinPath(getBundledJreRoot().toPath());
    }

    @Override
    public File getJavaExecutable(File jreRoot) {
        Path javaExecPath = getJreBinPath(jreRoot.toPath()).resolve(JAVA_EXECUTABLE);
        Logger.getInstance().out("getJavaExecutable: javaExecPath=" + javaExecPath);
        return javaExecPath.toFile();
    }

    @Override
    public String getJreFolderName() {
        return MAC_JRE_FOLDER_NAME;
    }

    private static Path getJreBinPath(Path jreRoot) {
        // prefer the old jre/bin layout if it exists
        Path oldJreBin = jreRoot.resolve(OLD_JRE_BIN_PATH);
        if(Files.exists(oldJreBin)) {
            return oldJreBin;
        }
        return jreRoot.resolve(JRE_BIN_PATH);
    }

    @Override
    public String escapePath(String path) {
        // Backslash-escapes each space for a shell; the replacement is the regex form of a literal
        // backslash, so "My App" becomes "My\ App".
        return path.replaceAll(" ", "\\\\ ");
    }

    @Override
    public void fixInstalledFilesIfNeeded() {
        // The bundle ID is fixed before the JVM version. Each routine loads and stores Info.plist
        // on its own, so a failure in one does not stop the other.
        fixBundleId();
        fixJreVersionInPlist();
    }

    // updates the JVM version stored in Info.plist
    public void fixJreVersionInPlist() {
        // Any exception is logged and dropped; store is reached only when load and fixJVMVersion
        // both succeed.
        try {
            InfoPlistManager manager = InfoPlistManager.getInstanceUsingAppRoot();
            manager.load();
            manager.fixJVMVersion();
            Logger.getInstance().out("fixJreVersionInPlist: updated " + manager.isChanged());
            manager.store(false);
        } catch (Exception e) {
            Logger.getInstance().out("fixJreVersionInPlist: exception " + e);
        }
    }

    /**
     * Finds all processes which could be a launcher process.
     *
     * @param executable executable to look for in the process list
     * @return list of all launcher processes
     */
    @Override
    public Collection<Integer> getProcessIdsOfExecutable(String executable) {
        // The raw ps lines and the executable are handed to UnixProcessOutputParser, whose result
        // is returned.
        final List<String> lines = CommandUtils.executeProcessAndReadOutput(COMMAND_PS, COMMAND_PS_AX,
                COMMAND_PS_O, COMMAND_PS_DETAILS);

        return new UnixProcessOutputParser(executable, lines).parse();
    }

    @Override
    public void killProcessById(int id) {
        // -9 sends SIGKILL, which the process cannot catch, and the call waits for kill to exit.
        CommandUtils.executeAndWaitProcess("kill", "-9", String.valueOf(id));
    }

    /**
     * Follows the same load, update, store order as registerProtocols, but on an InfoPlistManager
     * built with the no-argument constructor. The bundle is touched only when updateBundleId
     * reports a change.
     */
    public void fixBundleId() {
        Logger logger = Logger.getInstance();
        logger.out("fixBundleId start");
        InfoPlistManager infoPlistManager = new InfoPlistManager();

        try {
            infoPlistManager.load();
        } catch (IOException e) {
            logger.out("fixBundleId: Failed to load InfoPlistManager. fixBundleId canceled.", e);
            return;
        }

        try {
            if (infoPlistManager.updateBundleId()) {
                logger.out("fixBundleId: Info.plist updated");
                updateAppLastModificationDate();
            } else {
                logger.out("fixBundleId: Info.plist is up to date");
            }
        } catch (Exception e) {
            logger.out("fixBundleId: Failed to fixBundleId in InfoPlistManager.", e);
            return;
        }

        try {
            infoPlistManager.store(false);
        } catch (IOException e) {
            logger.out("fixBundleId: Failed to load InfoPlistManager.", e);
            return;
        }
        logger.out("fixBundleId ok");
    }

    /**
     * Sets the .app bundle's modification time to now. When the bundle is missing or not a
     * directory, it only logs that nothing was updated.
     */
    private static void updateAppLastModificationDate() throws Exception {
        Logger logger = Logger.getInstance();
        File app = MacCommandUtils.getAppFile(PlatformAppInfo.getApplicationRoot());

        if (app.exists() && app.isDirectory()) {
            // touch the application bundle
            app.setLastModified(System.currentTimeMillis());
            logger.out("updateAppLastModificationDate: app last modified time is updated");
        } else
            logger.out("updateAppLastModificationDate: app last modified time is NOT updated");
    }
}
