/*
 * Gives each instance a fresh temporary data directory with no lock, registered as a halt hook so
 * it is deleted on exit. If the temporary directory cannot be created, the shared default data
 * directory is used instead, and then release() and delete() do nothing.
 */
package com.fenvetro.tos.ui.user.browser;

import com.fenvetro.jnlp.activeinstance.ActiveInstance;
import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.tos.util.IOUtils;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Represents an unlocked random (temporary) data directory.
 *
 * @see DataDirectory
 */
@NonNls
final class RandomDataDirectory extends DataDirectory {
    /**
     * This initializer runs createTempDirectory, which also assigns deleteTemporaryDirectory. That
     * field has no initializer of its own, so the value set here is not overwritten afterwards.
     */
    private final String path = createTempDirectory();
    private Runnable deleteTemporaryDirectory;

    @Override
    public @NotNull String getPath() {
        return path;
    }

    /**
     * Deletes the temporary directory.
     */
    @Override
    void release() {
        // absent when the default data directory is used instead of a temporary one
        if (deleteTemporaryDirectory != null) {
            deleteTemporaryDirectory.run();
        }
    }

    @Override
    void delete() {
        // Deleting is the same as releasing, so a fallback default directory is never removed
        // through this path.
        release();
    }

    @NotNull
    private String createTempDirectory() {
        try {
            Path path = IOUtils.createTempDirectory("temp");
            // The callback reads the field when it runs, so it removes the very runnable
            // registered as a halt hook just below.
            deleteTemporaryDirectory = IOUtils.deleteTempDirectoryOnShutdown(path.toFile(),
                    () -> Platform.removeHaltHook(deleteTemporaryDirectory));
            Platform.addHaltHook(deleteTemporaryDirectory);
            return path.toString();
        } catch (IOException ignore) {
            // When creation fails, deleteTemporaryDirectory stays null, so release() skips
            // deletion and leaves the shared directory in place.
            String defaultDataDir = ActiveInstance.getInstance().getSharedFolderPath() + getDefaultDataDirName();
            log.warn("Default data directory will be used: " + defaultDataDir);
            return defaultDataDir;
        }
    }
}
