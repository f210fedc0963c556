/*
 * Writes an XML-like listing of a directory tree to a stream. Each file or folder gets one entity
 * element with its type, absolute path, creation, modification and access times, and, for regular
 * files, its size. Elements are nested by depth, two spaces per level. readFiles starts a
 * recursive walk in which addFileInfo writes an element's attributes and traverseFiles closes it
 * or nests children, and both share filesCount to cap the listing at MAX_FILES entries.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.logging.Logging;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Can read directory contents recursively and write files in structured format.
 */
public class DirectoryLurker {
    private static final Logging log = Logging.getLogging(DirectoryLurker.class);
    /**
     * Times are written as day.month.year with 24-hour clock time.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    private static final int MAX_FILES = 10000;
    /**
     * Shared by the whole walk; it is increased on every addFileInfo call, including calls made
     * after the cap is reached.
     */
    private int filesCount;

    public void readFiles(File folder, OutputStream out) {
        // Closing the PrintWriter at the end of this block flushes it and also closes the stream
        // that was passed in.
        try (PrintWriter outWriter = new PrintWriter(out)) {
            traverseFiles(outWriter, folder, 0);
            // Once 10000 entries have been counted, the walk stops and this note tells the reader
            // the listing is cut short.
            if (filesCount >= MAX_FILES) {
                outWriter.write(
                    "Maximum files count of " + MAX_FILES + " was reached, list incomplete\n");
            }
        }
    }

    private void traverseFiles(PrintWriter out, File file, int depth) {
        // Checking the cap before writing anything stops the recursion early, so no new subtree is
        // started after the limit.
        if (filesCount >= MAX_FILES) {
            return;
        }
        addFileInfo(out, file, depth);
        File[] files = file.listFiles();
        // listFiles returns null for a non-directory or on an I/O error, so only readable,
        // non-empty directories are opened with ">"; everything else is self-closed with "/>".
        if (file.isDirectory() && files != null && files.length > 0) {
            out.write(">\n");
            for (File f : files) {
                traverseFiles(out, f, depth + 1);
            }
            // The closing tag is indented to the same depth as its opening element.
            indent(out, depth);
            out.write("</entity>\n");
        } else {
            out.write("/>\n");
        }
    }

    private void addFileInfo(PrintWriter out, File f, int depth) {
        // Post-increment compares the old value, so the counter still grows on calls that write
        // nothing.
        if (filesCount++ >= MAX_FILES) {
            return;
        }
        try {
            // NOFOLLOW_LINKS makes the attributes describe a link itself, which is what lets
            // fromAttributes report SYMLINK.
            BasicFileAttributes attrs = Files.readAttributes(f.toPath(), BasicFileAttributes.class,
                LinkOption.NOFOLLOW_LINKS);
            indent(out, depth);
            FileType fileType = FileType.fromAttributes(attrs);
            out.append("<entity type=\"").append(fileType.name()).append("\" ");
            out.append("name=\"").append(f.getAbsolutePath()).append("\" ");
            out.append("dateCreated=\"").append(instantToString(attrs.creationTime())).append("\" ");
            out.append("dateModified=\"").append(instantToString(attrs.lastModifiedTime())).append("\" ");
            out.append("lastAccess=\"").append(instantToString(attrs.lastAccessTime())).append("\"");
            // Size is written only for regular files; folders, links and other entries have no
            // size attribute.
            if (fileType == FileType.FILE) {
                out.append(' ').append("size=\"").append(String.valueOf(attrs.size())).append("\"");
            }
        } catch (IOException e) {
            // When attributes cannot be read, the error is logged and no attributes are written
            // for this entry.
            log.error("Can't read file information: " + f, e);
        }
    }

    private static void indent(PrintWriter out, int depth) {
        // Two spaces per level: depth 2 gives four spaces.
        for (int j = 0; j < depth; ++j) {
            out.append("  ");
        }
    }

    private static String instantToString(FileTime attribute) {
        return DATE_FORMAT.format(Date.from(attribute.toInstant()));
    }

    private enum FileType {
        FOLDER, FILE, SYMLINK, OTHER;

        public static FileType fromAttributes(BasicFileAttributes attributes) {
            FileType fileType;
            // The order matters: "other" is tested first, then link, then directory, and anything
            // left is treated as a regular file.
            if (attributes.isOther()) {
                fileType = OTHER;
            } else if (attributes.isSymbolicLink()) {
                fileType = SYMLINK;
            } else if (attributes.isDirectory()) {
                fileType = FOLDER;
            } else {
                fileType = FILE;
            }
            return fileType;
        }
    }
}
