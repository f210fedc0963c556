package com.fenvetro.jnlp.platform;

import com.fenvetro.jnlp.activeinstance.ActiveInstance;
import com.fenvetro.jnlp.platform.command.CommandHelper;
import com.fenvetro.jnlp.platform.command.CommandUtils;
import com.fenvetro.jnlp.platform.impl.unix.UnixPlatform;
import com.fenvetro.jnlp.platform.impl.unix.mac.MacPlatform;
import com.fenvetro.jnlp.platform.impl.windows.WindowsPlatform;
import com.fenvetro.jnlp.utils.Logger;
import com.fenvetro.jnlp.utils.OsType;
import com.fenvetro.jnlp.utils.OsTypeProvider;
import com.fenvetro.tos.ui.user.LogoIconsLoaderUtil;

import java.awt.Image;
import java.awt.Taskbar;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.Inet4Address;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * The machine the application runs on: operating system, architecture and bitness of the OS and
 * of the JRE, and the operations that differ between systems. One instance per JVM, chosen from
 * {@code os.name}; the JRE's architecture and bitness come from {@code os.arch} and
 * {@code sun.arch.data.model}.
 */
public abstract class Platform {
    private static final List<Runnable> HALT_HOOKS = new CopyOnWriteArrayList<>();
    private static volatile Platform instance;

    private final OsType osType;
    private final PlatformArch jreArch;
    private final PlatformBitness jreBitness;
    private volatile PlatformArch osArch;
    private volatile PlatformBitness osBitness;

    protected Platform(OsType osType) {
        this.osType = osType;
        this.jreArch = PlatformArch.fromOsArch(System.getProperty("os.arch"));
        this.jreBitness = detectJreBitness();
    }

    public static Platform getInstance() {
        Platform platform = instance;
        if (platform == null) {
            synchronized (Platform.class) {
                if (instance == null) {
                    instance = create(OsTypeProvider.INSTANCE.getCurrentOsType());
                }
                platform = instance;
            }
        }
        return platform;
    }

    private static Platform create(OsType osType) {
        switch (osType) {
            case WINDOWS:
                return new WindowsPlatform();
            case MAC:
                return new MacPlatform();
            default:
                return new UnixPlatform(osType);
        }
    }

    /**
     * "21.0.5" gives 21 and the old form "1.8.0_292" gives 8. A version that does not start with a
     * number gives 0.
     */
    public static int getMajorVersion(String version) {
        String[] parts = version.split("[._\\-+]");
        try {
            int first = Integer.parseInt(parts[0]);
            return first == 1 && parts.length > 1 ? Integer.parseInt(parts[1]) : first;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public OsType getOsType() {
        return osType;
    }

    /**
     * Architecture of the JRE, which can differ from the OS's when the JRE runs emulated.
     */
    public PlatformArch getJREArch() {
        return jreArch;
    }

    public PlatformArch getOsArch() {
        if (osArch == null) {
            osArch = detectOsArch();
        }
        return osArch;
    }

    public PlatformBitness getJREBitness() {
        return jreBitness;
    }

    public PlatformBitness getOSBitness() {
        if (osBitness == null) {
            osBitness = detectOsBitness();
        }
        return osBitness;
    }

    public abstract CommandHelper getCommandHelper();

    /**
     * The JRE's architecture unless the system reports otherwise.
     */
    protected PlatformArch detectOsArch() {
        return jreArch;
    }

    protected abstract PlatformBitness detectOsBitness();

    protected abstract String readCpuDescription();

    protected abstract GPUInfo readGpuInfo();

    private static PlatformBitness detectJreBitness() {
        String dataModel = System.getProperty("sun.arch.data.model");
        if (dataModel != null && !dataModel.isEmpty() && !"unknown".equals(dataModel)) {
            return "64".equals(dataModel) ? PlatformBitness.X64 : PlatformBitness.X32;
        }
        String arch = System.getProperty("os.arch", "");
        return arch.contains("64") ? PlatformBitness.X64 : PlatformBitness.X32;
    }

    public String getLogInfo() {
        return "os=" + osType + "; osName=" + System.getProperty("os.name") + "; osVersion=" + System.getProperty("os.version")
                + "; osArch=" + getOsArch() + "; osBitness=" + getOSBitness()
                + "; jreArch=" + jreArch + "; jreBitness=" + jreBitness + "; javaVersion=" + System.getProperty("java.version");
    }

    public PlatformInfo gatherPlatformInfo() {
        long memoryMb = CommandUtils.getTotalPhysicalMemorySize() / (1024 * 1024);
        return new PlatformInfo(new CPUInfo(readCpuDescription()), readGpuInfo(), new NetworkInfo(findInternetAdapter()),
                new RAMInfo(memoryMb, ""));
    }

    /**
     * The first adapter that is up, not a loopback or virtual one, and has an IPv4 address; "" when
     * none is found.
     */
    private static String findInternetAdapter() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback() || nif.isVirtual()) {
                    continue;
                }
                boolean hasIpv4 = Collections.list(nif.getInetAddresses()).stream().anyMatch(a -> a instanceof Inet4Address);
                if (hasIpv4) {
                    return nif.getDisplayName();
                }
            }
        } catch (SocketException e) {
            Logger.getInstance().out("findInternetAdapter: cannot list network interfaces", e);
        }
        return "";
    }

    /**
     * Starts the application anew with the given arguments and ends this JVM. The native launcher
     * is used when it is installed; otherwise the JVM is started again with this JVM's options,
     * class path and main class.
     */
    public void restartApplication(String... args) {
        Logger logger = Logger.getInstance();
        try {
            List<String> command = new ArrayList<>();
            File executable = getCommandHelper().getExecutablePath();
            if (executable.isFile()) {
                command.addAll(getCommandHelper().getExecutableCommand(args));
            } else {
                command.addAll(createJavaRestartCommand(args));
            }
            logger.out("restartApplication: " + command);
            ActiveInstance.getInstance().releaseLock();
            if (!CommandUtils.executeProcess(command.toArray(new String[0]))) {
                logger.out("restartApplication: the new process did not start, this one keeps running");
                return;
            }
        } catch (Exception e) {
            logger.out("restartApplication: failed", e);
            return;
        }
        System.exit(0);
    }

    private static List<String> createJavaRestartCommand(String... args) {
        List<String> command = new ArrayList<>();
        command.add(CommandUtils.createJavaCommand());
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        String javaCommand = System.getProperty("sun.java.command", "");
        // The property holds the main class (or jar) followed by the original arguments.
        String main = javaCommand.split(" ")[0];
        int jarEnd = (javaCommand + " ").indexOf(".jar ");
        if (jarEnd >= 0 && new File(javaCommand.substring(0, jarEnd + 4)).isFile()) {
            main = javaCommand.substring(0, jarEnd + 4);
        }
        if (main.endsWith(".jar")) {
            command.add("-jar");
        }
        command.add(main);
        if (args != null) {
            Collections.addAll(command, args);
        }
        return command;
    }

    /**
     * Runs every halt hook, then stops the JVM at once: shutdown hooks do not run.
     */
    public static void halt() {
        for (Runnable hook : HALT_HOOKS) {
            try {
                hook.run();
            } catch (Throwable t) {
                Logger.getInstance().out("halt: hook failed", t);
            }
        }
        Runtime.getRuntime().halt(0);
    }

    public static void addHaltHook(Runnable hook) {
        HALT_HOOKS.add(hook);
    }

    public static void removeHaltHook(Runnable hook) {
        HALT_HOOKS.remove(hook);
    }

    public static void addShutdownHook(Thread hook) {
        Runtime.getRuntime().addShutdownHook(hook);
    }

    /**
     * Does nothing while the JVM is already shutting down, so a hook may remove itself.
     */
    public static void removeShutdownHook(Thread hook) {
        try {
            Runtime.getRuntime().removeShutdownHook(hook);
        } catch (IllegalStateException ignored) {
            // shutdown in progress
        }
    }

    /**
     * The application's icon in the dock or task bar, or null where the system has none.
     */
    @Nullable
    public Image getDockIcon() {
        if (isDockIconSupported()) {
            return Taskbar.getTaskbar().getIconImage();
        }
        return null;
    }

    /**
     * Ignored where the system has no dock icon, and for null.
     */
    public void setDockIcon(@Nullable Image image) {
        if (image != null && isDockIconSupported()) {
            Taskbar.getTaskbar().setIconImage(image);
        }
    }

    /**
     * Shows the application's own icon, the largest one of its logo set, in the dock.
     */
    public void setDefaultTosIcon() {
        List<BufferedImage> icons = LogoIconsLoaderUtil.getSuitIcons();
        if (!icons.isEmpty()) {
            setDockIcon(icons.get(icons.size() - 1));
        }
    }

    private static boolean isDockIconSupported() {
        return Taskbar.isTaskbarSupported() && Taskbar.getTaskbar().isSupported(Taskbar.Feature.ICON_IMAGE);
    }

    /**
     * Output lines of a command, or none when it cannot be run.
     */
    protected static Collection<String> readCommand(String... command) {
        List<String> lines = CommandUtils.executeProcessAndReadOutput(command);
        return lines != null ? lines : Collections.emptyList();
    }
}
