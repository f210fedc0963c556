/*
 * Gives one client component a handle on the shared BookMap central: its two commands are
 * forwarded to the central only when one is attached, and the central calls the callbacks, each of
 * which is relayed unchanged to the single listener given at construction. It also derives the
 * BookMap file layout, with every directory and the unpacked file resolved beneath a book_map
 * subfolder of the supplied root. The path getters only build Path values and create or check
 * nothing on disk.
 */
package com.fenvetro.tos.ui.user.centrals.bookmap;

import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.platform.PlatformArch;
import com.fenvetro.tos.bookmap.BookMapDemoSymbolsResponse;
import com.fenvetro.tos.bookmap.BookMapDxFeedToken;
import com.fenvetro.tos.bookmap.BookMapInitResponse;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapStatus;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.nio.file.Path;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"NonJREEmulationClassesInClientCode", "MissortedModifiers"})
@NonNls
public class BookMapAgent extends BaseAgent<BookMapCentral> {
    private static final String BOOK_MAP_DIRECTORY = "book_map";
    private static final String CACHE_DIRECTORY = "cache";
    private static final String LIBRARIES_DIRECTORY = "libraries";
    private static final String DATA_LIBRARY_DIRECTORY = "data_library";
    private static final String SOUND_DIRECTORY = "sound";
    private static final String FEEDS_DIRECTORY = "feeds";
    private static final String TEMPORARY_FILES_DIRECTORY = "temporary_files";
    private static final String SCREENSHOTS_DIRECTORY = "screenshots";
    private static final String SETTINGS_DIRECTORY = "settings";

    static final String UNPACKED_FILE_NAME = "unpacked.v12";

    private final BookMapListener listener;
    private final Path rootPath;

    public BookMapAgent(@NotNull ContextDescriptor cd, @NotNull BookMapListener listener, @NotNull Path rootPath) {
        super(cd, BookMapCentral.KEY);
        this.listener = listener;
        // The book_map segment is appended once here, so every getter below resolves against that
        // subfolder; for example a root of /home/u gives /home/u/book_map/cache from getCachePath.
        this.rootPath = rootPath.resolve(BOOK_MAP_DIRECTORY);
    }

    //
    // Public methods
    //

    public void sendInitializationRequest() {
        // central may be null when no central is bound to this agent, and then the call is
        // silently dropped; setStatus below follows the same rule.
        if (central != null)
            central.sendInitializationRequest();
    }

    public void setStatus(@NotNull BookMapStatus status) {
        if (central != null)
            central.setStatus(status);
    }

    @NotNull
    public Path getRootPath() {
        return rootPath;
    }

    @NotNull
    public Path getCachePath() {
        return rootPath.resolve(CACHE_DIRECTORY);
    }

    @NotNull
    public Path getLibrariesPath() {
        return rootPath.resolve(LIBRARIES_DIRECTORY);
    }

    @NotNull
    public Path getDataLibraryPath() {
        return rootPath.resolve(DATA_LIBRARY_DIRECTORY);
    }

    @NotNull
    public Path getSoundPath() {
        return rootPath.resolve(SOUND_DIRECTORY);
    }

    @NotNull
    public Path getFeedsPath() {
        return rootPath.resolve(FEEDS_DIRECTORY);
    }

    @NotNull
    public Path getTemporaryFilesPath() {
        return rootPath.resolve(TEMPORARY_FILES_DIRECTORY);
    }

    @NotNull
    public Path getScreenshotsPath() {
        return rootPath.resolve(SCREENSHOTS_DIRECTORY);
    }

    @NotNull
    public Path getSettingsPath() {
        return rootPath.resolve(SETTINGS_DIRECTORY);
    }

    @NotNull
    public Path getUnpackedFile() {
        // Uses the architecture of the running JRE as reported by Platform; the package-visible
        // overload below lets a given architecture be passed directly.
        return getUnpackedFile(Platform.getInstance().getJREArch());
    }

    @NotNull
    Path getUnpackedFile(PlatformArch arch) {
        String archName = arch.getFileNamePart();
        // An empty architecture part keeps the bare name unpacked.v12, while a part such as p
        // yields unpacked.v12.p, so files for different architectures can sit side by side under
        // the same root.
        String fileName = archName.isEmpty() ? UNPACKED_FILE_NAME : UNPACKED_FILE_NAME + "." + archName;
        return rootPath.resolve(fileName);
    }

    //
    // Callbacks
    //

    protected void initialized(@NotNull BookMapInitResponse response) {
        // Whether a callback fires depends on the central's call site: some are gated on status
        // there and some are not, and this class adds no filtering of its own.
        listener.initialized(response);
    }

    void initializationFailed(boolean reschedule) {
        listener.initializationFailed(reschedule);
    }

    void demoSymbolsRetrieved(@NotNull BookMapDemoSymbolsResponse response) {
        listener.demoSymbolsRetrieved(response);
    }

    void tokenUpdated(@NotNull BookMapDxFeedToken token) {
        listener.tokenUpdated(token);
    }

    public void subscriptionSucceeded() {
        listener.subscriptionSucceeded();
    }

    void subscriptionFailed(@NotNull String message) {
        listener.subscriptionFailed(message);
    }

    void subscriptionChanged() {
        listener.subscriptionChanged();
    }

    void statusChanged(@NotNull BookMapStatus status) {
        listener.statusChanged(status);
    }
}
