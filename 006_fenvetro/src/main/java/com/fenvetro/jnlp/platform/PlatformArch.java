package com.fenvetro.jnlp.platform;

/**
 * Processor architecture families. The file-name part tells architecture-specific files apart;
 * x86 files carry none.
 */
public enum PlatformArch {
    X86(""),
    ARM("arm");

    private final String fileNamePart;

    PlatformArch(String fileNamePart) {
        this.fileNamePart = fileNamePart;
    }

    public String getFileNamePart() {
        return fileNamePart;
    }

    /**
     * Maps an {@code os.arch} value: "aarch64" and "arm64" give ARM, everything else X86.
     */
    public static PlatformArch fromOsArch(String osArch) {
        String arch = osArch == null ? "" : osArch.toLowerCase().trim();
        return arch.startsWith("arm") || arch.startsWith("aarch") ? ARM : X86;
    }
}
