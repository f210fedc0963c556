package com.fenvetro.jnlp.platform.impl.unix;

import com.fenvetro.jnlp.platform.GPUInfo;
import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.platform.PlatformBitness;
import com.fenvetro.jnlp.platform.command.CommandHelper;
import com.fenvetro.jnlp.utils.Logger;
import com.fenvetro.jnlp.utils.OsType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Linux and the other Unix systems.
 */
public class UnixPlatform extends Platform {
    private static final Path CPU_INFO = Paths.get("/proc/cpuinfo");
    private static final String VGA_CONTROLLER = "VGA compatible controller:";

    private final CommandHelper commandHelper = new UnixCommandHelper();

    public UnixPlatform(OsType osType) {
        super(osType);
    }

    @Override
    public CommandHelper getCommandHelper() {
        return commandHelper;
    }

    /**
     * A 64-bit JRE needs a 64-bit system; under a 32-bit JRE the kernel's machine name tells.
     */
    @Override
    protected PlatformBitness detectOsBitness() {
        if (getJREBitness() == PlatformBitness.X64) {
            return PlatformBitness.X64;
        }
        for (String line : readCommand("uname", "-m")) {
            return line.contains("64") ? PlatformBitness.X64 : PlatformBitness.X32;
        }
        return PlatformBitness.X32;
    }

    /**
     * The "model name" line of /proc/cpuinfo, or the architecture and processor count where the
     * file is missing.
     */
    @Override
    protected String readCpuDescription() {
        try {
            if (Files.isReadable(CPU_INFO)) {
                for (String line : Files.readAllLines(CPU_INFO)) {
                    if (line.startsWith("model name")) {
                        return line.substring(line.indexOf(':') + 1).trim();
                    }
                }
            }
        } catch (IOException e) {
            Logger.getInstance().out("readCpuDescription: cannot read " + CPU_INFO, e);
        }
        return System.getProperty("os.arch") + " x" + Runtime.getRuntime().availableProcessors();
    }

    /**
     * The display controller that lspci lists; the driver is not reported there.
     */
    @Override
    protected GPUInfo readGpuInfo() {
        for (String line : readCommand("lspci")) {
            int pos = line.indexOf(VGA_CONTROLLER);
            if (pos >= 0) {
                return new GPUInfo(line.substring(pos + VGA_CONTROLLER.length()).trim(), "");
            }
        }
        return new GPUInfo("", "");
    }
}
