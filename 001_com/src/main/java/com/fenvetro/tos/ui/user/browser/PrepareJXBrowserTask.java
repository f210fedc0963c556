/*
 * Prepares the on-disk environment for the browser engine. It decides whether dumps are kept,
 * creates version-specific bin and tmp directories and passes their paths to the engine and to a
 * system property, then removes leftovers from older layouts and versions. On Windows it also
 * starts a background thread that deletes old .dmp files, and it patches logging properties when
 * the vmoptions file can be read. Apart from that thread, all the work runs on the caller's thread
 * inside start().
 */
package com.fenvetro.tos.ui.user.browser;

import com.fenvetro.jnlp.settings.VmOptionsManager;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.util.IOUtils;
import com.sun.jna.Platform;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;

import org.jetbrains.annotations.NonNls;

@NonNls
public final class PrepareJXBrowserTask {

    private static final Logging log = Logging.getLogging(PrepareJXBrowserTask.class);

    private final File workingDirectory;

    private PrepareJXBrowserTask(File workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    /**
     * Starts the task.
     */
    public static void start() {
        new PrepareJXBrowserTask(JXBrowserConstants.WORKING_DIRECTORY).run();
    }

    private void run() {
        // Boolean.getBoolean is true only when the system property exists and equals "true",
        // ignoring case.
        boolean qaMode = Boolean.getBoolean("tos.jxbrowser.qa.mode");
        changeDumpsSettings(qaMode);

        // The version folder sits under workingDirectory/jxbrowser; tryRemoveOldVersions later
        // deletes every sibling whose name differs from this version string.
        File currentVersionDirectory = new File(getJXBrowserDirectory(), JXBrowserConstants.getPlatformDependentVersion());

        File binDirectory = new File(currentVersionDirectory, "bin");
        // ensureDirectoryExists only logs a failure, so the engine still receives this path even
        // if the directory could not be created.
        ensureDirectoryExists(binDirectory);
        JXBrowserEngine.setChromiumDir(binDirectory.getAbsolutePath());
        log.info("JXBrowser bin directory: " + binDirectory.getAbsolutePath());

        File tmpDirectory = new File(currentVersionDirectory, "tmp");
        ensureDirectoryExists(tmpDirectory);
        System.setProperty("jxbrowser.tmp.dir", tmpDirectory.getAbsolutePath());
        log.info("JXBrowser tmp directory: " + tmpDirectory.getAbsolutePath());

        // Cleanup runs after the current directories exist, and the name comparison keeps the
        // current version folder out of the removal.
        tryRemoveOldVersions();
        tryRemoveObsoleteDirectory();
        tryRemoveObsoleteTempDirectory();
        tryRemoveObsoleteVersionFile();
        tryRemoveObsoleteVersionFile2();
        tryRemoveOldDumpFiles();

        // A failure to load the options is logged and only skips the logging patch that follows;
        // the rest of startup is unaffected.
        VmOptionsManager vmo = null;
        try {
            vmo = VmOptionsManager.getInstanceUsingAppRoot();
        } catch (Exception e) {
            log.warn("Exception occurred while readingvmoptions file", e);
        }

        if (vmo != null) {
            new JXBrowserLoggingPropertiesPatcher(qaMode, vmo).patchIfNeeded();
        }
    }

    /* dumps are disabled unless in QA mode or a dump directory is explicitly defined */
    private void changeDumpsSettings(boolean qaMode) {
        // Each dump property is set to an empty string only when QA mode is off and it is unset. A
        // value that is already set is kept, and in QA mode an unset property is left unset and
        // logged as null.
        String dumpDirectory = System.getProperty("jxbrowser.dmp.dir");
        if (!qaMode && dumpDirectory == null) {
            System.setProperty("jxbrowser.dmp.dir", "");
            log.info("JXBrowser dumps disabled");
        } else {
            log.info("JXBrowser dump directory: " + dumpDirectory);
        }
        String crashDumpDirectory = System.getProperty("jxbrowser.crash.dump.dir");
        if (!qaMode && crashDumpDirectory == null) {
            System.setProperty("jxbrowser.crash.dump.dir", "");
            log.info("JXBrowser crash dumps disabled");
        } else {
            log.info("JXBrowser crash dump directory: " + crashDumpDirectory);
        }
    }

    private File getJXBrowserDirectory() {
        return new File(workingDirectory, "jxbrowser");
    }

    private void tryRemoveOldVersions() {
        String currentVersion = JXBrowserConstants.getPlatformDependentVersion();
        // listFiles returns null when the jxbrowser directory is missing or cannot be listed, and
        // then there is nothing to remove.
        File[] files = getJXBrowserDirectory().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!currentVersion.equals(file.getName())) {
                // Plain files with other names are also passed here, but tryRemoveDirectory skips
                // anything that is not a directory.
                tryRemoveDirectory(file);
            }
        }
    }

    private void tryRemoveObsoleteDirectory() {
        tryRemoveDirectory(new File(workingDirectory, ".jxbrowser"));
    }

    private void tryRemoveObsoleteTempDirectory() {
        tryRemoveDirectory(new File(workingDirectory, ".jxbrowsertemp"));
    }

    private void tryRemoveObsoleteVersionFile() {
        tryRemoveFile(new File(workingDirectory, "jxbrowser.v10"));
    }

    private void tryRemoveObsoleteVersionFile2() {
        tryRemoveFile(new File(workingDirectory, "jxbrowser.v1"));
    }

    private static void tryRemoveOldDumpFiles() {
        // Runs only on Windows. An invalid path from Paths.get is a RuntimeException, so it is
        // caught and logged here instead of breaking startup.
        if (Platform.isWindows()) {
            String localAppDataDir = System.getenv("LOCALAPPDATA");
            try {
                Path jxbrowserDataDir = Paths.get(localAppDataDir, "jxbrowser");
                if (Files.exists(jxbrowserDataDir)) {
                    // The scan and deletion run on a separate thread, so start() returns without
                    // waiting for them.
                    Thread thread = new Thread(() -> runRemovingOldDumpFiles(jxbrowserDataDir),
                        "JxBrowserDumpFileRemover");
                    thread.start();
                }
            } catch (RuntimeException e) {
                log.warn("Failed to delete JXBrowser dump files in LOCALAPPDATA directory: \"" +
                    localAppDataDir + "\"", e);
            }
        }
    }

    private static void runRemovingOldDumpFiles(Path jxbrowserDataDir) {
        // Only entries matching the "*.dmp" glob are visited, and the stream is closed by
        // try-with-resources.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(jxbrowserDataDir, "*.dmp")) {
            for (Path file : files) {
                BasicFileAttributes attributes = Files
                    .readAttributes(file, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
                // Links are not followed. A regular file is deleted when its creation time is at
                // or before DUMP_FILE_TIME_UPPER_LIMIT, meaning compareTo returns zero or more.
                if (attributes.isRegularFile() && JXBrowserConstants.DUMP_FILE_TIME_UPPER_LIMIT
                    .compareTo(attributes.creationTime()) >= 0) {
                    if (IOUtils.deleteIfExists(file)) {
                        log.info("Dump file deleted: \"" + file.toAbsolutePath() + "\"");
                    }

                }
            }
        } catch (Throwable e) {
            log.warn("Failed to delete dump files in the directory " +
                "\"" + jxbrowserDataDir + "\"", e);
        }
    }

    /**
     * Attempts to ensure the specified directory exists.
     *
     * @param dir directory
     */
    private void ensureDirectoryExists(File dir) {
        // An existing directory returns early, so nothing is logged when the directory is already
        // there.
        if (dir.isDirectory()) {
            // Already exists.
            return;
        }
        try {
            com.fenvetro.jnlp.utils.IOUtils.ensureDirectoryExists(dir);
            log.info("Created directory " + dir.getAbsolutePath());
        } catch (IOException e) {
            // The error is logged and not rethrown, so the caller carries on with a directory that
            // may be missing.
            log.error("Failed to create directory " + dir.getAbsolutePath(), e);
        }
    }

    /**
     * Attempts to remove specified file.
     *
     * @param file file being removed
     */
    private void tryRemoveFile(File file) {
        // Missing paths and directories are skipped silently; only a regular file is deleted.
        if (!file.isFile()) {
            return;
        }
        boolean success = file.delete();
        if (success) {
            log.info("Deleted file " + file.getAbsolutePath());
        } else {
            log.warn("Failed to delete file " + file.getAbsolutePath());
        }
    }

    /**
     * Tries to recursively remove specified directory (if it exists).
     *
     * @param dir directory being removed
     */
    private void tryRemoveDirectory(File dir) {
        if (!dir.isDirectory()) {
            return;
        }
        // The directory is removed recursively; the boolean result decides whether success or
        // failure is logged.
        boolean success = com.fenvetro.jnlp.utils.IOUtils.deleteDirectory(dir);
        if (success) {
            log.info("Deleted directory " + dir.getAbsolutePath());
        } else {
            log.warn("Failed to delete directory " + dir.getAbsolutePath());
        }
    }
}
