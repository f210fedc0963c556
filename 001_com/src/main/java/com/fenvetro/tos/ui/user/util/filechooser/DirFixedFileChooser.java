/*
 * Wraps another TosFileChooser and passes every call through unchanged, except the open and save
 * dialogs. After either dialog closes, it works out the one directory shared by the returned files
 * and sets that as the initial directory for the next dialog on the same wrapped chooser. If there
 * is no result, or the files sit in different directories, it restores the directory that was
 * current before the dialog.
 */
package com.fenvetro.tos.ui.user.util.filechooser;

import com.fenvetro.tos.ui.user.util.FileExtensionFilter;

import java.io.File;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Remembers the directory of the chosen files as the initial directory for the next dialog.
 */
@NonNls
public class DirFixedFileChooser implements TosFileChooser {

    /**
     * The wrapped chooser that receives every delegated call; the constructor rejects null.
     */
    private final TosFileChooser fileChooser;

    private DirFixedFileChooser(@NotNull TosFileChooser fileChooser) {
        this.fileChooser = Objects.requireNonNull(fileChooser, "fileChooser");
    }

    /**
     * Wraps the chooser from TosFileChooser.create(); the private constructor leaves this as the
     * only way to build one.
     */
    @NotNull
    public static TosFileChooser create() {
        return new DirFixedFileChooser(TosFileChooser.create());
    }

    @Override
    @Nullable
    public File getLastDirectory() {
        return fileChooser.getLastDirectory();
    }

    @Override
    public void setInitialDirectory(@Nullable File file) {
        fileChooser.setInitialDirectory(file);
    }

    @Override
    @Nullable
    public List<File> showOpenDialog() {
        // Read before the dialog opens so this value can be put back when the result gives no
        // single common directory.
        File dir = getLastDirectory();
        List<File> res = fileChooser.showOpenDialog();
        // Runs on every close, including a cancelled dialog with a null result, which reapplies
        // the earlier directory.
        setInitialDirectory(getDirectory(res, dir));
        return res;
    }

    @Override
    public void setMultiSelectionEnabled(boolean multiSelectionEnabled) {
        fileChooser.setMultiSelectionEnabled(multiSelectionEnabled);
    }

    @Override
    public void clearFilters() {
        fileChooser.clearFilters();
    }

    @Override
    public void setAcceptAllFileFilterUsed(boolean used) {
        fileChooser.setAcceptAllFileFilterUsed(used);
    }


    @Override
    public void setFileSelectionMode(@NotNull FileChooserSelectionMode mode) {
        fileChooser.setFileSelectionMode(mode);
    }

    @Override
    @Nullable
    public List<File> showSaveDialog() {
        // Same pattern as showOpenDialog: keep the earlier directory, show the dialog, then set
        // the common directory or the earlier one.
        File dir = getLastDirectory();
        List<File> res = fileChooser.showSaveDialog();
        setInitialDirectory(getDirectory(res, dir));
        return res;
    }

    @Override
    public void setInitialFile(@NotNull String initialName) {
        fileChooser.setInitialFile(initialName);
    }

    @Override
    public void addExtensionFilter(@NotNull FileExtensionFilter filter) {
        fileChooser.addExtensionFilter(filter);
    }

    @Override
    public void setFileFilter(@Nullable FileExtensionFilter filter) {
        fileChooser.setFileFilter(filter);
    }

    @Override
    @Nullable
    public FileExtensionFilter getSelectedFileFilter() {
        return fileChooser.getSelectedFileFilter();
    }

    @Override
    public void prepareFilters() {
        fileChooser.prepareFilters();
    }

    @Override
    public void setTitle(@Nullable String title) {
        fileChooser.setTitle(title);
    }

    // Common directory of all files, or defaultDir if there are none or they differ
    private static File getDirectory(List<File> files, File defaultDir) {
        // A null or empty result keeps the previous directory.
        if (files == null || files.isEmpty())
            return defaultDir;
        // The first file's directory is the reference; for example, /a/x.txt and /a/y.txt both
        // give /a and /a is returned, while /a/x.txt and /b/y.txt differ and defaultDir is
        // returned.
        File directory = getDirectory(files.get(0));
        for (File file : files) {
            File current = getDirectory(file);
            // Returns at the first mismatch, so one file in another directory is enough to keep
            // defaultDir.
            if (!current.equals(directory))
                return defaultDir;
        }
        return directory;
    }

    private static File getDirectory(File file) {
        // A selected directory counts as its own directory; any other path maps to its parent.
        if (!file.isDirectory())
            return file.getParentFile();
        return file;
    }
}
