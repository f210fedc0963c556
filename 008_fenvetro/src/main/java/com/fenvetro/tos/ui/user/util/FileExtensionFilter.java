package com.fenvetro.tos.ui.user.util;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that accepts directories and the files matching one of its patterns, each
 * such as "*.csv" ("*.*" matches every file). Filters with equal descriptions and patterns are
 * equal.
 */
public class FileExtensionFilter extends FileFilter {
    private final String description;
    private final List<String> extensions;

    public FileExtensionFilter(String description, String... extensions) {
        this.description = description;
        this.extensions = Collections.unmodifiableList(Arrays.asList(extensions.clone()));
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Returns the description followed by the patterns, as native file dialogs show a filter, for
     * example "CSV files (*.csv)".
     */
    public String getFullDescription() {
        return description + " (" + String.join(", ", extensions) + ")";
    }

    /**
     * Returns the patterns, such as "*.csv", in the order given.
     */
    public List<String> getExtensions() {
        return extensions;
    }

    /**
     * Accepts directories and the files whose names match a pattern, ignoring case.
     */
    @Override
    public boolean accept(File file) {
        if (file.isDirectory())
            return true;
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            String suffix = extension.toLowerCase(Locale.ROOT);
            if (suffix.equals("*.*") || suffix.equals("*"))
                return true;
            if (suffix.startsWith("*"))
                suffix = suffix.substring(1);
            if (name.endsWith(suffix))
                return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof FileExtensionFilter))
            return false;
        FileExtensionFilter that = (FileExtensionFilter) o;
        return description.equals(that.description) && extensions.equals(that.extensions);
    }

    @Override
    public int hashCode() {
        return description.hashCode() * 31 + extensions.hashCode();
    }

    @Override
    public String toString() {
        return description + " " + extensions;
    }
}
