// Stand-in for velox.embedded.EmbeddedConfigurator of the outside order-book engine, which no
// registry serves.
package velox.embedded;

import com.dxfeed.ipf.InstrumentProfile;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.LongConsumer;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

import velox.api.layer1.Layer1ApiProvider;
import velox.api.layer1.common.Log;
import velox.api.layer1.data.LoginFailedReason;
import velox.api.layer1.data.ProviderType;

/**
 * Sets up and runs the embedded engine. The engine is licensed by a feature package that the
 * vendor signs for a user; the stand-in holds no vendor key to check the signature with, so it
 * confirms no feature package and its provider never logs in. The settings it is given are kept.
 */
public final class EmbeddedConfigurator {

    /**
     * The feature sets the engine can be licensed for.
     */
    public enum FeaturePackage {
        DX_A("DX-A"),
        DX_B("DX-B"),
        DX_C("DX-C");

        private final String id;

        FeaturePackage(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Adds items to the context menu of the heatmap of an instrument, for the time range the menu
     * was asked for.
     */
    @FunctionalInterface
    public interface HeatmapMenuExtension {

        Collection<JMenuItem> getAdditionalItems(String alias, long fromTime, long toTime);
    }

    private static final String SETTINGS_KEY = "settings";
    private static final String GPU_ACCELERATION_SETTING = "gpuAcceleration=";
    private static final String UNCONFIRMED_MESSAGE = "The feature package is not confirmed";

    private static final Layer1ApiProvider PROVIDER = new Layer1ApiProvider();

    private static volatile boolean gpuAccelerationDefault = true;
    private static volatile Boolean gpuAcceleration;
    private static volatile boolean darkMode;
    private static volatile Color background;
    private static volatile Color foreground;
    private static volatile SettingsStorage settingsStorage;
    private static volatile FeaturePackage featurePackage;
    private static volatile List<InstrumentProfile> instrumentProfiles = Collections.emptyList();
    private static volatile String dxfeedServerAddress;
    private static volatile Function<String, String> dxfeedTokenGenerationFunction;
    private static volatile JFrame frame;
    private static volatile boolean instrumentDuplicationEnabled;
    private static volatile boolean additionalHistoricalDataButtonVisible;
    private static volatile boolean gettingStartedGuideEnabled = true;
    private static volatile Path cachePath;
    private static volatile Path dataLibraryPath;
    private static volatile Path soundDirectoryPath;
    private static volatile Path feedsDirectoryPath;
    private static volatile Path temporaryFilesDirectoryPath;
    private static volatile Path screenshotsDirectoryPath;
    private static volatile String painterDllPath;
    private static volatile String structuredExceptionHookPath;
    private static volatile Consumer<String> statisticsKeyEventListener;
    private static volatile Runnable chartReopenRequestListener;
    private static volatile Runnable contextSwitchLagDetectedListener;
    private static volatile LongConsumer remainingFreeSpaceForCacheListener;
    private static volatile HeatmapMenuExtension heatmapMenuExtension;

    private EmbeddedConfigurator() {
    }

    public static Layer1ApiProvider getProvider() {
        return PROVIDER;
    }

    /**
     * Asks the engine to confirm the feature package signed for the user; the callback gets the
     * answer. The stand-in cannot check the signature, so the answer is always false.
     */
    public static void initialize(FeaturePackage featurePackage, String vendorId, String userId, long signatureTime,
        byte[] messageAuthenticationCode, boolean darkMode, Consumer<Boolean> callback)
    {
        EmbeddedConfigurator.darkMode = darkMode;
        changeFeaturePackage(featurePackage, vendorId, userId, signatureTime, messageAuthenticationCode, callback);
    }

    /**
     * Asks the engine to confirm another feature package; answered as {@link #initialize}.
     */
    public static void changeFeaturePackage(FeaturePackage featurePackage, String vendorId, String userId,
        long signatureTime, byte[] messageAuthenticationCode, Consumer<Boolean> callback)
    {
        EmbeddedConfigurator.featurePackage = featurePackage;
        Log.warn(UNCONFIRMED_MESSAGE + ": " + featurePackage + " for " + userId);
        callback.accept(false);
    }

    /**
     * Connects the provider of the type. Without a confirmed feature package its login fails.
     */
    public static void connect(ProviderType providerType) {
        Log.info("Connecting " + providerType);
        PROVIDER.loginFailed(LoginFailedReason.FORBIDDEN, UNCONFIRMED_MESSAGE);
    }

    /**
     * Disconnects the provider of the type; it never connected.
     */
    public static void disconnect(ProviderType providerType) {
        Log.info("Disconnecting " + providerType);
    }

    public static void start(JFrame parentFrame) {
        frame = parentFrame;
    }

    public static void stop() {
        frame = null;
    }

    /**
     * Writes the engine's settings to the settings storage, when one is set.
     */
    public static void saveSettings() {
        SettingsStorage storage = settingsStorage;
        Boolean state = gpuAcceleration;
        if (storage != null && state != null) {
            storage.saveSettings(SETTINGS_KEY, (GPU_ACCELERATION_SETTING + state).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Sets where the settings are kept and reads those saved there before.
     */
    public static void setSettingsStorrage(SettingsStorage storage) {
        settingsStorage = storage;
        byte[] saved = storage.loadSettings(SETTINGS_KEY);
        if (saved != null) {
            String setting = new String(saved, StandardCharsets.UTF_8).trim();
            if (setting.startsWith(GPU_ACCELERATION_SETTING)) {
                gpuAcceleration = Boolean.valueOf(setting.substring(GPU_ACCELERATION_SETTING.length()));
            }
        }
    }

    /**
     * Whether GPU acceleration is on: the state set or saved last, else the default.
     */
    public static boolean getGpuAccelerationState() {
        Boolean state = gpuAcceleration;
        return state != null ? state : gpuAccelerationDefault;
    }

    public static void setGpuAccelerationState(boolean enabled) {
        gpuAcceleration = enabled;
    }

    public static void setGpuAccelerationDefault(boolean enabled) {
        gpuAccelerationDefault = enabled;
    }

    /**
     * Checks whether GPU acceleration works and switches it off if not. The stand-in draws with
     * Swing alone, which works either way, so the state stays as it is.
     */
    public static void blockingCheckGpuAccelerationAvailability(String javaHome, String classPath, boolean force) {
        Log.info("GPU acceleration check: " + getGpuAccelerationState());
    }

    public static void setInstrumentProfiles(List<InstrumentProfile> profiles) {
        instrumentProfiles = Collections.unmodifiableList(new ArrayList<>(profiles));
    }

    /**
     * Sets how much history to load for the symbol when it is subscribed to.
     */
    public static void setHistoricalDataSettings(String symbol, String exchange, String type, long periodNanos) {
        Log.info("Historical data for " + symbol + type + ": " + periodNanos + " ns");
    }

    /**
     * Loads more history for the instrument of the alias; the stand-in's provider holds no
     * instruments.
     */
    public static void loadAdditionalHistoricalData(String alias, long periodNanos) {
        Log.info("No instrument " + alias + " to load history for");
    }

    public static void setDxfeedServerAddress(String address) {
        dxfeedServerAddress = address;
    }

    public static void setDxfeedTokenGenerationFunction(Function<String, String> function) {
        dxfeedTokenGenerationFunction = function;
    }

    public static void setInstrumentDuplicationEnabled(boolean enabled) {
        instrumentDuplicationEnabled = enabled;
    }

    public static void setAdditionalHistoricalDataButtonVisible(boolean visible) {
        additionalHistoricalDataButtonVisible = visible;
    }

    public static void setGettingStartedGuideEnabled(boolean enabled) {
        gettingStartedGuideEnabled = enabled;
    }

    public static void setCachePath(Path path) {
        cachePath = path;
    }

    public static void setDataLibraryPath(Path path) {
        dataLibraryPath = path;
    }

    public static void setSoundDirectoryPath(Path path) {
        soundDirectoryPath = path;
    }

    public static void setFeedsDirectoryPath(Path path) {
        feedsDirectoryPath = path;
    }

    public static void setTemporaryFilesDirectoryPath(Path path) {
        temporaryFilesDirectoryPath = path;
    }

    public static void setScreenshotsDirectoryPath(Path path) {
        screenshotsDirectoryPath = path;
    }

    /**
     * Loads the C runtime library from the path; the stand-in uses no native code, so there is
     * nothing to load.
     */
    public static void loadMsvcrt(String path) {
        Log.info("No native runtime needed: " + path);
    }

    public static void setPainterDllForcedPath(String path) {
        painterDllPath = path;
    }

    public static void setStructuredExceptionHookForcedPath(String path) {
        structuredExceptionHookPath = path;
    }

    public static void setStatisticsKeyEventListener(Consumer<String> listener) {
        statisticsKeyEventListener = listener;
    }

    public static void setChartReopenRequestListener(Runnable listener) {
        chartReopenRequestListener = listener;
    }

    public static void setContextSwitchLagDetectedListener(Runnable listener) {
        contextSwitchLagDetectedListener = listener;
    }

    public static void setRemainingFreeSpaceForCacheListener(LongConsumer listener) {
        remainingFreeSpaceForCacheListener = listener;
    }

    public static void extendHeatmapRightClickMenu(HeatmapMenuExtension extension) {
        heatmapMenuExtension = extension;
    }

    /**
     * Takes the panel colours from the look and feel's "bookmap." defaults.
     */
    public static void applyTosColorMaps() {
        background = UIManager.getColor("bookmap.TEXT_BACKGROUND");
        foreground = UIManager.getColor("bookmap.TEXT_FOREGROUND");
    }

    public static void enableDarkMode(boolean enabled) {
        darkMode = enabled;
    }

    /**
     * The background of the engine's panels: the applied colour, else one for the mode.
     */
    static Color background() {
        Color color = background;
        return color != null ? color : darkMode ? Color.DARK_GRAY : Color.WHITE;
    }

    /**
     * The text colour of the engine's panels: the applied colour, else one for the mode.
     */
    static Color foreground() {
        Color color = foreground;
        return color != null ? color : darkMode ? Color.LIGHT_GRAY : Color.BLACK;
    }
}
