/*
 * Stores settings as one file per key under a root directory and creates the directory on the
 * first save. Failures are logged, not thrown.
 */
package com.fenvetro.tos.ui.user.bookmap.config;

import com.fenvetro.logging.Logging;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import velox.embedded.SettingsStorage;

@NonNls
class BookMapSettingsStorage implements SettingsStorage {

    private static final Logging log = Logging.getLogging(BookMapSettingsStorage.class);

    private final Path rootPath;

    BookMapSettingsStorage(@NotNull Path rootPath) {
        this.rootPath = rootPath;
    }

    @Override
    public void saveSettings(String key, byte[] data) {
        try {
            log.info("Save settings to " + rootPath);
            if (!Files.exists(rootPath)) {
                Files.createDirectories(rootPath);
            }
            // The key is used directly as a file name relative to rootPath, and an existing file
            // is overwritten.
            Files.write(rootPath.resolve(key), data);
        } catch (IOException e) {
            log.error("Failed to write data", e);
        }
    }

    @Override
    public byte[] loadSettings(String key) {
        try {
            log.info("Load settings from " + rootPath);
            return Files.readAllBytes(rootPath.resolve(key));
        } catch (NoSuchFileException ignore) {
            return null;
        } catch (IOException e) {
            log.error("Failed to read data", e);
            return null;
        }
    }
}
