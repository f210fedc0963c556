package com.fenvetro.tos.ui.user.bookmap.platform;

import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.platform.PlatformBitness;
import com.fenvetro.jnlp.platform.command.CommandUtils;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.ui.user.centrals.bookmap.BookMapAgent;
import com.fenvetro.tos.util.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Platform-specific BookMap loader class.
 */
@NonNls
public abstract class BookMapPlatform {

    /**
     * Only regular files ending with this suffix are considered when listing the folder.
     */
    private static final String BOOK_MAP_LIB_SUFFIX = ".jar";

    /**
     * Read once at class initialization, so later changes to the property are not seen by
     * getClassPath.
     */
    private static final String JAVA_CLASS_PATH = System.getProperty("java.class.path", "");
    /**
     * LITERAL keeps the platform separator, ":" or ";", from being read as a regular expression.
     */
    private static final Pattern CLASS_PATH_PATTERN = Pattern.compile(File.pathSeparator, Pattern.LITERAL);
    /**
     * Loaded before the platform libraries. A failure here is only logged.
     */
    private static final List<String> SYSTEM_LIBRARIES = Collections.singletonList("jawt");

    private static final BookMapPlatform UNSUPPORTED = new UnsupportedBookMapPlatform();

    /**
     * Package-visible so the platform subclasses can log through it.
     */
    static final Logging log = Logging.getLogging(BookMapPlatform.class);

    protected BookMapPlatform() {
    }

    /**
     * Checks whether BookMap is allowed to load on the designated platform.
     *
     * @return {@code true} whether allowed
     */
    public abstract boolean isAllowed();

    /**
     * Checks whether BookMap chart settings can be removed on a chart hide.
     *
     * @return {@code true} whether chart settings can be removed
     */
    public abstract boolean isRemoveOnHide();

    /**
     * Gets BookMap library name prefix relevant to the designated platform.
     *
     * @return BookMap library name prefix
     */
    @NotNull
    protected abstract String getBookMapLibPrefix();

    /**
     * Loads BookMap libraries relevant to the designated platform.
     * The implementations may rely on {@link System#load(String)} with the derived library name.
     *
     * @param pathPrefix the path of the unpacked libraries
     * @param onPainterPath accepts the path of BookMap painter library
     * @param librariesLoader loads libraries from the given path
     * @param onExceptionHookPath accepts the path of BookMap exception hook library
     *
     * @throws IOException if such an exception occurs
     */
    protected abstract void loadLibrariesImpl(
        @NotNull Path pathPrefix,
        @NotNull Consumer<String> onPainterPath,
        @NotNull Consumer<String> librariesLoader,
        @NotNull Consumer<String> onExceptionHookPath)
        throws IOException;

    /**
     * Gets info about this BookMap platform.
     *
     * @return info about BookMap platform
     */
    @NotNull
    public final String getInfo() {
        // The result is meant for logs, e.g. "BookMapPlatformWin {...}" with the platform details
        // inside the braces.
        Platform platform = Platform.getInstance();
        return getClass().getSimpleName() + " {" + platform.getLogInfo() + "}";
    }

    /**
     * Unzips BookMap resources relevant to the designated platform
     * into some path related to the given {@link BookMapAgent}.
     * <p>
     * Then loads BookMap libraries from the unzipped path
     * and builds the classpath from the found jars and the current classpath.
     *
     * @param bookMapAgent the BookMap agent
     * @param onPainterLoad accepts the painter library path
     * @param librariesLoader loads libraries from the given path
     * @param onExceptionHookPath accepts the exception hook library path
     *
     * @return BookMap classpath
     * @throws IOException if an I/O error occurs
     */
    @NotNull
    public final String loadLibraries(
        @NotNull BookMapAgent bookMapAgent,
        @NotNull Consumer<String> onPainterLoad,
        @NotNull Consumer<String> librariesLoader,
        @NotNull Consumer<String> onExceptionHookPath)
        throws IOException
    {
        // The jars are listed once and used both to locate the platform archive and to build the
        // returned class path.
        List<Path> jars = getJars();
        Path librariesPath = unpackLibraries(bookMapAgent, jars);
        // There may be a need to load system libraries.
        SYSTEM_LIBRARIES.forEach(lib -> {
            try {
                // Only UnsatisfiedLinkError is swallowed. Any other error from loading propagates
                // to the caller.
                System.loadLibrary(lib);
            } catch (UnsatisfiedLinkError e) {
                log.warn("Cannot load " + lib, e);
            }
        });
        loadLibrariesImpl(librariesPath, librariesLoader, onPainterLoad, onExceptionHookPath);
        return getClassPath(jars);
    }

    /**
     * Gets the BookMap loader instance relevant to the current platform.
     * The instance is used to derive OS-specific library names.
     *
     * @return the BookMap loader instance
     */
    @NotNull
    public static BookMapPlatform getInstance() {
        Platform platform = Platform.getInstance();
        switch (platform.getOsType()) {
        case WINDOWS:
            // Windows is supported only under a 64-bit JRE. A 32-bit JRE gets the unsupported
            // loader, whose isAllowed is false.
            return platform.getJREBitness() == PlatformBitness.X64 ? BookMapPlatformWin.INSTANCE : UNSUPPORTED;
        case MAC:
            // The Mac loader is chosen by JRE architecture, not by OS bitness.
            return BookMapPlatformMac.getInstance(platform);
        default:
            return UNSUPPORTED;
        }
    }

    /**
     * Lists jars in the folder of the jar containing this class.
     *
     * @return found jars
     * @throws IOException if an I/O error occurs
     */
    @NotNull
    private List<Path> getJars() throws IOException {
        // Jars are looked up next to the jar that holds the concrete loader class.
        Path jarsFolder = CommandUtils.getJarFile(getClass()).getParentFile().toPath();
        log.info("Looking for jars in " + jarsFolder);
        // Depth 1 scans only direct entries of the folder, never subfolders. The stream is closed
        // to release the directory handle.
        try (Stream<Path> stream = Files.find(jarsFolder, 1, createLibraryMatcher())) {
            return stream.map(Path::toAbsolutePath).collect(Collectors.toList());
        }
    }
    /**
     * Unzips BookMap resources relevant to the designated platform
     * into some path related to the given {@link BookMapAgent},
     * unless they are already marked as unpacked.
     *
     * @param bookMapAgent the BookMap agent
     * @param jars the found jars
     *
     * @return the path of the unpacked libraries
     * @throws IOException if an I/O error occurs
     */
    @NotNull
    private Path unpackLibraries(
        @NotNull BookMapAgent bookMapAgent,
        @NotNull List<Path> jars) throws IOException
    {
        Path unpackedFile = bookMapAgent.getUnpackedFile();
        Path librariesPath = bookMapAgent.getLibrariesPath();
        // The marker file is the only sign of a finished unpack. It is created after unzipping
        // succeeds, so a failed or interrupted unpack leaves no marker. The next call then wipes
        // the cache and unpacks again.
        if (Files.exists(unpackedFile)) {
            log.info(unpackedFile + " exists");
        } else {
            // Cleaning up the whole BookMap cache directory.
            Path rootPath = bookMapAgent.getRootPath();
            if (Files.exists(rootPath)) {
                IOUtils.deleteDirectory(rootPath.toFile(), false);
            }

            // The directory may not survive the root cleanup, so it is recreated before unzipping.
            if (!Files.exists(librariesPath)) {
                Files.createDirectories(librariesPath);
            }
            // Throws FileNotFoundException when no jar matches the platform prefix. In that case
            // the marker is not written.
            Path bookMapLibPath = getBookMapLibPath(jars);
            com.fenvetro.jnlp.utils.IOUtils.unzipFile(bookMapLibPath.toFile(), librariesPath.toFile());

            // Registering the resources as unpacked.
            Files.createFile(unpackedFile);
            log.info("Libraries unpacked into " + librariesPath + " with " + unpackedFile);
        }
        return librariesPath;
    }

    /**
     * Finds BookMap jar file relevant to the designated platform
     * by {@link BookMapPlatform#getBookMapLibPrefix()}.
     *
     * @param jars the found jars
     * @return BookMap jar file
     *
     * @throws IOException if BookMap jar not found
     */
    @NotNull
    private Path getBookMapLibPath(@NotNull List<Path> jars) throws IOException {
        // If several jars share the prefix, any one of them may be chosen.
        return jars.stream()
            .filter(createBookMapLibFilter())
            .findAny()
            .orElseThrow(this::createBookMapLibException);
    }

    @NotNull
    private Predicate<Path> createBookMapLibFilter() {
        return path -> {
            String fileName = path.getFileName().toString();
            return fileName.startsWith(getBookMapLibPrefix());
        };
    }

    @NotNull
    private FileNotFoundException createBookMapLibException() {
        // The "-XXXXXX" part only shows the expected name pattern in the message.
        return new FileNotFoundException("BookMap library not found: "
            + getBookMapLibPrefix() + "-XXXXXX.jar");
    }

    @NotNull
    private static BiPredicate<Path, BasicFileAttributes> createLibraryMatcher() {
        return (path, attrs) -> {
            String fileName = path.getFileName().toString();
            // The attribute check skips directories whose names end with ".jar".
            return fileName.endsWith(BOOK_MAP_LIB_SUFFIX) && attrs.isRegularFile();
        };
    }

    @NotNull
    private static String getClassPath(@NotNull List<Path> jars) {
        // Collecting into a set drops class path entries that are already among the found jars.
        // The joined order is unspecified.
        Set<String> paths = jars.stream()
            .map(Path::toString)
            .collect(Collectors.toSet());
        // The current JVM class path is appended so the returned path covers both the found jars
        // and the running application.
        paths.addAll(Arrays.asList(CLASS_PATH_PATTERN.split(JAVA_CLASS_PATH)));
        return String.join(File.pathSeparator, paths);
    }

    /**
     * Default implementation for unsupported platforms.
     */
    private static final class UnsupportedBookMapPlatform extends BookMapPlatform {

        @Override
        public boolean isAllowed() {
            return false;
        }

        @Override
        public boolean isRemoveOnHide() {
            return false;
        }

        @Override
        @NotNull
        protected String getBookMapLibPrefix() {
            return "";
        }

        @Override
        protected void loadLibrariesImpl(
            @NotNull Path pathPrefix,
            @NotNull Consumer<String> onPainterPath,
            @NotNull Consumer<String> librariesLoader,
            @NotNull Consumer<String> onExceptionHookPath)
        {
            // Nothing to load on unsupported platforms.
        }
    }

}
