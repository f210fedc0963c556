package com.fenvetro.tos.macfilechooser;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The native file dialog of macOS, reached through the JDK's AWT file dialog (which is the
 * system's open and save panel there): it opens or saves files, or picks a folder.
 */
public class MacFileChooser {
    private static final String DIRECTORIES_PROPERTY = "apple.awt.fileDialogForDirectories";

    private final String title;
    private final File initialDirectory;
    private final String initialFile;
    private final List<ExtensionFilter> filters;
    private final ExtensionFilter initialFilter;
    private final boolean multiSelection;
    private final boolean save;
    private final boolean directories;

    /**
     * @param title the dialog's title; may be null
     * @param initialDirectory the folder shown first; may be null
     * @param initialFile the name of the file selected first; may be null
     * @param filters the kinds of files offered
     * @param initialFilter the kind offered first; null offers every file
     * @param multiSelection whether several files may be chosen
     * @param save whether the dialog saves rather than opens
     * @param directories whether the dialog picks a folder
     */
    public MacFileChooser(String title, File initialDirectory, String initialFile, List<ExtensionFilter> filters,
        ExtensionFilter initialFilter, boolean multiSelection, boolean save, boolean directories)
    {
        this.title = title;
        this.initialDirectory = initialDirectory;
        this.initialFile = initialFile;
        this.filters = filters;
        this.initialFilter = initialFilter;
        this.multiSelection = multiSelection;
        this.save = save;
        this.directories = directories;
    }

    /**
     * Shows the dialog and waits until it is closed; a cancelled dialog gives no files.
     */
    public Result showDialog() {
        FileDialog dialog = new FileDialog((Frame) null, title, save ? FileDialog.SAVE : FileDialog.LOAD);
        if (initialDirectory != null) {
            dialog.setDirectory(initialDirectory.getPath());
        }
        if (initialFile != null) {
            dialog.setFile(initialFile);
        }
        dialog.setMultipleMode(multiSelection && !save);
        if (initialFilter != null && !directories) {
            dialog.setFilenameFilter((dir, name) -> new File(dir, name).isDirectory() || initialFilter.accepts(name));
        }
        String oldDirectories = System.getProperty(DIRECTORIES_PROPERTY);
        System.setProperty(DIRECTORIES_PROPERTY, String.valueOf(directories));
        try {
            dialog.setVisible(true);
        } finally {
            if (oldDirectories == null) {
                System.clearProperty(DIRECTORIES_PROPERTY);
            } else {
                System.setProperty(DIRECTORIES_PROPERTY, oldDirectories);
            }
            dialog.dispose();
        }
        List<File> files = dialog.getFile() == null ? Collections.emptyList() : Arrays.asList(dialog.getFiles());
        return new Result(files, selectedFilter(files));
    }

    /**
     * The kind of the first file chosen, or else the kind offered first.
     */
    private ExtensionFilter selectedFilter(List<File> files) {
        if (!files.isEmpty() && (initialFilter == null || !initialFilter.accepts(files.get(0).getName()))) {
            for (ExtensionFilter filter : filters) {
                if (filter.accepts(files.get(0).getName())) {
                    return filter;
                }
            }
        }
        return initialFilter;
    }

    /**
     * A kind of files offered by the dialog: a description and the file name extensions, without
     * the dot.
     */
    public static class ExtensionFilter {
        private final String description;
        private final List<String> extensions;

        public ExtensionFilter(String description, Collection<String> extensions) {
            this.description = description;
            this.extensions = new ArrayList<String>(extensions);
        }

        boolean accepts(String fileName) {
            String lower = fileName.toLowerCase(Locale.ROOT);
            for (String extension : extensions) {
                if (lower.endsWith("." + extension.toLowerCase(Locale.ROOT))) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ExtensionFilter)) {
                return false;
            }
            ExtensionFilter that = (ExtensionFilter) o;
            return Objects.equals(description, that.description) && extensions.equals(that.extensions);
        }

        @Override
        public int hashCode() {
            return Objects.hash(description, extensions);
        }
    }

    /**
     * What the user chose.
     */
    public static class Result {
        private final List<File> selectedFiles;
        private final ExtensionFilter selectedFileFilter;

        Result(List<File> selectedFiles, ExtensionFilter selectedFileFilter) {
            this.selectedFiles = selectedFiles;
            this.selectedFileFilter = selectedFileFilter;
        }

        /**
         * The files or folder chosen; empty when the dialog was cancelled.
         */
        public List<File> getSelectedFiles() {
            return selectedFiles;
        }

        /**
         * The kind of files the choice was made with.
         */
        public ExtensionFilter getSelectedFileFilter() {
            return selectedFileFilter;
        }
    }
}
