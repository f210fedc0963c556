/*
 * Loads the native libvlc library through JNA once, in the background, and creates players that
 * use it. The first call to startInitialization starts one loader thread. That thread unpacks the
 * platform jar if no marker file exists, sets up JNA and the plugin path, loads the library and
 * creates a test instance. It records success in a volatile flag and always releases a one-count
 * latch in a finally block, so anyone waiting is released even when loading fails. getVlcStatus
 * checks the latch without blocking, loadVlc waits on a separate thread and then passes the result
 * to the listener through Threads.invokeLater, and newMediaPlayer blocks until loading ends.
 */
package com.fenvetro.tos.ui.user.gadgets.video;

import com.fenvetro.jnlp.platform.command.CommandUtils;
import com.fenvetro.jnlp.platform.command.PlatformNameBuilder;
import com.fenvetro.jnlp.utils.Utils;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.user.gadgets.video.player.DirectVideoPlayer;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.Instance;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.LibC;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.LibVlc;
import com.fenvetro.tos.util.IOUtils;
import com.fenvetro.tos.util.NamedThreadFactory;
import com.fenvetro.util.OsType;
import com.fenvetro.util.OsTypeProvider;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Platform;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import net.jcip.annotations.ThreadSafe;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ThreadSafe
@NonNls
public final class VideoPlayerFactory {
    private static final Logging log = Logging.getLogging(VideoPlayerFactory.class);
    /**
     * Passed to libvlc_new together with their count each time an instance is created.
     */
    private static final String[] DEFAULT_FACTORY_ARGUMENTS = {
            "--ignore-config",
            "--quiet",
            "--quiet-synchro",
            "--no-plugins-cache",
            "--no-video-title-show",
            "--no-snapshot-preview",
            "--sub-filter=logo:marq",
            "--intf=dummy",
    };
    static final String JAR_NAME_SUFFIX = "-" + "20190604" + ".jar";
    private static final String UNPACKED_FILE_NAME = "unpacked.v7";
    private static final String UNPACKED_LIB_DIRECTORY = "/vlc";
    /**
     * Marker file whose presence means the libraries were already unpacked; getUnpackedFilePath
     * adds the JRE architecture to the name.
     */
    private static final String UNPACKED_FLAG = IOUtils.getAppPath() + UNPACKED_LIB_DIRECTORY + File.separator +
            UNPACKED_FILE_NAME;
    /**
     * Resolved against the library directory, so on Mac the plugins are found beside lib:
     * <app>/vlc/lib/../plugins.
     */
    private static final String PLUGIN_PATH_FORMAT = "%s/../plugins";
    private static final String PLUGINS_ENV = "VLC_PLUGIN_PATH";
    private static final String JAR_NAME_SEPARATOR = "_";
    private static final String JAR_NAME_PREFIX = "vlc_";
    /**
     * Extra delay in seconds after loading, read from a system property; 0, the default, means no
     * delay.
     */
    private static final int TEST_DELAY = Integer.getInteger("videoplayerfactory.testdelay", 0);
    /**
     * Counted down exactly once, in loadLibrary's finally block; a count of 0 means loading has
     * ended, whatever the outcome.
     */
    private static final CountDownLatch isInitializationFinished = new CountDownLatch(1);
    /**
     * Set by the loader thread before the latch opens, so anyone who sees a count of 0 or returns
     * from await reads the final value.
     */
    private static volatile boolean initializationResult;
    /**
     * Guarded by the class lock held in startInitialization.
     */
    private static boolean isInitializationStarted;

    private VideoPlayerFactory() {
    }

    public enum VlcAvailabilityStatus {
        LOADING, AVAILABLE, NOT_AVAILABLE
    }


    /**
     * @return current status of the libvlc initialization.
     */
    public static VlcAvailabilityStatus getVlcStatus() {
        // A status query also starts loading if it has not begun, so the first answer is usually
        // LOADING.
        startInitialization();
        if (isInitializationFinished.getCount() == 0) {
            return initializationResult ?
                    VlcAvailabilityStatus.AVAILABLE : VlcAvailabilityStatus.NOT_AVAILABLE;
        }

        return VlcAvailabilityStatus.LOADING;
    }

    /**
     * Asynchronously waiting until binaries are loaded and initialized.
     * Then invoke listener on ui thread.
     * This method may be called multiple times.
     */
    public static void loadVlc(Consumer<Boolean> listener) {
        // Only success takes the fast path. A failure, or loading still in progress, goes through
        // the waiter, so the listener still gets false once loading ends.
        if (initializationResult) {
            listener.accept(initializationResult);
            return;
        }

        startInitialization();
        // Each call gets its own waiter thread, which blocks until the latch opens.
        Executors.newSingleThreadExecutor(new NamedThreadFactory("VlcLoaderWaiter"))
                .submit(() -> {
                    boolean result = getOrWaitInitializationResult();
                    Threads.invokeLater(() -> listener.accept(result));
                });
    }

    private static boolean getOrWaitInitializationResult() {
        startInitialization();
        try {
            // Waits with no timeout; an interrupt becomes an IllegalStateException.
            isInitializationFinished.await();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return initializationResult;
    }

    /**
     * Return VLC name for {@link com.sun.jna.NativeLibrary#getInstance(String)}
     */
    public static String getLibVlcLibraryName() {
        // JNA adds the platform prefix and extension to this base name, so on Mac and Linux "vlc"
        // maps to libvlc.
        return OsTypeProvider.INSTANCE.getCurrentOsType() == OsType.WINDOWS ? "libvlc" : "vlc";
    }

    private static String getPathToVlc() {
        // On Windows the libraries sit in <app>/vlc, elsewhere in <app>/vlc/lib.
        return IOUtils.getAppPath() + (OsTypeProvider.INSTANCE.getCurrentOsType() == OsType.WINDOWS ?
                UNPACKED_LIB_DIRECTORY : UNPACKED_LIB_DIRECTORY + "/lib");
    }

    private static void initializePluginsPath() {
        if (Platform.isMac()) {
            // An overwrite flag of 1 makes this replace any existing value.
            LibC.INSTANCE.setenv(PLUGINS_ENV, String.format(PLUGIN_PATH_FORMAT, getPathToVlc()), 1);
        } else if (Platform.isWindows()) {
            // On Windows an existing setting is kept; _putenv takes a single "NAME=value" string.
            if (System.getenv(PLUGINS_ENV) == null) {
                String pluginPath = String.format("%s\\%s", getPathToVlc(), "plugins");
                LibC.INSTANCE._putenv(String.format("%s=%s", PLUGINS_ENV, pluginPath));
            }
        }
    }

    private static String getPathToJar() throws IOException {
        // The platform jar is looked up in the same directory as the jar that holds this class.
        return CommandUtils.getJarFile(VideoPlayerFactory.class).getParentFile().getAbsolutePath() + "/" +
                getJarFileName(com.fenvetro.jnlp.platform.Platform.getInstance());
    }

    @NotNull
    static String getJarFileName(com.fenvetro.jnlp.platform.Platform platform) {
        String platformName = PlatformNameBuilder.create()
                .os(platform.getOsType())
                .arch(platform.getJREArch())
                .bitness(platform.getJREBitness())
                .separator(JAR_NAME_SEPARATOR)
                .build();

        // The name is "vlc_", the platform parts joined with "_", then the fixed suffix.
        return JAR_NAME_PREFIX + platformName + JAR_NAME_SUFFIX;
    }

    /**
     * Synchronized so that only the first caller starts the loader thread; later calls return at
     * once.
     */
    public static synchronized void startInitialization() {
        if (isInitializationStarted) {
            return;
        }

        Executors.newSingleThreadExecutor(new NamedThreadFactory("VLC_unpack"))
                .submit(VideoPlayerFactory::loadLibrary);

        isInitializationStarted = true;
    }

    private static void loadLibrary() {
        log.info("Video library initialisation...");

        try {
            // Only logged: loading still goes ahead and fails or succeeds on its own.
            if (OsTypeProvider.INSTANCE.getCurrentOsType() == OsType.LINUX ||
                    OsTypeProvider.INSTANCE.getCurrentOsType() == OsType.UNKNOWN) {
                log.error("Video under linux currently is not supported or " +
                        "Operating system unknown");
            }

            // Unpacking comes first because the paths set below and the library loads need the
            // files on disk.
            unpackIfNeeded();

            Utils.initJnaProperties(IOUtils.getAppPath());
            initializePluginsPath();

            if (OsTypeProvider.INSTANCE.getCurrentOsType() == OsType.MAC) {
                try {
                    // Loads the core library on Mac from the unpacked directory before libvlc
                    // itself; an Exception here is logged and loading goes on.
                    System.load(getPathToVlc() + "/libvlccore.dylib");
                } catch (Exception e) {
                    log.warn("Pre-loading libvlccore failed", e);
                }
            }

            NativeLibrary.addSearchPath(getLibVlcLibraryName(), getPathToVlc());
            // Loads the library now so that a missing or broken library throws here and lands in
            // the catch below.
            Native.loadLibrary(getLibVlcLibraryName(), LibVlc.class); // to force lib loading

            log.info("Video library initialized.");

            String version = LibVlc.INSTANCE.libvlc_get_version();
            log.info("VLC version: " + version);

            log.info("Start to create VLC lib instance (libvlc_new)");
            // The returned instance is not kept: this only checks that libvlc_new can be called.
            createVlcLibInstance();
            sleepIfNeeded();
            log.info("VLC lib instance was created");

            initializationResult = true;
        } catch (Throwable t) {
            log.error("Exception while initializing video player: ", t);
            log.warn("TraderTV is not available");
            log.error("Video library was not initialized (no video player will be available).");
        } finally {
            isInitializationFinished.countDown();
        }
    }

    private static void unpackIfNeeded() {
        String unpackedFilePath = getUnpackedFilePath();
        // Once the marker exists, the unpacked files are reused without checking them.
        if (new File(unpackedFilePath).exists()) {
            log.info("VideoPlayer already uncompressed");
            return;
        }

        try {
            File dir = new File(IOUtils.getAppPath() + UNPACKED_LIB_DIRECTORY + "/");
            // The old directory is removed before unzipping. The marker is written only after the
            // unzip succeeds, so a failed unpack is tried again on the next run.
            com.fenvetro.jnlp.utils.IOUtils.deleteDirectory(dir);
            com.fenvetro.jnlp.utils.IOUtils.unzipFile(new File(getPathToJar()), dir);
            new File(unpackedFilePath).createNewFile();
        } catch (IOException e) {
            log.error("Error unpacking video libraries: ", e);
        }
    }

    private static String getUnpackedFilePath() {
        String archName = com.fenvetro.jnlp.platform.Platform.getInstance().getJREArch().getFileNamePart();
        // With an empty architecture part the plain marker name is used, otherwise
        // "unpacked.v7.<arch>".
        return archName.isEmpty() ? UNPACKED_FLAG : UNPACKED_FLAG + "." + archName;
    }

    @Nullable
    public static VideoPlayer newMediaPlayer() {
        // Blocks the calling thread until loading has ended, and returns null if it failed.
        if (!getOrWaitInitializationResult()) {
            return null;
        }

        // Each player gets its own new libvlc instance built with the default arguments.
        Instance instance = createVlcLibInstance();
        if (instance == null) {
            log.error("Can not create Video Player instance");
            return null;
        }
        return new DirectVideoPlayer(LibVlc.INSTANCE, instance);
    }

    private static Instance createVlcLibInstance() {
        return LibVlc.INSTANCE.libvlc_new(DEFAULT_FACTORY_ARGUMENTS.length, DEFAULT_FACTORY_ARGUMENTS);
    }

    private static void sleepIfNeeded() {
        if (TEST_DELAY == 0) {
            return;
        }
        try {
            log.info(String.format("Will sleep %d seconds", TEST_DELAY));
            Thread.sleep(1000L * TEST_DELAY);
        } catch (InterruptedException e) {
            log.warn("Thread was interrupted", e);
        }
    }
}
