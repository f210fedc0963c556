/*
 * Claims a numbered browser data directory under the active instance's shared folder by holding an
 * OS file lock on a ".keep" file inside it, so a second process trying the same index finds it
 * busy. The constructor creates the directory and tries the lock. create() discards an instance
 * that did not get the lock and otherwise registers release() as a shutdown and halt hook.
 * release() frees the lock, closes the file, removes the marker and unregisters the hooks;
 * delete() does the same and then removes the whole tree.
 */
package com.fenvetro.tos.ui.user.browser;

import com.fenvetro.jnlp.activeinstance.ActiveInstance;
import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.tos.util.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a locked data directory.
 *
 * @see DataDirectory
 */
@NonNls
final class LockedDataDirectory extends DataDirectory {
    private final String directoryName;
    private final Path lockPath;
    private final RandomAccessFile randomAccessFile;
    private final FileChannel fileChannel;
    /**
     * Null when another holder already owns the lock; in that case no hook is created either.
     */
    private final @Nullable FileLock fileLock;
    private final @Nullable Thread shutdownHook;

    private LockedDataDirectory(int index) throws IOException {
        String dataDir = getDataDirName(index);
        directoryName = ActiveInstance.getInstance().getSharedFolderPath() + dataDir;
        Path directoryPath = Paths.get(directoryName);
        Files.createDirectories(directoryPath);

        lockPath = directoryPath.resolve(dataDir + ".keep");
        randomAccessFile = new RandomAccessFile(lockPath.toFile(), "rw");
        fileChannel = randomAccessFile.getChannel();
        // tryLock returns null at once, without waiting, when another process holds the lock; a
        // lock already held inside this JVM makes it throw instead, and create() turns that into a
        // null result.
        fileLock = fileChannel.tryLock();
        if (fileLock == null) {
            log.warn("Data directory " + directoryName + " is busy");
            shutdownHook = null;
        } else {
            String threadName = DataDirectory.class.getSimpleName() + "-" + index;
            shutdownHook = new Thread(this::release, threadName);
        }
    }

    static @Nullable LockedDataDirectory create(int index) {
        try {
            LockedDataDirectory directory = new LockedDataDirectory(index);
            // A busy instance is released at once so its open file handle does not linger, and the
            // caller gets null.
            if (directory.fileLock == null) {
                directory.release();
                return null;
            }
            //noinspection ConstantConditions
            if (directory.shutdownHook != null) {
                Platform.addShutdownHook(directory.shutdownHook);
                Platform.addHaltHook(directory.shutdownHook);
            }
            return directory;
        } catch (Throwable t) {
            log.warn("Data directory " + index + " cannot be locked: " + t);
            return null;
        }
    }

    @Override
    public @NotNull String getPath() {
        return directoryName;
    }

    @Override
    public void release() {
        try {
            // A busy instance skips unlocking and deleting the marker, since that file belongs to
            // the process that holds the lock.
            boolean locked = fileLock != null;
            if (locked) {
                fileLock.release();
            }
            fileChannel.close();
            randomAccessFile.close();
            if (locked) {
                // The marker is deleted only after its channel and file have been closed.
                Files.delete(lockPath);
            }
            if (shutdownHook != null) {
                Platform.removeShutdownHook(shutdownHook);
                Platform.removeHaltHook(shutdownHook);
            }
        } catch (IOException e) {
            log.warn("Data directory cannot be unlocked: " + e);
        }
    }

    @Override
    public void delete() {
        // Releasing first drops the lock and the open handle before the tree, marker included, is
        // removed.
        release();
        log.info("Deleting directory " + directoryName);
        IOUtils.deleteDirectory(new File(directoryName), true);
    }
}
