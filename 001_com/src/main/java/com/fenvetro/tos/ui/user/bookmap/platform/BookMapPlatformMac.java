/*
 * BookMap loader for macOS that hands out one of two shared instances, chosen by the JRE's CPU
 * architecture. The base class finds the jar whose file name starts with the prefix built here,
 * unpacks it, then calls loadLibrariesImpl with the unpacked folder. On this platform that method
 * loads only the painter library and ignores the libraries loader and exception hook consumers.
 */
package com.fenvetro.tos.ui.user.bookmap.platform;

import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.platform.PlatformArch;
import com.fenvetro.jnlp.platform.PlatformBitness;
import com.fenvetro.jnlp.platform.command.PlatformNameBuilder;
import com.fenvetro.jnlp.utils.OsType;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * BookMap loader for Apple platforms.
 */
@NonNls
class BookMapPlatformMac extends BookMapPlatform {

    /**
     * getInstance returns one of these two instances and never builds a new one.
     */
    static final BookMapPlatformMac X86_INSTANCE = new BookMapPlatformMac(PlatformArch.X86);
    static final BookMapPlatformMac ARM_INSTANCE = new BookMapPlatformMac(PlatformArch.ARM);

    private final PlatformArch arch;

    private BookMapPlatformMac(PlatformArch arch) {
        this.arch = arch;
    }

    @Override
    public boolean isAllowed() {
        return true;
    }

    @Override
    public boolean isRemoveOnHide() {
        return true;
    }

    @Override
    @NotNull
    protected String getBookMapLibPrefix() {
        // The prefix is "BookMap-" followed by the name PlatformNameBuilder builds for macOS with
        // this instance's arch and 64-bit bitness, so the ARM and X86 instances match different
        // jars.
        String platformName = PlatformNameBuilder.create()
            .os(OsType.MAC)
            .arch(arch)
            .bitness(PlatformBitness.X64)
            .build();
        return BOOK_MAP_LIB_PREFIX + platformName;
    }

    @Override
    protected void loadLibrariesImpl(
        @NotNull Path pathPrefix,
        @NotNull Consumer<String> onPainterPath,
        @NotNull Consumer<String> librariesLoader,
        @NotNull Consumer<String> onExceptionHookPath)
        throws IOException
    {
        Path painterPath = pathPrefix.resolve(PAINTER_LIB_NAME);
        // The readability check turns a missing file into FileNotFoundException, an IOException,
        // before System.load runs.
        if (!Files.isReadable(painterPath)) {
            throw new FileNotFoundException("Painter library not found: " + painterPath);
        }
        System.load(painterPath.toString());
        onPainterPath.accept(painterPath.toString());
    }

    @NonNls
    private static final String BOOK_MAP_LIB_PREFIX = "BookMap-";
    @NonNls
    private static final String PAINTER_LIB_NAME = "libpainter.dylib";

    public static BookMapPlatformMac getInstance(Platform platform) {
        switch (platform.getJREArch()) {
        case ARM:
            return ARM_INSTANCE;
        // Any architecture other than ARM, including unrecognised ones, gets the X86 instance.
        default:
            // Falling back to X86 for the rest.
            return X86_INSTANCE;
        }
    }

}
