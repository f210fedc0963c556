/*
 * A fluent builder: create() starts with no parts set, and each setter stores one part and returns
 * the same builder. build() reads the current fields on every call, so it can be called again
 * after further setters.
 */
package com.fenvetro.jnlp.platform.command;

import com.fenvetro.jnlp.platform.PlatformArch;
import com.fenvetro.jnlp.platform.PlatformBitness;
import com.fenvetro.jnlp.utils.OsType;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the platform part of native file names: system, architecture and bitness joined by the
 * separator ("-" unless set), e.g. "mac-arm-x64" or "win-x64". Parts not set, and the empty x86
 * architecture part, are left out.
 */
public final class PlatformNameBuilder {
    private OsType os;
    private PlatformArch arch;
    private PlatformBitness bitness;
    /**
     * Used as the joiner in build(); an empty separator runs the parts together, e.g. "macarmx64".
     */
    private String separator = "-";

    private PlatformNameBuilder() {
    }

    public static PlatformNameBuilder create() {
        return new PlatformNameBuilder();
    }

    public PlatformNameBuilder os(OsType os) {
        this.os = os;
        return this;
    }

    public PlatformNameBuilder arch(PlatformArch arch) {
        this.arch = arch;
        return this;
    }

    public PlatformNameBuilder bitness(PlatformBitness bitness) {
        this.bitness = bitness;
        return this;
    }

    public PlatformNameBuilder separator(String separator) {
        this.separator = separator;
        return this;
    }

    public String build() {
        List<String> parts = new ArrayList<>();
        if (os != null) {
            parts.add(getOsName(os));
        }
        // The x86 part is the empty string, so it is skipped; otherwise the name would get a
        // doubled separator, as in "win--x64".
        if (arch != null && !arch.getFileNamePart().isEmpty()) {
            parts.add(arch.getFileNamePart());
        }
        if (bitness != null) {
            // The enum names X32 and X64 become "x32" and "x64".
            parts.add(bitness.name().toLowerCase());
        }
        // With no part set, the result is the empty string.
        return String.join(separator, parts);
    }

    private static String getOsName(OsType os) {
        switch (os) {
            case WINDOWS:
                return "win";
            case MAC:
                return "mac";
            case LINUX:
                return "linux";
            // Any OsType value other than the three above maps to "unknown".
            default:
                return "unknown";
        }
    }
}
