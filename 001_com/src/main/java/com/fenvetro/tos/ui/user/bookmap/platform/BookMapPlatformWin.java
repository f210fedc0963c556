/*
 * Windows loader, matching jars whose names start with "BookMap-win64". After the base class
 * unpacks that jar, loadLibrariesImpl loads the painter DLL. If the first attempt fails, it passes
 * the bundled msvcrt140 folder to the libraries loader and retries once. It then reports the
 * painter path and, when the file is present, the exception hook path. isRemoveOnHide is false
 * here and true on macOS.
 */
package com.fenvetro.tos.ui.user.bookmap.platform;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * BookMap loader for Windows platforms.
 */
@NonNls
public class BookMapPlatformWin extends BookMapPlatform {

    private static final String BOOK_MAP_LIB_SUFFIX = ".dll";
    // BookMap jar files begin with the "BookMap-" prefix.
    private static final String BOOK_MAP_LIB_PREFIX = "BookMap-" + "win64";
    /**
     * These resolve to "PainterDll.dll" and "StructuredExceptionHook.dll" inside the unpacked
     * folder.
     */
    private static final String PAINTER_LIB_NAME = "PainterDll" + BOOK_MAP_LIB_SUFFIX;
    private static final String EXCEPTION_HOOK_LIB_NAME = "StructuredExceptionHook" + BOOK_MAP_LIB_SUFFIX;
    private static final String MSVCRT140_FOLDER_NAME = "msvcrt140";

    /**
     * Sole instance, since the constructor is private.
     */
    public static final BookMapPlatform INSTANCE = new BookMapPlatformWin();

    private BookMapPlatformWin() {
    }

    @Override
    public boolean isAllowed() {
        return true;
    }

    @Override
    public boolean isRemoveOnHide() {
        return false;
    }

    @Override
    @NotNull
    protected String getBookMapLibPrefix() {
        return BOOK_MAP_LIB_PREFIX;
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
        // A missing painter is fatal, so the exception is thrown before any consumer is called.
        if (!Files.isReadable(painterPath)) {
            throw new FileNotFoundException("Painter library not found: " + painterPath);
        }
        log.info("Painter library: " + painterPath);
        loadPainterLibrary(librariesLoader, painterPath, pathPrefix.resolve(MSVCRT140_FOLDER_NAME));
        onPainterPath.accept(painterPath.toString());

        Path exceptionHookPath = pathPrefix.resolve(EXCEPTION_HOOK_LIB_NAME);
        // The hook DLL is never loaded here: only its path goes to onExceptionHookPath, and a
        // missing file just skips that call.
        if (!Files.isReadable(exceptionHookPath)) {
            // It is not a fatal error.
            log.warn("Structured exception hook library not found: " + exceptionHookPath);
            return;
        }
        log.info("Structured exception hook library: " + exceptionHookPath);
        onExceptionHookPath.accept(exceptionHookPath.toString());
    }

    private static void loadPainterLibrary(
        @NotNull Consumer<String> librariesLoader,
        @NotNull Path painterPath,
        @NotNull Path msvcrt140Path)
        throws IOException
    {
        // Any Throwable from the first load, not only UnsatisfiedLinkError, triggers the fallback
        // below.
        try {
            System.load(painterPath.toString());
            return;
        } catch (Throwable t) {
            log.warn("Cannot load Painter library", t);
            // Loading the libraries from the auxiliary MSVC runtime folder, then retrying.
            librariesLoader.accept(msvcrt140Path.toString());
            // The retry is unguarded, so a second failure propagates out of loadLibrariesImpl.
            System.load(painterPath.toString());
        }
    }

}
