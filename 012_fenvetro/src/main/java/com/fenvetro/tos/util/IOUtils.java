package com.fenvetro.tos.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.management.Management;
import com.fenvetro.util.CloseableUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static helpers for streams, resources, files, MBeans and string parsing; the private constructor
 * blocks instantiation.
 */
public class IOUtils {
    private static final Logging log = Logging.getLogging(IOUtils.class);

    private IOUtils() {}

    /**
     * Returns null for a null stream or on any IOException. The given stream is always closed,
     * including on failure.
     */
    @Nullable
    public static byte[] toByteArray(InputStream stream) {
        if (stream == null) {
            return null;
        }
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // Reads in 64 KiB chunks. Copying stops as soon as read returns a count that is not
            // positive.
            byte[] buffer = new byte[0x10000];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return out.toByteArray();

        } catch (IOException e) {
            log.warn("IOException while toByteArray", e);
            return null;
        } finally {
            CloseableUtil.close(stream);
        }

    }

    /**
     * The resource path resolves relative to the package of baseClass unless it starts with '/'. A
     * missing resource logs a warning and returns null.
     */
    public static byte[] toByteArray(Class<?> baseClass, String file) {
        try {
            try (InputStream is = baseClass.getResourceAsStream(file)) {
                if (is != null)
                    return IOUtils.toByteArray(is);
            }
        } catch (IOException e) {
            //ignore
        }
        log.warn("Resource not found: class " + baseClass + "; file: " + file);
        return null;
    }

    /**
     * Returns false both when nothing existed at the path and when deletion failed. Only the
     * failure case is logged.
     */
    public static boolean deleteIfExists(Path path) {
        try {
            return Files.deleteIfExists(path);
        } catch (IOException e) {
            log.warn("Failed to delete file \"" + path.toAbsolutePath() + "\"", e);
            return false;
        }
    }

    /**
     * Missing files are skipped and delete failures are silently ignored, so callers cannot tell
     * whether anything was removed.
     */
    public static void delete(File... files) {
        for (File file : files) {
            if (file.exists()) {
                try {
                    Files.delete(file.toPath());
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
    }

    /**
     * A null argument or a non-directory counts as success. With delete=false only the contents
     * are removed and dir itself stays.
     */
    public static boolean deleteDirectory(File dir, boolean delete) {
        if (dir == null || !dir.isDirectory()) {
            return true;
        }

        File[] files = dir.listFiles();
        boolean result = true;
        // Stops at the first failed entry, so the entries after it are left in place.
        for (int i = 0; i < files.length && result ; i++) {
            if (files[i].isDirectory()) {
                result = deleteDirectory(files[i], true);
            } else {
                result = files[i].delete();
            }
        }

        if (delete) {
            result = result && dir.delete();
        }
        return result;
    }

    /**
     * Recreates dir empty. Returns false if it could not be removed or recreated, for example when
     * dir is a plain file.
     */
    public static boolean clearDirectory(File dir) {
        return deleteDirectory(dir, true) && dir.mkdirs();
    }

    public static void registerMBean(Object mbean, @NotNull String type) {
        String simpleName = mbean.getClass().getSimpleName();
        log.info(String.format("Registering %s :type= %s", simpleName, type));
        // Object name is "<SimpleName>:type=<type>", so two instances of one class with the same
        // type share a name.
        Management.registerMBean(mbean, null,
            simpleName + ":type=" + type);
    }

    @Deprecated
    public static Properties loadProperties(String filepath) {
        // Properties.load(InputStream) reads the file as ISO-8859-1. Any read failure becomes an
        // unchecked exception.
        Properties properties = new Properties();
        try (InputStream is = new FileInputStream(filepath)) {
            properties.load(is);
        } catch (IOException e) {
            throw new RuntimeException("Cannot load configuration file: " + filepath, e);
        }
        return properties;
    }

    public static String getAppPath() {
        // The empty path resolves to the process working directory.
        return Paths.get("").toAbsolutePath().toString();
    }

    public static Path createTempDirectory(String prefix) throws IOException {
        Path path = null;
        try {
            path = Files.createTempDirectory(prefix);
            return path;
        } catch (IOException e) {
            log.error("Cannot create temp directory with prefix : " + prefix, e);
            throw new IOException("Cannot create temp directory with prefix : " + prefix, e);
        }
    }

    /**
     * @return the {@link Runnable} registered as shutdown hook that deletes the given directory
     */
    @NotNull
    public static Runnable deleteTempDirectoryOnShutdown(File dir, @NotNull Runnable onFinish) {
        // onFinish runs after the deletion attempt whether or not it succeeded. Running the
        // returned hook directly does not unregister it, so it runs again at shutdown.
        Runnable hook = () -> {
            log.info("Deleting directory " + dir);
            deleteDirectory(dir, true);
            onFinish.run();
        };
        Runtime.getRuntime().addShutdownHook(new Thread(hook));
        return hook;
    }

    /**
     * Removes single quote on start and end of the string
     * @param string source string
     * @return changed string without quotations
     */
    @Nullable
    public static String unquote(@Nullable String string) {
        return unquote(string, '\'');
    }

    /**
     * Removes quote on start and end of the string
     * @param string source string
     * @param quote quote sign to remove
     * @return changed string without quotations
     */
    @Nullable
    public static String unquote(@Nullable String string, char quote) {
        // The length > 1 check stops a lone quote character from counting as both ends. For
        // example, "'a'" becomes "a" and "''" becomes "".
        if (string != null && string.length() > 1 && string.charAt(0) == quote &&
                string.charAt(string.length() - 1) == quote)
            return string.substring(1, string.length() - 1);
        return string;
    }

    /**
     * Split string to unique set of strings using delimiter char;
     * trim each result string and remove quote signs if such exist
     *
     * @param var     string to split
     * @param delimiter delimiter char
     * @return created set
     */
    public static Set<String> parseStringToSet(String var, char delimiter, Supplier<? extends Set<String>> collectionFactory) {
        // Strips one layer of double quotes, then one layer of single quotes. For example,
        // "\"'a,b'\"" becomes "a,b". A null input yields an immutable empty set.
        var = unquote(unquote(var, '\"'), '\'');
        if (var == null) {
            return Collections.emptySet();
        }

        // StringUtils.split drops empty tokens between adjacent delimiters; trim plus filter drops
        // whitespace-only ones. Duplicates collapse only if the supplied set type collapses them.
        return Arrays.stream(StringUtils.split(var, delimiter))
            .map(String::trim)
            .filter(str -> !str.isEmpty())
            .collect(Collectors.toCollection(collectionFactory));
    }

    /**
     * Split string to unique set of strings using delimiter char;
     * trim each result string and remove quote signs if such exist
     *
     * @param var     string to split
     * @param delimiter delimiter char
     * @return created set
     */
    public static Set<String> parseStringToSet(String var, char delimiter) {
        // HashSet gives no iteration order.
        return parseStringToSet(var, delimiter, HashSet::new);
    }

    /**
     * Convert the received line as one string or a set of array elements into a single
     * array of elements whose values are enclosed within a single whitespace.
     * @param values      Array elements
     * @return            Array of elements with values enclosed in a single whitespace, or empty array
     */
    public static String[] convertStringsToArguments(String... values) {
        // Splits only on the space character; runs of spaces leave empty tokens, which are
        // filtered out. Example: ("a  b", "c") gives [a, b, c].
        return Stream.of(values)
            .flatMap(value -> Stream.of(value.split(" "))
                .map(String::trim)
                .filter(arg -> !arg.isEmpty()))
            .toArray(String[]::new);
    }

    public static void limitAccess(File file) {
        if (file == null || !file.exists()) {
            return;
        }

        // Clearing the permission for everyone comes before granting it to the owner. Granting
        // owner-only alone would not revoke the bits already set for others.
        file.setReadable(false, false);
        file.setReadable(true, true);

        file.setWritable(false, false);
        file.setWritable(true, true);

        // The execute bit is only narrowed when this process can already execute the file; a file
        // that is not executable stays so.
        if (file.canExecute()) {
            file.setExecutable(false, false);
            file.setExecutable(true, true);
        }
    }
}
