/*
 * Decides what a book map cell shows: nothing, a placeholder of some type, or the book map frame
 * for a subscribed instrument. Symbol outcomes arrive through the BookMapSymbolListener callbacks.
 * A valid one is subscribed through BookMapModel, and the book map appears only when subscribed
 * later confirms the same instrument. Before any switch, the previously held instrument is
 * released back to BookMapModel. Status, subscription and grid changes also drive the view, and
 * each change is reported to listeners. The view model owns a BookMapSymbolSelectorModel built on
 * its own child descriptor and delegates configuration to it.
 */
package com.fenvetro.tos.ui.user.bookmap.model;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.bookmap.instrument.BookMapCurrentInstrument;
import com.fenvetro.tos.ui.user.bookmap.instrument.BookMapInstrument;
import com.fenvetro.tos.ui.user.bookmap.listener.BookMapSymbolListener;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapLogging;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapPlaceholderType;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapStatus;
import com.fenvetro.tos.ui.user.bookmap.utils.SubscriptionsExceededException;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.dxfeed.ipf.InstrumentProfile;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import javax.swing.JFrame;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * currentView and currentInstrument together form the state every callback reads, so changes
 * should go through the private show and reset helpers.
 */
@NonNls
public class BookMapViewModel implements BookMapSymbolListener, Configurable {

    private static final BookMapLogging log = new BookMapLogging(BookMapViewModel.class);

    private final BookMapModel bookMapModel;
    private final BookMapSymbolSelectorModel symbolSelectorModel;

    private final Set<Listener> listeners = new HashSet<>();
    /**
     * May hold an instrument without a subscribed book map instrument, as after
     * onUnavailableSymbol or reset.
     */
    private final BookMapCurrentInstrument currentInstrument = new BookMapCurrentInstrument();

    /**
     * Taken from the last accepted subscribed call and passed along in every bookMapShown,
     * including re-shows from update and setStatus.
     */
    private boolean firstSubscription;
    /**
     * Grid flags are reported through rearranged only when at least one of them changes, or on
     * init.
     */
    private boolean bottomRow;
    private boolean menuAvailable;
    @NotNull
    private ViewType currentView = ViewType.EMPTY;
    @NotNull
    private BookMapStatus status = BookMapStatus.ENABLED;

    /**
     * cd must be assigned before the selector model is built, because that model derives its own
     * descriptor from it. Seeding demo profiles here fires nothing, since the new selector model
     * has no listeners yet.
     */
    public BookMapViewModel(@NotNull ContextDescriptor parentCd, @NotNull BookMapModel bookMapModel) {
        cd = new ContextDescriptor(parentCd);
        this.bookMapModel = bookMapModel;
        symbolSelectorModel = new BookMapSymbolSelectorModel(cd);
        // set initial data
        symbolSelectorModel.setDemoProfiles(bookMapModel.getDemoProfiles());
    }

    //----------------------------------- fields -----------------------------------

    private final ContextDescriptor cd;

    //----------------------------------- public methods -----------------------------------

    @NotNull
    public ContextDescriptor getContextDescriptor() {
        return cd;
    }

    /**
     * Exposes the selector model only by passing it to a factory, for example to build a component
     * bound to it.
     */
    @NotNull
    public <T> T createWithSymbolSelectorModel(@NotNull Function<BookMapSymbolSelectorModel, T> factory) {
        return factory.apply(symbolSelectorModel);
    }

    @Nullable
    public String getSymbol() {
        return symbolSelectorModel.getSymbol();
    }

    @Nullable
    public String getCheckedSymbol() {
        return symbolSelectorModel.getCheckedSymbol();
    }

    /**
     * False when no symbol is set, when it is blank, or while the selector model is in error
     * state.
     */
    public boolean isValidSymbol() {
        return StringUtils.isNotBlank(getCheckedSymbol());
    }

    public void setSymbol(@Nullable String symbol) {
        symbolSelectorModel.setSymbol(symbol);
    }

    public void setDemoProfiles(@NotNull List<InstrumentProfile> profiles) {
        symbolSelectorModel.setDemoProfiles(profiles);
    }

    public void addListener(@NotNull Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NotNull Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Empty during a placeholder even if a subscription exists; only the shown book map counts.
     */
    @NotNull
    public Optional<BookMapInstrument> getCurrentInstrument() {
        if (currentView == ViewType.BOOK_MAP) {
            return currentInstrument.getBookMapInstrument();
        }
        return Optional.empty();
    }

    // init / destroy

    public void init() {
        showPlaceholder(BookMapPlaceholderType.WAIT_SYMBOL);
        fireRearranged();
    }

    /**
     * Releases and forgets the instrument. The cleared event fires only if something other than
     * the empty view was showing.
     */
    public void destroy() {
        releaseInstrumentIfExists();
        currentInstrument.clear();

        showEmptyViewIfNeeded();
    }

    //------ reset case ------

    public void reset() {
        releaseInstrumentIfExists();
        currentInstrument.setBookMapInstrument(null);

        showPlaceholder(BookMapPlaceholderType.LOADING);

        log.debug(this, "reset");
    }

    //------ refresh case ------

    public void update() {
        currentInstrument.getBookMapInstrument().ifPresent(instrument -> {
            if (currentView == ViewType.BOOK_MAP) {
                showBookMap(instrument);
            }
        });
    }

    //----------------------------------- status -----------------------------------

    public void setStatus(@NotNull BookMapStatus status) {
        if (this.status == status) {
            return;
        }
        log.debug(this, "setStatus: " + this.status + " => " + status);
        this.status = status;

        switch (status) {
            case ENABLED:
                if (currentView == ViewType.EMPTY) {
                    currentInstrument.getBookMapInstrument()
                        .map(instrument -> {
                            showBookMap(instrument);
                            return instrument;
                        })
                        .orElseGet(() -> {
                            showPlaceholder(BookMapPlaceholderType.WAIT_SYMBOL);
                            return null;
                        });
                }
                break;
            default:
                showEmptyViewIfNeeded();
                break;
        }
    }

    //----------------------------------- subscription -----------------------------------

    public void subscriptionGranted(boolean reinitialized) {
        subscriptionChanged(reinitialized);
    }

    public void subscriptionRevoked(boolean reinitialized) {
        subscriptionChanged(reinitialized);
    }

    public void subscriptionFailed() {
        showPlaceholder(BookMapPlaceholderType.FAILURE);
    }

    /**
     * Stale confirmations are dropped. If the status is not enabled, the subscription is kept but
     * the empty view is shown; setStatus(ENABLED) later brings the book map up.
     */
    public void subscribed(@NotNull BookMapInstrument instrument, boolean firstSubscription) {
        // ignore instruments other than the current one
        if (!currentInstrument.match(instrument)) {
            return;
        }

        this.firstSubscription = firstSubscription;

        if (status.isEnabled()) {
            showBookMap(instrument);
        } else {
            showEmptyViewIfNeeded();
        }
    }

    //----------------------------------- grid -----------------------------------

    public void setGridParameters(boolean bottomRow, boolean menuAvailable) {
        if (this.bottomRow == bottomRow && this.menuAvailable == menuAvailable) {
            return;
        }
        this.bottomRow = bottomRow;
        this.menuAvailable = menuAvailable;

        fireRearranged();
    }

    //------------------------------- BookMapSymbolListener -------------------------------

    @Override
    public void onWaitSymbol() {
        resetSymbol(BookMapPlaceholderType.WAIT_SYMBOL, true);
    }

    @Override
    public void onWaitData() {
        showPlaceholder(BookMapPlaceholderType.LOADING);
    }

    /**
     * Unlike onWaitSymbol, listeners get empty=false because a symbol exists but was rejected.
     */
    @Override
    public void onInvalidSymbol() {
        resetSymbol(BookMapPlaceholderType.EMPTY, false);
    }

    /**
     * Keeps the instrument without subscribing, behind an EMPTY placeholder.
     */
    @Override
    public void onUnavailableSymbol(@NotNull Instrument instrument) {
        updateSymbol(BookMapPlaceholderType.EMPTY, instrument);
    }

    /**
     * Skipped while BookMapModel reinitializes or for a duplicate. Otherwise the old subscription
     * is released and LOADING is shown; the book map appears only when subscribed confirms it. If
     * the subscription limit is hit, an EMPTY placeholder is shown and the selector model enters
     * error state, which fires subscriptionsExceeded to its listeners.
     */
    @Override
    public void onValidSymbol(@NotNull Instrument instrument) {
        if (bookMapModel.isReinitializing() || shouldBeSkipped(instrument)) {
            return;
        }

        releaseInstrumentIfExists();
        currentInstrument.clear();
        showPlaceholder(BookMapPlaceholderType.LOADING);
        try {
            currentInstrument.setBookMapInstrument(bookMapModel.subscribe(instrument));
            currentInstrument.setInstrument(instrument);
            listeners.forEach(listener -> listener.symbolUpdated(false));
        } catch (SubscriptionsExceededException ignore) {
            releaseInstrumentIfExists();
            showPlaceholder(BookMapPlaceholderType.EMPTY);
            symbolSelectorModel.subscriptionsExceeded();
        }
    }

    //----------------------------------- Configurable -----------------------------------

    @Override
    public void loadConfiguration(@NotNull Preferences node) {
        // let the model do it
        symbolSelectorModel.loadConfiguration(node);
    }

    @Override
    public void storeConfiguration(@NotNull Preferences node) {
        symbolSelectorModel.storeConfiguration(node);
    }

    //----------------------------------- private stuff -----------------------------------

    private boolean shouldBeSkipped(@NotNull Instrument instrument) {
        // skip fake (not actual) instruments
        if (instrument.isFake()) {
            return true;
        }

        // skip the instrument that is already current unless a placeholder is shown
        return (currentView == ViewType.EMPTY || currentView == ViewType.BOOK_MAP) &&
            currentInstrument.match(instrument);
    }

    /**
     * Forgets both the instrument and the subscription, then shows the given placeholder.
     */
    private void resetSymbol(@NotNull BookMapPlaceholderType type, boolean empty) {
        releaseInstrumentIfExists();
        currentInstrument.clear();
        showPlaceholder(type);
        listeners.forEach(listener -> listener.symbolUpdated(empty));
    }

    /**
     * Drops the subscription but remembers the instrument.
     */
    private void updateSymbol(@NotNull BookMapPlaceholderType type, @NotNull Instrument instrument) {
        releaseInstrumentIfExists();
        currentInstrument.setBookMapInstrument(null);
        currentInstrument.setInstrument(instrument);
        showPlaceholder(type);
        listeners.forEach(listener -> listener.symbolUpdated(false));
    }

    /**
     * Listeners hear about every change. On reinitialization the current instrument's symbol is
     * re-checked behind LOADING. With no instrument the symbol is null, so checkSymbol returns at
     * once and WAIT_SYMBOL stays.
     */
    private void subscriptionChanged(boolean reinitialized) {
        listeners.forEach(Listener::subscriptionChanged);
        if (reinitialized) {
            String symbol = currentInstrument.getInstrument()
                .map(instrument -> {
                    showPlaceholder(BookMapPlaceholderType.LOADING);
                    return instrument.getSymbol();
                })
                .orElseGet(() -> {
                    showPlaceholder(BookMapPlaceholderType.WAIT_SYMBOL);
                    return null;
                });
            symbolSelectorModel.checkSymbol(symbol);
        }
    }

    private void releaseInstrumentIfExists() {
        currentInstrument.getBookMapInstrument().ifPresent(bookMapModel::instrumentReleased);
    }

    /**
     * Fires cleared at most once per transition into the empty view.
     */
    private void showEmptyViewIfNeeded() {
        if (currentView == ViewType.EMPTY) {
            return;
        }
        currentView = ViewType.EMPTY;
        listeners.forEach(Listener::cleared);

        log.debug(this, "show empty view");
    }

    /**
     * Always fires, even if the same placeholder type is already showing.
     */
    private void showPlaceholder(@NotNull BookMapPlaceholderType type) {
        currentView = ViewType.PLACEHOLDER;
        listeners.forEach(listener -> listener.placeholderShown(type));

        log.debug(this, "show placeholder " + type);
    }

    /**
     * The instrument is acquired on BookMapModel before the frame is fetched and listeners are
     * told.
     */
    private void showBookMap(@NotNull BookMapInstrument instrument) {
        bookMapModel.instrumentAcquired(instrument);
        currentView = ViewType.BOOK_MAP;
        listeners.forEach(listener -> listener.bookMapShown(instrument.getAlias(), bookMapModel.getFrame(cd), firstSubscription));

        log.debug(this, "show book map " + instrument);
    }

    private void fireRearranged() {
        listeners.forEach(listener -> listener.rearranged(bottomRow, menuAvailable));
    }

    // ---------------------------------- inner classes ----------------------------------

    private enum ViewType {
        EMPTY,
        PLACEHOLDER,
        BOOK_MAP
    }

    /**
     * Receives view changes. The frame in bookMapShown comes from BookMapModel for this view's
     * descriptor.
     */
    public interface Listener {
        void cleared();

        void placeholderShown(@NotNull BookMapPlaceholderType type);

        void bookMapShown(@NotNull String alias, @NotNull JFrame frame, boolean firstSubscription);

        void symbolUpdated(boolean empty);

        void subscriptionChanged();

        void rearranged(boolean bottomRow, boolean menuAvailable);
    }

    /**
     * No-op defaults, so a listener overrides only the events it needs.
     */
    public interface Adapter extends Listener {
        @Override default void cleared() {}
        @Override default void placeholderShown(@NotNull BookMapPlaceholderType type) {}
        @Override default void bookMapShown(@NotNull String alias, @NotNull JFrame frame, boolean firstSubscription) {}
        @Override default void symbolUpdated(boolean empty) {}
        @Override default void subscriptionChanged() {}
        @Override default void rearranged(boolean bottomRow, boolean menuAvailable) {}
    }
}
