package com.fenvetro.jnlp.platform.impl.unix.mac;

import com.fenvetro.jnlp.platform.GPUInfo;
import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.platform.PlatformArch;
import com.fenvetro.jnlp.platform.PlatformBitness;
import com.fenvetro.jnlp.platform.command.CommandHelper;
import com.fenvetro.jnlp.platform.impl.unix.UnixPlatform;
import com.fenvetro.jnlp.utils.OsType;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * macOS. The system can run an x86 JRE on an ARM machine, so its own architecture is asked from
 * the kernel.
 */
public class MacPlatform extends UnixPlatform {
    /**
     * Set to false to keep running under the JRE that started the application on ARM machines.
     */
    public static final String MAC_ARM_ENABLED_PROPERTY = "suit.macArm.enabled";
    private static final String JAVA_ARM_PATH = "Contents/Home/jre/bin/" + MacCommandHelper.JAVA_ARM_EXECUTABLE;

    private final CommandHelper commandHelper = new MacCommandHelper();

    public MacPlatform() {
        super(OsType.MAC);
    }

    /**
     * Relaunching under the ARM java is on unless the property turns it off, and possible only
     * when the bundled JRE holds that java.
     */
    public static boolean isMacArmEnabled() {
        if (!Boolean.parseBoolean(System.getProperty(MAC_ARM_ENABLED_PROPERTY, "true"))) {
            return false;
        }
        Path javaArm = Platform.getInstance().getCommandHelper().getBundledJreRoot().toPath().resolve(JAVA_ARM_PATH);
        return Files.isExecutable(javaArm);
    }

    @Override
    public CommandHelper getCommandHelper() {
        return commandHelper;
    }

    /**
     * hw.optional.arm64 is 1 on ARM machines, also for a process that runs translated.
     */
    @Override
    protected PlatformArch detectOsArch() {
        for (String line : readCommand("sysctl", "-n", "hw.optional.arm64")) {
            return "1".equals(line.trim()) ? PlatformArch.ARM : PlatformArch.X86;
        }
        return super.detectOsArch();
    }

    /**
     * Current macOS runs 64-bit only.
     */
    @Override
    protected PlatformBitness detectOsBitness() {
        return PlatformBitness.X64;
    }

    @Override
    protected String readCpuDescription() {
        for (String line : readCommand("sysctl", "-n", "machdep.cpu.brand_string")) {
            if (!line.isEmpty()) {
                return line;
            }
        }
        return System.getProperty("os.arch") + " x" + Runtime.getRuntime().availableProcessors();
    }

    /**
     * The chipset of the first display adapter that system_profiler lists.
     */
    @Override
    protected GPUInfo readGpuInfo() {
        String name = "";
        String vendor = "";
        for (String line : readCommand("system_profiler", "SPDisplaysDataType")) {
            if (name.isEmpty() && line.startsWith("Chipset Model:")) {
                name = line.substring(line.indexOf(':') + 1).trim();
            } else if (vendor.isEmpty() && line.startsWith("Vendor:")) {
                vendor = line.substring(line.indexOf(':') + 1).trim();
            }
        }
        return new GPUInfo(name, vendor);
    }
}
