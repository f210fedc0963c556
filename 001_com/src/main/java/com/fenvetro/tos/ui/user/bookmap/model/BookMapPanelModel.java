/*
 * Turns lock, enable, on-demand mode and the global-parameter URL into two combined statuses for a
 * panel. Each is held in a BookMapStatusConjunction keyed by an enum. The model status combines
 * LOCKING, ENABLING and ON_DEMAND. Each change of the model status is forwarded to the panel
 * listener and also stored as the MODEL key of the user-guide status, which it shares with URL.
 * Property events, Locker calls and setEnabled update single keys. init must run after
 * construction to register actions and listeners and to push the first values. GpuSettings passes
 * GPU queries to the shared BookMapModel.
 */
package com.fenvetro.tos.ui.user.bookmap.model;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.bookmap.BookMapException;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.ui.locking.Lockable;
import com.fenvetro.tos.ui.locking.Locker;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.bookmap.config.BookMapInitializer;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapLogging;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapStatus;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapStatusConjunction;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.techchart.TosChartOrderActionItem;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Business logic of the Book Map panel.
 * <br>
 * This class is responsible for reporting model and user guide status changes via {@link Listener}.
 */
@NonNls
public class BookMapPanelModel
    implements PropertyListener, Lockable
{

    private static final BookMapLogging log = new BookMapLogging(BookMapPanelModel.class);

    /**
     * Cell node names start with this same prefix, so they also match CONFIG_PREFIX.
     */
    private static final String CONFIG_PREFIX = "BOOK_MAP_";
    private static final String CELL_CONFIG_PREFIX = "BOOK_MAP_CELL";

    private final ContextDescriptor cd;
    private final Locker locker;
    private final Function<ContextDescriptor, Boolean> allSymbolsAllowed;
    private final BookMapModel bookMapModel;

    private final BookMapStatusConjunction<UserGuideStatusKey> userGuideStatus;
    private final BookMapStatusConjunction<ModelStatusKey> modelStatus;

    private final GpuSettings gpuSettings = new GpuSettings();

    @Nullable
    private String userGuideUrl;
    private boolean locked;

    public BookMapPanelModel(
        @NotNull ContextDescriptor cd,
        @NotNull Locker locker,
        @NotNull Listener listener
    ) {
        // Throws BookMapException if no model is registered for the context. Only the model
        // returned by BookMapInitializer.lookup is used.
        this(cd, locker, BookMapModel::isAllSymbolsAllowed, listener,
            BookMapInitializer.lookup(cd).orElseThrow(BookMapException::new));
    }

    BookMapPanelModel(
        @NotNull ContextDescriptor cd,
        @NotNull Locker locker,
        @NotNull Function<ContextDescriptor, Boolean> allSymbolsAllowed,
        @NotNull Listener listener,
        @NotNull BookMapModel bookMapModel
    ) {
        this.cd = cd;
        this.locker = locker;
        this.allSymbolsAllowed = allSymbolsAllowed;
        this.bookMapModel = bookMapModel;
        // Built before modelStatus because the model callback writes into userGuideStatus.
        this.userGuideStatus = new BookMapStatusConjunction<>(UserGuideStatusKey.values(), status -> {
            log.debug(this, "User guide status: " + status + ", url=" + userGuideUrl);
            listener.userGuideStatusChanged(status);
        });
        this.modelStatus = new BookMapStatusConjunction<>(ModelStatusKey.values(), status -> {
            log.debug(this, "Model status: " + status);
            listener.modelStatusChanged(status);
            // Passes each combined model status on as the MODEL input of the user-guide status.
            userGuideStatus.set(UserGuideStatusKey.MODEL, status);
        });
    }

    /**
     * Registers actions, the lockable and the property listeners before it sets and sends the
     * first statuses.
     */
    public void init(boolean enabled) {
        initContextMenuActions(cd);
        locker.registerLockable(this);
        cd.addListener(SystemContext.ROOT, this);
        cd.addListener(GlobalParametersProperty.KEY, this);
        cd.addListener(OnDemandModeProperty.KEY, this);
        initAndNotify(enabled);
    }

    @NotNull
    public BookMapStatus getModelStatus() {
        return modelStatus.getStatus();
    }

    @Nullable
    public String getUserGuideUrl() {
        return userGuideUrl;
    }

    public boolean isUnsubscribeActionAvailable() {
        return allSymbolsAllowed.apply(cd);
    }

    @NotNull
    public Optional<GpuSettings>  getGpuSettings() {
        // Empty until the model is initialized and reports that a GPU is available.
        return bookMapModel.isGpuAvailable() ? Optional.of(gpuSettings) : Optional.empty();
    }

    public void setEnabled(boolean enabled) {
        BookMapStatus status = BookMapStatus.valueOf(enabled);
        modelStatus.set(ModelStatusKey.ENABLING, status);
    }

    /*
     * PropertyListener
     */

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // After disconnection only the ROOT event matters, and it unregisters from the locker.
        // Other keys are ignored until the context is connected again.
        if (!SystemContext.ROOT.isConnected(cd)) {
            if (key == SystemContext.ROOT) {
                locker.unregisterLockable(this);
            }
        } else if (key == GlobalParametersProperty.KEY) {
            userGuideStatus.set(UserGuideStatusKey.URL, readUserGuideStatus());
        } else if (key == OnDemandModeProperty.KEY) {
            BookMapStatus status = readOnDemandStatus();
            modelStatus.set(ModelStatusKey.ON_DEMAND, status);
        }
    }

    /**
     * Locks Book Map model.
     */
    @Override
    public void lock() {
        // Stores the lock state so that initAndNotifyModelStatus can set LOCKING correctly if init
        // runs later.
        locked = true;
        modelStatus.set(ModelStatusKey.LOCKING, BookMapStatus.DISABLED);
    }

    /**
     * Unlocks Book Map model.
     */
    @Override
    public void unlock() {
        locked = false;
        modelStatus.set(ModelStatusKey.LOCKING, BookMapStatus.ENABLED);
    }

    public boolean isLocked() {
        return locked;
    }

    /*
     * Static methods
     */

    @NotNull
    public static String getConfigPrefix() {
        return CONFIG_PREFIX;
    }

    /**
     * Removes every preferences child whose name starts with the cell prefix.
     */
    public static void removeCellNodes(@NotNull LayoutPreferences prefs) {
        Arrays.stream(prefs.childrenNames())
            .filter(name -> name.startsWith(CELL_CONFIG_PREFIX))
            .map(prefs::node)
            .forEach(Preferences::removeNode);
    }

    /*
     * Private logic
     */

    private void initAndNotify(boolean enabled) {
        // Model status comes first because the user-guide setup reads its combined value.
        initAndNotifyModelStatus(enabled);
        initAndNotifyUserGuideStatus();
    }

    private void initAndNotifyModelStatus(boolean enabled) {
        Map<ModelStatusKey, BookMapStatus> modelStatuses = new EnumMap<>(ModelStatusKey.class);
        modelStatuses.put(ModelStatusKey.LOCKING, BookMapStatus.valueOf(!locked));
        modelStatuses.put(ModelStatusKey.ENABLING, BookMapStatus.valueOf(enabled));
        modelStatuses.put(ModelStatusKey.ON_DEMAND, readOnDemandStatus());
        modelStatus.initAndNotify(modelStatuses);
    }

    private void initAndNotifyUserGuideStatus() {
        BookMapStatus urlStatus = readUserGuideStatus();
        Map<UserGuideStatusKey, BookMapStatus> userGuideStatuses = new EnumMap<>(UserGuideStatusKey.class);
        userGuideStatuses.put(UserGuideStatusKey.MODEL, modelStatus.getStatus());
        userGuideStatuses.put(UserGuideStatusKey.URL, urlStatus);
        userGuideStatus.initAndNotify(userGuideStatuses);
    }

    @NotNull
    private BookMapStatus readUserGuideStatus() {
        // Also updates userGuideUrl as a side effect. A null or blank URL gives valueOf(false).
        userGuideUrl = GlobalParametersProperty.getGlobalParameters(cd).getBookmapLandingTlcPageUrl();
        return BookMapStatus.valueOf(StringUtils.isNotBlank(userGuideUrl));
    }

    @NotNull
    private BookMapStatus readOnDemandStatus() {
        // On-demand mode gives valueOf(false) for the ON_DEMAND key.
        return BookMapStatus.valueOf(!OnDemandModeProperty.KEY.isOnDemand(cd));
    }

    /**
     * ASK becomes a BUY order action and BID becomes a SELL order action, and the BOOK_MAP action
     * is hidden in this context.
     */
    private static void initContextMenuActions(@NotNull ContextDescriptor cd) {
        ActionRegistry.registerAction(
            cd, SymbolActionItem.ASK, new TosChartOrderActionItem(cd, OrderSide.BUY, false)
        );
        ActionRegistry.registerAction(
            cd, SymbolActionItem.BID, new TosChartOrderActionItem(cd, OrderSide.SELL, true)
        );
        ActionRegistry.hideAction(cd, SymbolActionItem.BOOK_MAP);
    }

    /*
     * Helper Classes
     */

    private enum ModelStatusKey {
        LOCKING,
        ENABLING,
        ON_DEMAND
    }

    private enum UserGuideStatusKey {
        MODEL,
        URL
    }

    /**
     * The private constructor means the gpuSettings field holds the only instance. It reads and
     * writes through the outer bookMapModel.
     */
    @NonNls
    public final class GpuSettings {

        private GpuSettings() {
        }

        public boolean isEnabled() {
            return bookMapModel.isGpuAccelerationEnabled();
        }

        public void setEnabled(boolean enabled) {
            bookMapModel.setGpuAccelerationEnabled(enabled);
        }
    }

    /**
     * Receives each combined status whenever its BookMapStatusConjunction reports it.
     */
    public interface Listener {
        void modelStatusChanged(@NotNull BookMapStatus status);
        void userGuideStatusChanged(@NotNull BookMapStatus status);
    }
}
