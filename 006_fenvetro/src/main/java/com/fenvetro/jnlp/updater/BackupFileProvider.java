package com.fenvetro.jnlp.updater;

import com.fenvetro.jnlp.utils.Logger;
import com.fenvetro.jnlp.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * One backup of the application's settings: the folder "backup/&lt;version&gt;" under the
 * application root, holding the files as they were before an update. Restoring copies them back
 * over the application root. Backups sort by date, oldest first.
 */
public class BackupFileProvider implements Comparable<BackupFileProvider> {
    public static final String BACKUP_FOLDER = "backup";

    private static final String RESTORED_MESSAGE = Utils.getString_u(
            "suit.updater.BackupFileProvider.RestoredMessage", "%d files restored from %s");
    private static final String NOTHING_TO_RESTORE_MESSAGE = Utils.getString_u(
            "suit.updater.BackupFileProvider.NothingToRestoreMessage", "No files to restore in %s");
    private static final String RESTORE_FAILED_MESSAGE = Utils.getString_u(
            "suit.updater.BackupFileProvider.RestoreFailedMessage", "Restore from %s failed: %s");

    private final String version;
    private final long lastModifiedDate;

    public BackupFileProvider(String version, long lastModifiedDate) {
        this.version = version;
        this.lastModifiedDate = lastModifiedDate;
    }

    /**
     * The backup's date in the given language, e.g. "Jan 31, 2020, 3:07 PM".
     */
    public String getVersionDate(Locale locale) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale).format(new Date(lastModifiedDate));
    }

    private File getBackupFolder(File rootDir) {
        return new File(new File(rootDir, BACKUP_FOLDER), version);
    }

    /**
     * Files of this backup, including those in sub-folders; none when the folder is missing.
     */
    public List<File> getBackupedFiles(File rootDir) {
        return listFiles(getBackupFolder(rootDir));
    }

    /**
     * Restores this backup into the application root.
     *
     * @return a message for the user about the outcome
     */
    public String restoreDefault(File rootDir) {
        return restore(getBackupFolder(rootDir), rootDir);
    }

    /**
     * Copies every file of the backup folder to the same relative place under the root, replacing
     * the files there.
     *
     * @return a message for the user about the outcome
     */
    public static String restore(File backupDir, File rootDir) {
        List<File> files = listFiles(backupDir);
        if (files.isEmpty()) {
            return String.format(NOTHING_TO_RESTORE_MESSAGE, backupDir);
        }
        Path source = backupDir.toPath();
        try {
            for (File file : files) {
                Path target = rootDir.toPath().resolve(source.relativize(file.toPath()).toString());
                Files.createDirectories(target.getParent());
                Files.copy(file.toPath(), target, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            Logger.getInstance().out("BackupFileProvider: restore from " + backupDir + " failed", e);
            return String.format(RESTORE_FAILED_MESSAGE, backupDir, e.getMessage());
        }
        Logger.getInstance().out("BackupFileProvider: " + files.size() + " files restored from " + backupDir);
        return String.format(RESTORED_MESSAGE, files.size(), backupDir);
    }

    private static List<File> listFiles(File folder) {
        if (!folder.isDirectory()) {
            return Collections.emptyList();
        }
        try (Stream<Path> paths = Files.walk(folder.toPath())) {
            return paths.filter(Files::isRegularFile).map(Path::toFile).collect(Collectors.toCollection(ArrayList::new));
        } catch (IOException e) {
            Logger.getInstance().out("BackupFileProvider: cannot list " + folder, e);
            return Collections.emptyList();
        }
    }

    @Override
    public int compareTo(BackupFileProvider other) {
        int byDate = Long.compare(lastModifiedDate, other.lastModifiedDate);
        return byDate != 0 ? byDate : version.compareTo(other.version);
    }

    @Override
    public String toString() {
        return "BackupFileProvider{version='" + version + "', lastModifiedDate=" + lastModifiedDate + '}';
    }
}
