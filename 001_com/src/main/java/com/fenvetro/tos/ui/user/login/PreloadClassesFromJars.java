package com.fenvetro.tos.ui.user.login;

import com.fenvetro.logging.Logging;
import com.fenvetro.util.Utilities;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BiPredicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.jcip.annotations.ThreadSafe;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A preloader of the core classes, run on a separate thread.
 */
@ThreadSafe
@NonNls
public class PreloadClassesFromJars {
    private static final Logging log = Logging.getLogging(PreloadClassesFromJars.class);

    /**
     * Read once at class load. When true, preloading never starts and checkClassLoadingComplete
     * returns at once without waiting.
     */
    private static final boolean DISABLE_CLASSLOADING_ON_NEW_THREAD =
        Boolean.getBoolean("disable.classloading.on.new.thread");
    /**
     * Released exactly once, in the finally block of loadClassesFromJars, so waiters are freed
     * even if preloading throws.
     */
    private static final CountDownLatch CLASSLOADING_COMPLETE_CHECK = new CountDownLatch(1);

    /**
     * A list of paths prefixes for the jar files which classes are preloaded.
     */
    private static final String[] JARS_PREFIXES = new String[] {"toscommon-core", "tos-usergui-base",
        "tos-usergui-games", "tos-usergui-monitor", "tos-usergui", "toschart", "thinkscript"};

    private static final String JAR_EXT = ".jar";
    private static final String CLASS_EXT = ".class";

    private static final String DISABLE_SLOWDOWN_NAME = "disable.slowdown";
    private static final String JAVA_CLASS_PATH_NAME = "java.class.path";

    /**
     * Filled on the first scan that finds files. If the class path yields no files, every call
     * scans again.
     */
    private static final Collection<File> CLASS_PATH_ITEMS = new ArrayList<>();

    /**
     * Guarded by the class monitor through the synchronized preLoadClassesFromJars, so at most one
     * preload thread is ever started.
     */
    private static boolean isPreClassLoadingStarted = false;

    private PreloadClassesFromJars() {}

    /**
     * Later calls, and all calls when preloading is disabled, return without starting anything.
     */
    public static synchronized void preLoadClassesFromJars() {
        if (DISABLE_CLASSLOADING_ON_NEW_THREAD || isPreClassLoadingStarted) {
            return;
        }

        isPreClassLoadingStarted = true;
        new Thread(PreloadClassesFromJars::loadClassesFromJars, "ClassLoading:PreloadingClasses").start();
    }

    /**
     * Unless preloading is disabled, this blocks until the preload thread has finished. Only that
     * thread releases the latch, so preLoadClassesFromJars must have been called first.
     */
    public static void checkClassLoadingComplete() {
        if (DISABLE_CLASSLOADING_ON_NEW_THREAD) {
            return;
        }
        long startTime = System.currentTimeMillis();
        try {
            // An interrupt ends the wait early, and the elapsed time is still logged.
            CLASSLOADING_COMPLETE_CHECK.await();
        } catch (InterruptedException e) {
            // Intentionally blank
        }
        log.info(String.format(
            "Classloading: Classloading stage: This is to measure extra time taken to block main for classloading " +
            "which is : %d milliseconds",
            System.currentTimeMillis() - startTime));
    }

    /**
     * Scans the java class path and extracts a collection of the files
     * @return a read-only collection of the discovered files
     */
    @NotNull
    private static Collection<File> getClassPathItems() {
        if (!CLASS_PATH_ITEMS.isEmpty()) {
            return Collections.unmodifiableCollection(CLASS_PATH_ITEMS);
        }
        String classPath = System.getProperty(JAVA_CLASS_PATH_NAME);
        if (classPath == null || classPath.isEmpty()) {
            return Collections.emptyList();
        }

        // Splits on the platform path separator and keeps only existing regular files, so class
        // directories and missing entries are dropped.
        Stream.of(classPath.split(File.pathSeparator))
            .map(File::new)
            .filter(File::isFile)
            .forEach(CLASS_PATH_ITEMS::add);

        return Collections.unmodifiableCollection(CLASS_PATH_ITEMS);
    }

    /**
     * Loads classes from all the core jars.
     */
    private static void loadClassesFromJars(){
        long startTime = System.currentTimeMillis();
        try {
            // This sets a JVM-wide system property for the whole preload. The finally block sets
            // it to false, not back to any earlier value.
            setSlowdownDisabled(true);
            log.info("Classloading: " + DISABLE_SLOWDOWN_NAME + " " + isSlowdownDisabled());

            // A new thread inherits its context class loader from the thread that created it,
            // which here is the caller of preLoadClassesFromJars.
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            log.debug(String.format("Classloader is %s", classLoader));

            Path jarFolder = getUserGuiJarFolder();
            log.debug(String.format("User GUI jar folder is %s", jarFolder));

            // If either value is null, nothing is loaded, but the finally block still releases the
            // latch.
            if (classLoader != null && jarFolder != null) {
                for (String jarPrefix:JARS_PREFIXES) {
                    loadClassesFromJar(classLoader, jarFolder, jarPrefix);
                }
            }
        } finally {
            // Waiters are released before the slowdown flag is reset.
            CLASSLOADING_COMPLETE_CHECK.countDown();
            setSlowdownDisabled(false);
            log.info("Classloading: " + DISABLE_SLOWDOWN_NAME + " " + isSlowdownDisabled());
        }
        // Truncated to whole seconds, so 2900 ms is logged as 2.
        long finished = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTime);
        log.info(String.format("Classloading (preload) completed in: %d seconds", finished));
    }

    /**
     * Extracts a path to a folder where all the jar files expected to be found.
     * It is the folder where the user GUI jar resides.
     * @return a path to a folder where all the jar files expected to be found
     */
    @Nullable
    private static Path getUserGuiJarFolder() {
        try {
            // This is the folder holding the jar or directory that StartupUtils came from, for
            // example /app/lib/tos-usergui.jar gives /app/lib.
            return new File(getUserGuiJarPath())
                .toPath()
                .getParent()
                .normalize();
        } catch (URISyntaxException e) {
            log.warn("Issue with user GUI jar: " + e.getMessage());
            return null;
        }
    }

    /**
     * Extracts a path to the user GUI jar itself.
     * @return a full path to the user GUI jar itself
     */
    @NotNull
    private static String getUserGuiJarPath() throws URISyntaxException {
        // URI.getPath decodes escapes, so %20 in the location becomes a space in the returned
        // path.
        return StartupUtils.class
            .getProtectionDomain()
            .getCodeSource()
            .getLocation()
            .toURI()
            .getPath();
    }

    private static boolean isSlowdownDisabled() {
        return Boolean.getBoolean(DISABLE_SLOWDOWN_NAME);
    }

    private static void setSlowdownDisabled(boolean value) {
        System.setProperty(DISABLE_SLOWDOWN_NAME, Boolean.toString(value));
    }

    /**
     * Gets all class names from the jar file and loads each discovered class.
     * @param classLoader a classloader to be used to load the classes
     * @param jarFolder a folder where all the jars are
     * @param jarPrefix a prefix of the jar to be used to load classes from
     */
    private static void loadClassesFromJar(
        @NotNull ClassLoader classLoader, @NotNull Path jarFolder, @NotNull String jarPrefix)
    {
        // The jar folder is searched first and the class path is used only when the folder has no
        // match.
        JarFile jar = getJarFile(jarFolder, jarPrefix);
        if (jar == null) {
            log.warn("Jar file with prefix not found: " + jarPrefix);
            return;
        }
        log.info(String.format("Loading classes from jar %s", jar.getName()));
        try {
            loadClassesFromJar(jar, classLoader, jarPrefix);
        } finally {
            // The jar is closed whether the loading completes or throws.
            Utilities.close(jar);
        }
    }

    /**
     * Searches for a jar with prefix in a jar folder first and in a classpath if not present first.
     * @param jarFolder a folder where all the jars are
     * @param jarPrefix a prefix of the jar to be used to load classes from
     * @return a loaded jar if it's not a problem otherwise <code>null</code>
     */
    @Nullable
    private static JarFile getJarFile(@NotNull Path jarFolder, @NotNull String jarPrefix) {
        JarFile jar = getJarFileFromFolder(jarFolder, jarPrefix);
        if (jar != null) {
            return jar;
        }
        return getJarFileFromClassPath(jarPrefix);
    }

    /**
     * Find a jar file with a name that starts with {@param jarPrefix} in file system.
     * @param jarFolder a folder that may contain needed jar file
     * @param jarPrefix a jar prefix to search for
     * @return a loaded jar if it's not a problem otherwise <code>null</code>
     */
    @Nullable
    private static JarFile getJarFileFromFolder(@NotNull Path jarFolder, @NotNull String jarPrefix) {
        try {
            // Depth 1 covers only the folder's direct children. The first match is taken in
            // directory listing order, not sorted order.
            Optional<Path> optionalPath = Files
                .find(jarFolder, 1, createJarMatcher(jarPrefix))
                .findFirst();
            if (!optionalPath.isPresent()) {
                return null;
            }
            Path path = optionalPath.get();
            log.info(String.format("File %s is present in folder", path));
            return new JarFile(path.toFile());
        } catch (IOException e) {
            log.warn("Issue with jar " + jarPrefix + " in folder: " + e.getMessage());
            return null;
        }
    }

    /**
     * Find a jar file with a name that starts with {@param jarPrefix} in classpath.
     * @param jarPrefix a jar prefix to search for
     * @return a loaded jar if it's not a problem otherwise <code>null</code>
     */
    @Nullable
    private static JarFile getJarFileFromClassPath(@NotNull String jarPrefix) {
        try {
            // Matching uses only the file name, so the first class path entry with a matching name
            // wins.
            Optional<File> optionalFile = getClassPathItems().stream()
                .filter(item -> isJarFileName(item.getName(), jarPrefix))
                .findFirst();
            if (!optionalFile.isPresent()) {
                return null;
            }
            File file = optionalFile.get();
            log.info(String.format("File %s is present in classpath", file));
            return new JarFile(file);
        } catch (IOException e) {
            log.warn("Issue with jar " + jarPrefix + " in classpath: " + e.getMessage());
            return null;
        }
    }

    @NotNull
    private static BiPredicate<Path, BasicFileAttributes> createJarMatcher(@NotNull String jarPrefix) {
        // Directories whose names look like jars are rejected.
        return (path, attrs) -> isJarFileName(path.getFileName(), jarPrefix) && attrs.isRegularFile();
    }

    private static boolean isJarFileName(@Nullable Path path, @NotNull String jarPrefix) {
        return path != null && isJarFileName(path.toString(), jarPrefix);
    }

    private static boolean isJarFileName(@Nullable String name, @NotNull String jarPrefix) {
        // This is a prefix match, so the prefix "tos-usergui" also accepts tos-usergui-base.jar.
        return name != null && name.startsWith(jarPrefix) && name.endsWith(JAR_EXT);
    }

    private static void loadClassesFromJar(
        @NotNull JarFile jar, @NotNull ClassLoader classLoader, @NotNull String jarPrefix)
    {
        // Every .class entry is loaded in jar order. ClassLoader.loadClass does not run static
        // initializers.
        jar.stream()
            .map(PreloadClassesFromJars::getClassName)
            .filter(Objects::nonNull)
            .forEach(name -> loadClassByName(classLoader, name, jarPrefix));
    }

    /**
     * Gets a class name from {@param jarEntry} name.
     * @param jarEntry a jar entry to get a class name from
     * @return a class name extracted from {@param jarEntry} name
     */
    @Nullable
    private static String getClassName(@NotNull JarEntry jarEntry) {
        String name = jarEntry.getName();
        if (!name.endsWith(CLASS_EXT)) {
            return null;
        }
        // For example, "com/a/B$C.class" becomes "com.a.B$C".
        return name.substring(0, name.length() - CLASS_EXT.length()).replace('/', '.');
    }

    /**
     * Loads a class by its {@param className} using {@param classLoader}. If ClassNotFoundException or
     * NoClassDefFoundError error is thrown during {@code loadClass} call then warn message is written to the log file
     * and the process continues.
     * @param classLoader the class loader which will load the class
     * @param className the class name to load
     * @param jarPrefix a prefix of the jar which class is loaded from
     */
    private static void loadClassByName(
        @NotNull ClassLoader classLoader, @NotNull String className, @NotNull String jarPrefix)
    {
        // Only these two failures are skipped. Any other exception or error ends the preload for
        // all remaining jars, though the latch is still released.
        try {
            classLoader.loadClass(className);
        } catch (ClassNotFoundException e) {
            log.warn(String.format("Unable to load Class: %s in JAR [%s] - %s",
                className, jarPrefix, e.getMessage()));
        } catch (NoClassDefFoundError e) {
            //these errors are caught so that a class that fails to load
            //does not stop the preloading
            log.warn(String.format("No Class definition found for %s in JAR [%s] - %s",
                className, jarPrefix, e.getMessage()));
        }
    }

}
