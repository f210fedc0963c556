/*
 * Implements TosFileChooser on Swing with two JFileChooser instances: one limited to files, which
 * also holds every extension filter and shows save dialogs, and one limited to directories. The
 * mode set by setFileSelectionMode picks which instance the directory, initial-file and open calls
 * act on, so it must be set before those calls; until then mode is null and the file chooser is
 * used. Filters are converted between FileExtensionFilter and the JDK FileNameExtensionFilter in
 * both directions. The inner FileChooser adds extension completion and overwrite confirmation to
 * save dialogs.
 */
package com.fenvetro.tos.ui.user.util.filechooser.swing;

import com.fenvetro.tos.ui.dialog.DialogBuilder;
import com.fenvetro.tos.ui.user.util.FileExtensionFilter;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserManager;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserSelectionMode;
import com.fenvetro.tos.ui.user.util.filechooser.TosFileChooser;
import com.fenvetro.tos.ui.user.util.filechooser.TosFileChooserUtil;
import com.fenvetro.tos.ui.user.util.pictures.PredefinedFileFilters;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.Component;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TosFileChooserSwing implements TosFileChooser {

    private final JFileChooser fileChooser = new FileChooser();
    private final JFileChooser directoryChooser = new JFileChooser();
    /**
     * Holds the result of the last open or save dialog; null after a cancel.
     */
    private List<File> files;
    private boolean multiSelectionEnabled;
    private FileChooserSelectionMode mode;

    public TosFileChooserSwing() {
        directoryChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    }

    @NotNull
    public static TosFileChooser create() {
        return new TosFileChooserSwing();
    }

    @Override
    @Nullable
    public File getLastDirectory() {
        return mode == FileChooserSelectionMode.DIRECTORY ? directoryChooser.getCurrentDirectory()
            : fileChooser.getCurrentDirectory();
    }

    @Override
    public void setInitialDirectory(@Nullable File file) {
        if (mode == FileChooserSelectionMode.DIRECTORY) {
            directoryChooser.setCurrentDirectory(file);
        } else {
            fileChooser.setCurrentDirectory(file);
        }
    }

    @Override
    @Nullable
    public List<File> showOpenDialog() {
        if (mode == FileChooserSelectionMode.DIRECTORY) {
            files = showOpenDialog(directoryChooser, multiSelectionEnabled);
        } else {
            files = showOpenDialog(fileChooser, multiSelectionEnabled);
        }
        // Both dialogs hand back a read-only view of the result list.
        return files == null ? null : Collections.unmodifiableList(files);
    }

    @Nullable
    private static List<File> showOpenDialog(JFileChooser fileChooser, boolean multiSelectionEnabled) {
        fileChooser.setMultiSelectionEnabled(multiSelectionEnabled);
        if (fileChooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        if (multiSelectionEnabled) {
            return Arrays.asList(fileChooser.getSelectedFiles());
        } else {
            return Collections.singletonList(fileChooser.getSelectedFile());
        }
    }

    @Override
    public void setMultiSelectionEnabled(boolean multiSelectionEnabled) {
        this.multiSelectionEnabled = multiSelectionEnabled;
    }

    @Override
    public void clearFilters() {
        fileChooser.resetChoosableFileFilters();
    }

    @Override
    public void setAcceptAllFileFilterUsed(boolean used) {
        fileChooser.setAcceptAllFileFilterUsed(used);
    }

    @Override
    public void setFileSelectionMode(@NotNull FileChooserSelectionMode mode) {
        this.mode = mode;
    }

    @Override
    @Nullable
    public List<File> showSaveDialog() {
        // Save always uses the file chooser and returns at most one file, whatever the mode or
        // multi-selection setting; the selected file already carries any extension the inner
        // FileChooser appends.
        if (fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
            files = Collections.singletonList(fileChooser.getSelectedFile());
        } else {
            files = null;
        }
        return files == null ? null : Collections.unmodifiableList(files);
    }

    @Override
    public void setInitialFile(@NotNull String initialName) {
        // In directory mode the name becomes the starting directory instead of a preselected file.
        if (mode == FileChooserSelectionMode.DIRECTORY) {
            directoryChooser.setCurrentDirectory(new File(initialName));
        } else {
            fileChooser.setSelectedFile(new File(initialName));
        }
    }

    @Override
    public void addExtensionFilter(@NotNull FileExtensionFilter filter) {
        FileNameExtensionFilter extFilter = convert(filter);
        // Filters match by description and by extension arrays compared element by element, so the
        // same extensions in another order or case count as a different filter and are added
        // again.
        for (FileFilter fileFilter : fileChooser.getChoosableFileFilters()) {
            if (areEqual(extFilter, fileFilter)) return;
        }
        fileChooser.addChoosableFileFilter(extFilter);
    }

    @Override
    public void setFileFilter(@Nullable FileExtensionFilter filter) {
        if (filter == null) {
            fileChooser.setFileFilter(null);
            return;
        }

        FileNameExtensionFilter extFilter = convert(filter);
        // An equal filter that is already registered is selected by its own instance, so the
        // existing entry is shown; otherwise the newly converted filter is set.
        for (FileFilter fileFilter : fileChooser.getChoosableFileFilters()) {
            if (areEqual(extFilter, fileFilter)) {
                fileChooser.setFileFilter(fileFilter);
                return;
            }
        }
        fileChooser.setFileFilter(extFilter);
    }

    @Override
    @Nullable
    public FileExtensionFilter getSelectedFileFilter() {
        FileFilter fileFilter = fileChooser.getFileFilter();
        // Filters that are not FileNameExtensionFilter, such as the accept-all filter, come back
        // as PredefinedFileFilters.ALL_FILES.
        return fileFilter == null ? null : convert(fileFilter);
    }

    @Override
    public void prepareFilters() {
        // When no filter is selected, the first choosable one is selected; with no choosable
        // filters nothing changes.
        FileFilter filter = fileChooser.getFileFilter();
        if (filter == null) {
            FileFilter[] filters = fileChooser.getChoosableFileFilters();
            if (filters.length > 0) {
                fileChooser.setFileFilter(filters[0]);
            }
        }
    }

    @Override
    public void setTitle(@Nullable String title) {
        fileChooser.setDialogTitle(title);
        directoryChooser.setDialogTitle(title);
    }

    @NotNull
    private static FileExtensionFilter convert(@NotNull FileFilter filter) {
        if (filter instanceof FileNameExtensionFilter) {
            return convertExt((FileNameExtensionFilter) filter);
        }
        return PredefinedFileFilters.ALL_FILES;
    }

    @NotNull
    private static FileExtensionFilter convertExt(@NotNull FileNameExtensionFilter filter) {
        String[] extensions = filter.getExtensions();
        // Adds the "*." prefix to each extension, e.g. {"png", "jpg"} becomes {"*.png", "*.jpg"}.
        for (int i = 0; i < extensions.length; i++) {
            extensions[i] = "*." + extensions[i];
        }
        return new FileExtensionFilter(filter.getDescription(), extensions);
    }

    @NotNull
    private static FileNameExtensionFilter convert(@NotNull FileExtensionFilter filter) {
        List<String> extensionsList = filter.getExtensions();
        // Each extension is stripped with dropExtensionPrefix; FileNameExtensionFilter throws
        // IllegalArgumentException if the resulting array is empty or holds a null or empty entry.
        String[] extensions = new String[extensionsList.size()];
        for (int i = 0; i < extensions.length; i++) {
            String extension = extensionsList.get(i);
            extensions[i] = TosFileChooserUtil.dropExtensionPrefix(extension);
        }
        return new FileNameExtensionFilter(filter.getDescription(), extensions);
    }

    private static boolean areEqual(@NotNull FileNameExtensionFilter extFilter, @NotNull FileFilter filter) {
        if (!(filter instanceof FileNameExtensionFilter)) return false;
        FileNameExtensionFilter fileFilter = (FileNameExtensionFilter) filter;
        return Objects.equals(extFilter.getDescription(), fileFilter.getDescription())
            && Arrays.equals(extFilter.getExtensions(), fileFilter.getExtensions());
    }

    /**
     * Files-only chooser that, in save dialogs, completes the selected name with the current
     * filter's extension and asks before replacing an existing file.
     */
    private static final class FileChooser extends JFileChooser {

        private static final Object[] OVERWRITE_OPTIONS = {Buttons.YES, Buttons.NO};

        public FileChooser() {
            setFileSelectionMode(FILES_ONLY);
        }

        @Override
        public File getSelectedFile() {
            File file = super.getSelectedFile();
            return getFileWithExtension(file);
        }

        @Override
        public void approveSelection() {
            File file = getFileToOverwrite();
            // Without confirmation super.approveSelection is skipped, so the dialog stays open for
            // another name.
            if (file == null || confirmOverride(this, file) == JOptionPane.YES_OPTION) {
                super.approveSelection();
            }
        }

        /**
         * @return null if no override confirmation required
         */
        @Nullable
        private File getFileToOverwrite() {
            if (getDialogType() != SAVE_DIALOG) return null;
            // This calls the overridden getSelectedFile, so the existence check applies to the
            // name after extension completion, the same file the dialog would return.
            File file = getSelectedFile();
            return file.exists() ? file : null;
        }

        private static int confirmOverride(@NotNull Component parent, @NotNull File file) {
            String message = String.format(FileChooserManager.OVERWRITE_FILE_MESSAGE_PATTERN, file.getName());
            JOptionPane pane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION,
                null, OVERWRITE_OPTIONS, Buttons.NO);
            JDialog dialog = pane.createDialog(parent, DialogBuilder.DialogType.CONFIRM.getDefaultTitle());
            dialog.setVisible(true);
            // No is the preselected button, and any answer other than the Yes button, including
            // closing the dialog, counts as NO_OPTION.
            return Buttons.YES.equals(pane.getValue()) ? JOptionPane.YES_OPTION : JOptionPane.NO_OPTION;
        }

        private File getFileWithExtension(File file) {
            // Open dialogs and an absent selection pass through unchanged; only save dialogs get
            // the current filter's extension applied through appendExtension.
            if (file == null || getDialogType() != SAVE_DIALOG) {
                return file;
            }
            return TosFileChooserUtil.appendExtension(file, getFileFilter());
        }
    }
}
