package com.fenvetro.jnlp.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jetbrains.annotations.Nullable;

/**
 * File and stream helpers of the launcher side.
 */
public final class IOUtils {
    private static final int BUFFER_SIZE = 8192;

    private IOUtils() {
    }

    /**
     * Null is allowed; a failure while closing is only logged.
     */
    public static void close(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Logger.getInstance().out("close: failed to close " + closeable, e);
        }
    }

    /**
     * Copies until the end of the input. Neither stream is closed.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /**
     * Copies the file, replacing the target if it exists.
     */
    public static void copyFile(File source, File target) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copyStream(in, out);
        }
        target.setLastModified(source.lastModified());
    }

    /**
     * Copies the folder with everything under it, creating folders as needed and replacing files
     * that exist.
     */
    public static void copyDirectory(File source, File target) throws IOException {
        Path sourcePath = source.toPath();
        Path targetPath = target.toPath();
        try (var paths = Files.walk(sourcePath)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path destination = targetPath.resolve(sourcePath.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(destination);
                } else {
                    Files.copy(path, destination, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Creates the folder with its missing parents.
     *
     * @throws IOException when the folder does not exist afterwards
     */
    public static void ensureDirectoryExists(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Cannot create directory " + dir.getAbsolutePath());
        }
    }

    /**
     * Deletes the folder with everything under it.
     *
     * @return true when the folder no longer exists, also when it never did
     */
    public static boolean deleteDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() && !Files.isSymbolicLink(child.toPath())) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete() || !dir.exists();
    }

    /**
     * Unpacks every entry of the archive under the target folder. An entry that would land outside
     * the folder is refused with an IOException.
     */
    public static void unzipFile(File zipFile, File targetDir) throws IOException {
        Path root = targetDir.toPath().toAbsolutePath().normalize();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                Path destination = root.resolve(entry.getName()).normalize();
                if (!destination.startsWith(root)) {
                    throw new IOException("Zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(destination);
                } else {
                    Files.createDirectories(destination.getParent());
                    try (OutputStream out = new FileOutputStream(destination.toFile())) {
                        copyStream(zip, out);
                    }
                }
                zip.closeEntry();
            }
        }
    }

    /**
     * Puts {@code source} in place of {@code target}; the old target is kept as {@code backup} when
     * a backup is given. For example (index.xml, index.xml.bak, index.xml.ready) promotes the ready
     * file and keeps the previous index as .bak.
     *
     * @return false when a rename fails; the old target is then put back
     */
    public static boolean safeRenameFile(File target, @Nullable File backup, File source) {
        return safeRenameFile(source, backup, target, true);
    }

    /**
     * Renames {@code source} to {@code target}. A target that exists is first moved to
     * {@code temp}, or deleted when no temp file is given; after a successful rename the temp file
     * is deleted unless {@code keepTemp} is set.
     *
     * @return false when a rename fails; the old target is then put back
     */
    public static boolean safeRenameFile(File source, @Nullable File temp, File target, boolean keepTemp) {
        boolean movedAside = false;
        if (target.exists()) {
            if (temp != null) {
                temp.delete();
                if (!target.renameTo(temp)) {
                    Logger.getInstance().out("safeRenameFile: cannot move " + target + " to " + temp);
                    return false;
                }
                movedAside = true;
            } else if (!target.delete()) {
                Logger.getInstance().out("safeRenameFile: cannot delete " + target);
                return false;
            }
        }
        if (!source.renameTo(target)) {
            Logger.getInstance().out("safeRenameFile: cannot rename " + source + " to " + target);
            if (movedAside) {
                temp.renameTo(target);
            }
            return false;
        }
        if (movedAside && !keepTemp) {
            temp.delete();
        }
        return true;
    }

    /**
     * Leaves read and write access to the owner only. Failures of the file system are ignored.
     */
    public static void limitAccess(File file) {
        file.setReadable(false, false);
        file.setReadable(true, true);
        file.setWritable(false, false);
        file.setWritable(true, true);
    }

    /**
     * "report.log" gives "report"; a name without a dot is returned as is.
     */
    public static String getFileNameWoExt(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /**
     * "shot.PNG" gives "PNG"; a name without an extension gives "".
     */
    public static String getFileExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 && dot < name.length() - 1 ? name.substring(dot + 1) : "";
    }
}
