/*
 * Answers the platform questions from the Windows environment. Machine architecture and bitness
 * come from the processor environment variables, the CPU text from PROCESSOR_IDENTIFIER, and the
 * GPU from a wmic query. Commands go to one WindowsCommandHelper held for the life of the object.
 */
package com.fenvetro.jnlp.platform.impl.windows;

import com.fenvetro.jnlp.platform.GPUInfo;
import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.platform.PlatformArch;
import com.fenvetro.jnlp.platform.PlatformBitness;
import com.fenvetro.jnlp.platform.command.CommandHelper;
import com.fenvetro.jnlp.utils.OsType;

/**
 * Windows. A 32-bit JRE sees the machine's own architecture in PROCESSOR_ARCHITEW6432.
 */
public class WindowsPlatform extends Platform {
    private final CommandHelper commandHelper = new WindowsCommandHelper();

    public WindowsPlatform() {
        super(OsType.WINDOWS);
    }

    @Override
    public CommandHelper getCommandHelper() {
        return commandHelper;
    }

    private static String getMachineArchitecture() {
        String wow64 = System.getenv("PROCESSOR_ARCHITEW6432");
        // When PROCESSOR_ARCHITEW6432 is present it wins, because PROCESSOR_ARCHITECTURE then
        // gives the 32-bit process's own view, e.g. x86 on an AMD64 machine.
        String arch = wow64 != null ? wow64 : System.getenv("PROCESSOR_ARCHITECTURE");
        // Upper-cased so the ARM and 64 checks match any case. With neither variable set the
        // result is empty, which gives X32 and the inherited architecture.
        return arch != null ? arch.toUpperCase() : "";
    }

    @Override
    protected PlatformArch detectOsArch() {
        // Only ARM is decided here; every other value leaves the choice to the Platform
        // implementation.
        return getMachineArchitecture().startsWith("ARM") ? PlatformArch.ARM : super.detectOsArch();
    }

    /**
     * "AMD64", "ARM64" and "IA64" are 64-bit machines.
     */
    @Override
    protected PlatformBitness detectOsBitness() {
        // For example, "X86" or an empty value gives X32.
        return getMachineArchitecture().endsWith("64") ? PlatformBitness.X64 : PlatformBitness.X32;
    }

    @Override
    protected String readCpuDescription() {
        String identifier = System.getenv("PROCESSOR_IDENTIFIER");
        // Without the variable, the text falls back to os.arch and the processor count, e.g.
        // "amd64 x8".
        return identifier != null ? identifier : System.getProperty("os.arch") + " x" + Runtime.getRuntime().availableProcessors();
    }

    /**
     * Name and driver version of the first video controller that WMI lists.
     */
    @Override
    protected GPUInfo readGpuInfo() {
        String name = "";
        String driver = "";
        // A blank Name or DriverVersion value leaves its field empty, so a later controller's line
        // can still fill it.
        for (String line : readCommand("wmic", "path", "win32_VideoController", "get", "Name,DriverVersion", "/format:list")) {
            if (name.isEmpty() && line.startsWith("Name=")) {
                name = line.substring("Name=".length()).trim();
            } else if (driver.isEmpty() && line.startsWith("DriverVersion=")) {
                driver = line.substring("DriverVersion=".length()).trim();
            }
        }
        // Returns empty strings, not null, when no line matches.
        return new GPUInfo(name, driver);
    }
}
