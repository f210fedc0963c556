package com.fenvetro.tos.ui.user.centrals.customquotes;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.data.CustomQuote;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSession;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides methods to retrieve and modify custom quotes data
 *
 * @see BaseAgent
 */
public class CustomQuotesAgent extends BaseAgent<CustomQuotesCentral> {

    @Nullable
    private LoadingListener loadingListener;
    @Nullable
    private SavingListener savingListener;
    @Nullable
    private VersionUpdateListener versionUpdateListener;

    /**
     * Initializes this Agent
     *
     * @param cd context descriptor
     * @throws NullPointerException if {@code null} passed as a parameter
     */
    public CustomQuotesAgent(@NotNull ContextDescriptor cd) {
        // The null check runs before the superclass sees the descriptor, so a null fails here with
        // the parameter name in the message.
        super(Objects.requireNonNull(cd, "cd"),
                CustomQuotesCentral.KEY);
    }

    /**
     * Returns CustomQuote by its index.
     *
     * @param index index of CustomQuote
     * @return CustomQuote with specified index. {@code null} if there is no such one.
     */
    @Nullable
    public CustomQuote get(int index) {
        // With no central attached, every lookup reports an absent quote instead of failing.
        if (central == null) {
            return null;
        }
        return central.get(index);
    }

    /**
     * Returns name of custom quote.
     *
     * @param index index of CustomQuote
     * @return name of CustomQuote element. For absent custom quote returns {@code null}.
     */
    @Nullable
    public String getName(int index) {
        CustomQuote customQuote = get(index);
        return (customQuote == null) ? null : customQuote.getName();
    }

    /**
     * Returns formula for request.
     *
     * @param index index of CustomQuote
     * @return formula text or {@code null} if there is no such one.
     */
    @Nullable
    public String getFormulaAndAP(int index) {
        CustomQuote customQuote = get(index);
        if (customQuote == null) {
            return null;
        }
        // Attributes are built up from none: the price type is applied first, then the session is
        // applied to that result.
        String attributes = "";
        attributes = customQuote.getPriceType().changeAttributeForSymbol(attributes);
        attributes = customQuote.getCandleSession().changeAttributeForSymbol(attributes);
        // The aggregation period is wrapped so that the request carries the code, its symbol
        // attributes and the period together.
        return ThinkScriptRequest.toString(attributes, customQuote.getCode(),
                ChartAggregationPeriod.create(customQuote.getAggregationPeriod()));
    }

    /**
     * Saves custom quote with specified index.
     * <ul>
     *   <li>Saving fails immediately if the version of data stored in the local cache
     *       differs from the value of {@code curVer}</li>
     *   <li>In case of saving data to remote server the method changes version of data stored in cache
     *       only if the version on the server has been successfully updated.</li>
     *   <li>In case of mismatch the latest data will be downloaded from remote server to local cache</li>
     * </ul>
     *
     * @param index            index (unique identifier)
     * @param name             new name
     * @param code             new text of formula
     * @param aggregationPeriod   new aggregation period
     * @param candleSession    new candle session
     * @param priceType        new price type
     * @param curVer           the current version is used for optimistic lock
     * @throws NullPointerException if {@code null} passed as the value of any object parameter
     */
    public void save(int index, @NotNull String name, @NotNull String code, @NotNull CandlePeriod aggregationPeriod,
                     @NotNull CandlePrice priceType, @NotNull CandleSession candleSession, int curVer) {
        // Arguments are checked before the central check, so a null argument throws even when no
        // central is attached.
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(code, "code");
        Objects.requireNonNull(aggregationPeriod, "aggregationPeriod");
        Objects.requireNonNull(priceType, "priceType");
        Objects.requireNonNull(candleSession, "candleSession");

        // With no central attached the save is dropped silently and no saving listener is
        // notified.
        if (central == null) {
            return;
        }
        central.save(index, name, code, aggregationPeriod, priceType, candleSession, curVer);
    }

    /**
     * Registers a callback that fires when a cache content (re)loading is finished.
     * The method is expected to be invoked once. Following calls will overwrite the previous one.
     *
     * @param listener listener
     * @throws NullPointerException if {@code null} passed as a parameter
     */
    public void setLoadingListener(@NotNull LoadingListener listener) {
        // Only one listener is kept per kind; a later call replaces the earlier one.
        this.loadingListener = Objects.requireNonNull(listener, "listener");
    }

    /**
     * Register a callback that fires when a save operation is completed, successfully or not.
     * <p>The {@link VersionUpdateListener} must be registered to make sure that the cache has consistent data
     * with the server.
     *
     * @param listener listener
     * @throws NullPointerException if {@code null} passed as a parameter
     */
    public void setSavingListener(@NotNull SavingListener listener) {
        this.savingListener = Objects.requireNonNull(listener, "listener");
    }

    /**
     * Register a callback that fires when an entity is updated in the cache due to the new version has been
     * found on the server. This method may be called if there's several connections for the same user.
     * For example, changes are made from mobile browser but a client is logged in from desktop application.
     * The {@link SavingListener} must be registered to make sure when saving operation succeeds.
     *
     * @param listener listener
     * @throws NullPointerException if {@code null} passed as a parameter
     */
    public void setVersionUpdateListener(@NotNull VersionUpdateListener listener) {
        this.versionUpdateListener = Objects.requireNonNull(listener, "listener");
    }

    /**
     * Called by the central after a load or sync. Nothing happens if no listener was set.
     */
    void notifyLoadingListeners() {
        if (loadingListener != null) {
            loadingListener.onDataLoaded();
        }
    }

    /**
     * Called by the central for both outcomes; on failure newVersion is the version now in the
     * cache, or -1 if none could be loaded.
     */
    void notifySavingListeners(int index, boolean success, int newVersion) {
        if (savingListener != null) {
            savingListener.onSaved(index, success, newVersion);
        }
    }

    /**
     * Called by the central only after a newer version has been fetched because of a server
     * message.
     */
    void notifyVersionUpdateListeners(int index, int newVersion) {
        if (versionUpdateListener != null) {
            versionUpdateListener.onVersionUpdated(index, newVersion);
        }
    }

    /**
     * The callback to be notified when a cache content (re)loading operation is completed.
     */
    @FunctionalInterface
    public interface LoadingListener {

        /**
         * Handles the loading completion event.
         */
        void onDataLoaded();
    }

    /**
     * The callback to be notified when a saving operation is completed.
     */
    @FunctionalInterface
    public interface SavingListener {

        /**
         * Handles the saving completion event.
         *
         * @param index the custom quote index that has been saved.
         * @param success {@code true} if saving was successful.
         *                {@code false} in case of race condition or the save operation has been failed.
         * @param newVersion the current/newer version of the entity stored in the cache.
         */
        void onSaved(int index, boolean success, int newVersion);
    }

    /**
     * The callback to be notified when a new version of an entity has been found and stored in the local cache.
     */
    @FunctionalInterface
    public interface VersionUpdateListener {

        /**
         * Handles the latest version retrieve event.
         *
         * @param index the custom quote index which version has been updated.
         * @param newVersion the newer entity version stored in the cache.
         */
        void onVersionUpdated(int index, int newVersion);
    }
}
