/*
 * Decides which screen a bookmap gadget shows: a placeholder, a landing view or the bookmap
 * itself. It reports each actual switch to a Listener. It registers for events from a BookMapModel
 * and for symbol changes from a BookMapViewModel, and routes most resulting view updates through
 * an invoker built on the model's isInitialized check. The current view, the grid parameters and a
 * status conjunction over three keys are shared state; showing the bookmap enables the view-type
 * key, and the other screens disable it. Teardown runs once, triggered either by the model or by
 * the root system context disconnecting.
 */
package com.fenvetro.tos.ui.user.bookmap.model;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.bookmap.BookMapException;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.bookmap.analytics.BookMapAnalyticsReporter;
import com.fenvetro.tos.ui.user.bookmap.config.BookMapInitializer;
import com.fenvetro.tos.ui.user.bookmap.grid.BookMapGridParameters;
import com.fenvetro.tos.ui.user.bookmap.instrument.BookMapInstrument;
import com.fenvetro.tos.ui.user.bookmap.listener.BookMapModelListener;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapConditionalInvoker;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapLogging;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapPlaceholderType;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapStatus;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapStatusConjunction;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.util.FrameTitleModifier;
import com.dxfeed.ipf.InstrumentProfile;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javax.swing.JMenuItem;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@NonNls
public class BookMapGadgetModel implements BookMapModelListener, Configurable {

    private static final BookMapLogging log = new BookMapLogging(BookMapGadgetModel.class);

    @NotNull private final Listener listener;
    @NotNull private final ContextMenuItemsProvider contextMenuItemsProvider;
    @NotNull private final BookMapModel bookMapModel;
    @NotNull private final BookMapViewModel viewModel;
    @NotNull private final BookMapStatusConjunction<StatusKey> status;
    @NotNull private final BookMapConditionalInvoker invoker;
    private final BooleanSupplier landingAvailable;
    private final Runnable detachedTitleUpdater;

    /**
     * Starts as EMPTY, which none of the show methods treats as already shown, so the first
     * placeholder, landing or bookmap call always notifies the listener.
     */
    @NotNull private ViewType currentView = ViewType.EMPTY;
    @NotNull private BookMapPlaceholderType currentPlaceholder = BookMapPlaceholderType.EMPTY;
    @NotNull private BookMapGridParameters gridParameters = new BookMapGridParameters();

    /**
     * Set only at the end of finalized(), so later calls return early.
     */
    private boolean finalized;

    public BookMapGadgetModel(@NotNull ContextDescriptor cd, @NotNull Listener listener,
                              @NotNull ContextMenuItemsProvider contextMenuItemsProvider)
    {
        // Throws BookMapException when no BookMapInitializer is found for the context; the symbol
        // rule and the remove-on-hide flag come from BookMapModel.
        this(cd, listener, contextMenuItemsProvider,
            BookMapInitializer.lookup(cd).orElseThrow(BookMapException::new),
            BookMapModel::isAllSymbolsAllowed, BookMapModel.isRemoveOnHide());
    }

    /**
     * Takes the model and both policies as arguments instead of looking them up, so the wiring
     * below does not depend on BookMapInitializer.
     */
    BookMapGadgetModel(@NotNull ContextDescriptor cd, @NotNull Listener listener,
                       @NotNull ContextMenuItemsProvider contextMenuItemsProvider,
                       @NotNull BookMapModel bookMapModel,
                       @NotNull Function<ContextDescriptor, Boolean> allSymbolsAllowed, boolean isRemoveOnHide)
    {
        this.listener = listener;
        this.contextMenuItemsProvider = contextMenuItemsProvider;
        this.bookMapModel = bookMapModel;
        viewModel = new BookMapViewModel(cd, bookMapModel);
        // The conjunction receives the key set from getStatusKeys and viewModel::setStatus as the
        // target for its result.
        status = new BookMapStatusConjunction<>(getStatusKeys(isRemoveOnHide), viewModel::setStatus);
        // The invoker is built on bookMapModel.isInitialized; symbol changes, grid changes,
        // subscription updates and configuration load/store all go through it.
        invoker = new BookMapConditionalInvoker(bookMapModel::isInitialized);
        // Evaluated on every call, so it reads the current gridParameters field: for a one-cell
        // grid where allSymbolsAllowed returns false it is true; with several cells or all symbols
        // allowed it is false.
        landingAvailable = () -> gridParameters.isSingleCell() && !allSymbolsAllowed.apply(cd);
        detachedTitleUpdater = () -> FrameTitleModifier.lookup(cd).ifPresent(FrameTitleModifier::updateDetachedTitle);

        bookMapModel.addListener(this);
        viewModel.addListener(new ViewModelListener());
        // Tears the gadget down when the root system context reports it is no longer connected;
        // the event value itself is ignored.
        cd.addListener((PropertyKey) SystemContext.ROOT, ignore -> {
            if (!SystemContext.ROOT.isConnected(cd)) {
                finalized();
            }
        });
    }

    @NotNull
    public <T> T createWithViewModel(@NotNull Function<BookMapViewModel, T> factory) {
        return factory.apply(viewModel);
    }

    public void setStatus(@NotNull BookMapStatus status) {
        // Only the COMMON key is set from outside; REARRANGEMENT and VIEW_TYPE are driven by this
        // class itself.
        this.status.set(StatusKey.COMMON, status);
    }

    public void init() {
        // Shows the loading placeholder; later model events replace it with a failure, empty,
        // landing or bookmap screen.
        showPlaceholder(BookMapPlaceholderType.LOADING);
    }

    @NotNull
    public List<InstrumentProfile> getDemoProfiles() {
        return bookMapModel.getDemoProfiles();
    }

    @Nullable
    public String getSymbol() {
        return viewModel.getCheckedSymbol();
    }

    public void setSymbol(@Nullable String symbol) {
        invoker.invoke(() -> {
            // Uses the blankness of the incoming symbol because the view model still holds the old
            // one here; the no-argument updateCurrentView() would read that stale value.
            updateCurrentView(StringUtils.isBlank(symbol));
            viewModel.setSymbol(symbol);
        });
    }

    public void setProfile(@NotNull InstrumentProfile profile) {
        String symbol = profile.getSymbol();

        setSymbol(symbol);
        // The demo-symbol event is reported only when an analytics reporter exists for this
        // context.
        BookMapAnalyticsReporter.lookup(viewModel.getContextDescriptor())
            .ifPresent(reporter -> reporter.demoSymbolOpened(symbol));
    }

    public void rearrangementStarted() {
        // Disabled while a rearrangement runs and enabled again by rearrangementFinished, so the
        // two calls are meant to come in pairs.
        status.disable(StatusKey.REARRANGEMENT);
    }

    public void rearrangementFinished() {
        status.enable(StatusKey.REARRANGEMENT);
    }

    public void setGridParameters(@NotNull BookMapGridParameters gridParameters) {
        // Stored outside the invoker, so later view updates use the new grid even if the invoker
        // does not run the update now.
        this.gridParameters = gridParameters;
        invoker.invoke(this::updateCurrentView);
    }

    @Override
    public void initializing() {
        viewModel.reset();
    }

    @Override
    public void initializationFailed(boolean reschedule) {
        // A reschedulable failure keeps the loading placeholder; otherwise the failure placeholder
        // is shown.
        showPlaceholder(reschedule ? BookMapPlaceholderType.LOADING : BookMapPlaceholderType.FAILURE);
    }

    @Override
    public void demoSymbolsRetrieved(@NotNull List<InstrumentProfile> profiles) {
        viewModel.setDemoProfiles(profiles);
        listener.demoSymbolsRetrieved(profiles);
    }

    @Override
    public void subscribed(@NotNull BookMapInstrument instrument, boolean firstSubscription) {
        viewModel.subscribed(instrument, firstSubscription);
    }

    @Override
    public void unsubscribed(@NotNull BookMapInstrument instrument) {}

    @Override
    public void subscriptionGranted(boolean reinitialized) {
        // Both grant and revoke recompute the screen from the view model's current symbol before
        // forwarding the event to the view model.
        invoker.invoke(() -> {
            updateCurrentView();
            viewModel.subscriptionGranted(reinitialized);
        });
    }

    @Override
    public void subscriptionRevoked(boolean reinitialized) {
        invoker.invoke(() -> {
            updateCurrentView();
            viewModel.subscriptionRevoked(reinitialized);
        });
    }

    @Override
    public void subscriptionFailed() {
        viewModel.subscriptionFailed();
    }

    @Override
    public void reopened() {
        viewModel.update();
    }

    @Override
    public void finalized() {
        // Repeated calls, from the model or from the root-disconnect listener, return here once
        // teardown has completed.
        if (finalized) {
            return;
        }
        // Unregisters from the model first, so no model events reach this instance while the view
        // model is being destroyed.
        bookMapModel.removeListener(this);
        viewModel.destroy();
        listener.finalized();

        finalized = true;
    }

    @Override
    public void disabled() {
        // Shows the empty placeholder, which also disables VIEW_TYPE.
        showPlaceholder(BookMapPlaceholderType.EMPTY);
    }

    @Override
    @NotNull
    public Optional<Collection<JMenuItem>> contextMenuOpening(@Nullable String alias, long epochNano, long pricePips) {
        // Menus are offered only while the bookmap itself is on screen.
        if (currentView != ViewType.BOOK_MAP) {
            return Optional.empty();
        }
        // Empty when there is no current instrument or its alias differs from the clicked one;
        // otherwise the provider builds items for that time and price.
        return viewModel.getCurrentInstrument()
            .filter(instrument -> instrument.getAlias().equals(alias))
            .map(instrument -> contextMenuItemsProvider.get(instrument, epochNano, pricePips));
    }

    @Override
    public void loadConfiguration(@NotNull Preferences node) {
        invoker.invoke(() -> {
            // Skipped while the landing can be shown (single cell, all symbols not allowed), so
            // neither load nor store touches view-model preferences in that layout.
            if (!landingAvailable.getAsBoolean()) {
                viewModel.loadConfiguration(node);
            }
        });
    }

    @Override
    public void storeConfiguration(@NotNull Preferences node) {
        invoker.invoke(() -> {
            if (!landingAvailable.getAsBoolean()) {
                viewModel.storeConfiguration(node);
            }
        });
    }

    @NotNull
    private static Collection<StatusKey> getStatusKeys(boolean isRemoveOnHide) {
        // With remove-on-hide all three keys take part; otherwise only REARRANGEMENT does, so
        // false gives the list [REARRANGEMENT].
        return isRemoveOnHide
            ? Arrays.asList(StatusKey.values())
            : Collections.singletonList(StatusKey.REARRANGEMENT);
    }

    private void updateCurrentView() {
        // Derives emptiness from the view model's stored symbol, unlike setSymbol, which passes in
        // the incoming one.
        updateCurrentView(StringUtils.isBlank(viewModel.getSymbol()));
    }

    private void updateCurrentView(boolean emptySymbol) {
        // The landing is chosen only when the symbol is blank and landingAvailable holds; for
        // example, a blank symbol in a two-cell grid still shows the bookmap.
        if (emptySymbol && landingAvailable.getAsBoolean()) {
            showLanding();
        } else {
            showBookMap();
        }

        // Recomputed on every update whichever screen was chosen, then passed to the view model
        // together with the bottom-row flag.
        boolean menuAvailable = gridParameters.isManyCells() || viewModel.isValidSymbol();
        viewModel.setGridParameters(gridParameters.isBottomRow(), menuAvailable);
    }

    private void showPlaceholder(@NotNull BookMapPlaceholderType type) {
        // A different placeholder type replaces the current one and notifies the listener again;
        // only a repeat of the same type is skipped.
        if (currentView == ViewType.PLACEHOLDER && currentPlaceholder == type) {
            log.debug(this, "Already shown " + currentView + ' ' + type);
            return;
        }

        currentView = ViewType.PLACEHOLDER;
        currentPlaceholder = type;
        // Every non-bookmap screen disables VIEW_TYPE and showBookMap enables it, so this key
        // tracks whether the bookmap is on screen.
        status.disable(StatusKey.VIEW_TYPE);
        listener.placeholderShown(currentPlaceholder);
        log.debug(this, "Show placeholder " + type);
    }

    private void showLanding() {
        // The landing has no subtype, so any repeat is skipped.
        if (currentView == ViewType.LANDING) {
            log.debug(this, "Already shown " + currentView);
            return;
        }

        currentView = ViewType.LANDING;
        status.disable(StatusKey.VIEW_TYPE);
        listener.landingShown();
        log.debug(this, "Show landing");
    }

    private void showBookMap() {
        if (currentView == ViewType.BOOK_MAP) {
            log.debug(this, "Already shown " + currentView);
            return;
        }

        currentView = ViewType.BOOK_MAP;
        status.enable(StatusKey.VIEW_TYPE);
        listener.bookMapShown();
        log.debug(this, "Show bookMap");
    }

    /**
     * EMPTY is only the initial value; no method sets the view back to it.
     */
    private enum ViewType {
        EMPTY, PLACEHOLDER, LANDING, BOOK_MAP
    }

    private enum StatusKey {
        COMMON, REARRANGEMENT, VIEW_TYPE
    }

    /**
     * Supplies context-menu items for a click on the shown instrument at the given time and price.
     */
    public interface ContextMenuItemsProvider {

        @NotNull
        Collection<JMenuItem> get(@NotNull BookMapInstrument instrument, long epochNano, long pricePips);
    }

    /**
     * Called only when the screen or placeholder type actually changes, plus once per demo-symbol
     * list and once at teardown.
     */
    public interface Listener {

        void demoSymbolsRetrieved(@NotNull List<InstrumentProfile> profiles);

        void placeholderShown(@NotNull BookMapPlaceholderType type);

        void landingShown();

        void bookMapShown();

        void finalized();
    }

    /**
     * Feeds view-model symbol updates back into screen selection and refreshes the detached frame
     * title, both through the invoker.
     */
    private final class ViewModelListener implements BookMapViewModel.Adapter {

        @Override
        public void symbolUpdated(boolean empty) {
            invoker.invoke(() -> {
                updateCurrentView(empty);
                detachedTitleUpdater.run();
            });
        }
    }
}
