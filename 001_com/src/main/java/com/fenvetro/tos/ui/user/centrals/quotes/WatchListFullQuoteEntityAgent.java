/*
 * Keeps a quote table's entity list in step with a subscribed watch list and, when a custom list
 * is set, writes the table's symbol order back to that list. Each change of the watch list
 * triggers a rebuild that creates one entity per symbol. When the list is editable, the rebuild
 * also appends an empty row for typing a new symbol. Symbol changes in the table go to the shared
 * subscriptions filter, and a change in that filter re-runs every subscription update. The
 * doNotClear flag decides whether a newly set list may replace the current rows. The event
 * controller marks a rebuild so that the rows it sets are not written back to the watch list.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.tables.subscriptionfilter.TableSubscriptionsFilter;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.tos.util.WatchListUtil;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Full Quote Entity Agent that support watch lists and pricing agent's current watch list filter.
 */
public class WatchListFullQuoteEntityAgent extends FullQuoteEntityAgent {
    /**
     * Busy only between enter and leave in rebuildWatchListEntities, which tells
     * onEntityListChanged that the change came from the watch list rather than the user.
     */
    private final EventController eventController = new EventController();
    private final WatchListAgent wlAgent;
    private final TableSubscriptionsFilter<FullQuoteEntity> subscriptionsFilter;
    /**
     * When true, isEditable returns false whatever the watch list allows.
     */
    private boolean editingDisabled;
    /**
     * When true, watch list updates no longer rebuild the rows.
     */
    private boolean ignoreWatchlistUpdate;
    /**
     * Set by setWatchListIdDontClear and reset by setWatchListId; while true, neither clearState
     * nor a rebuild replaces the current entities.
     */
    private boolean doNotClear;

    public WatchListFullQuoteEntityAgent(ContextDescriptor cd, Component component) {
        super(cd, component);
        wlAgent = new WatchListAgent(cd);
        // The callback argument is ignored; every watch list update leads to a full rebuild.
        wlAgent.setListener(createdWatchListIdIsUpdated -> rebuildWatchListEntities());
        subscriptionsFilter = TableSubscriptionsFilter.lookup(cd);
        // Whenever the filter changes, all four subscription kinds are refreshed in turn.
        subscriptionsFilter.addListener(this::updateSubscriptions);
    }

    @Override
    public boolean isEditable() {
        if (editingDisabled)
            return false;
        WatchList currentWatchList = wlAgent.getWatchList();
        int user_id = CurrentUserProperty.KEY.getUserId(cd);
        // Editable only for a saved, simple list owned by the current user that is not deleted; a
        // null list means not editable.
        return currentWatchList != null &&
            currentWatchList.getUserId() == user_id &&
            currentWatchList.isSimple() &&
            !WatchListUtil.isNew(currentWatchList.getWatchListId()) &&
            !currentWatchList.isDeleted();
    }

    public void setWatchListId(int listId) {
        // The flag is reset before clearState so that clearState really empties the rows before
        // the new list arrives.
        doNotClear = false;
        clearState();
        wlAgent.setSubscription(listId);
    }

    /**
     * Sets watchlist id without clearing existing state
     *
     * @param listId given list id
     */
    public void setWatchListIdDontClear(int listId) {
        doNotClear = true;
        // The flag stays true for later updates too, so rebuilds keep the current rows until
        // setWatchListId is called.
        wlAgent.setSubscription(listId);
    }

    public boolean isEditingDisabled() {
        return editingDisabled;
    }

    public void setEditingDisabled(boolean editingDisabled) {
        this.editingDisabled = editingDisabled;
    }

    public void setIgnoreWatchlistUpdate(boolean b) {
        ignoreWatchlistUpdate = b;
    }

    @Override
    protected void clearState() {
        // Subscribing to id 0 drops the current list, whether or not the rows are kept.
        wlAgent.setSubscription(0);
        if (!doNotClear) {
            entityList.setEntities(Collections.<FullQuoteEntity>emptyList());
        }
    }

    /**
     * Returns current watch list name.
     *
     * @return current watch list name
     */
    @Override
    public String getWatchListName() {
        return wlAgent.getWatchListName();
    }

    @Override
    public boolean shouldSubscribe(String symbol) {
        // A row without a symbol, such as the blank editing row, always counts as subscribed.
        if (symbol == null)
            return true;
        return subscriptionsFilter.shouldSubscribe(symbol);
    }

    @Override
    protected void entityListStructureChanged() {
        List<String> symbols = entityList.stream()
                .map(FullQuoteEntity::getSymbol)
                .collect(Collectors.toList());

        // The filter must see the current symbols before the base class handles the change, so
        // later subscription checks use the new set.
        subscriptionsFilter.setSymbols(symbols);
        super.entityListStructureChanged();
    }

    @Override
    protected void onEntityListChanged(List<String> symbols) {
        // update watch list if watch list was explicitly set
        WatchList wlHint = wlAgent.getCustomWatchList(true, false);
        // Symbols are pushed back only to an explicitly set custom list, and never while the rows
        // are being rebuilt from that same list, which would echo its own update.
        if (wlHint != null && !eventController.busy()) // event controller is busy when rebuilding list
            wlAgent.setSymbols(symbols);
        super.onEntityListChanged(symbols);
    }

    private void rebuildWatchListEntities() {
        if (ignoreWatchlistUpdate) {
            return;
        }
        eventController.enter();

        List<FullQuoteEntity> newEntities = new ArrayList<FullQuoteEntity>();
        List<String> watchListSymbols = wlAgent.getResult(true).getSymbols();

        for (String symbol : watchListSymbols) {
            // Each symbol is normalised to two-digit future notation before its entity is created.
            String normalSymbol = FutureUtil.toTwoDigitNotation(symbol);
            newEntities.add(createEntityForSymbol(normalSymbol));
        }
        WatchList hint = wlAgent.getCustomWatchList(true, false);
        // An entity without a symbol is appended as a blank row where the user can enter a new
        // symbol; it is only added when the list can be edited.
        if (hint != null && isEditable())
            newEntities.add(new FullQuoteEntity((String) null, null, CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd)));
        // With doNotClear set, the list is built but thrown away, so the rows on screen stay as
        // they are.
        if (!doNotClear) {
            entityList.setEntities(newEntities);
        }
        eventController.leave();
    }

    private void updateSubscriptions() {
        // Each kind of subscription is refreshed from the filter's current symbols.
        updateFullQuotesSubscription();
        updateFundamentalsSubscription();
        updateBorrowSubscription();
        updateSocialMetricsSubscription();
    }

    @Override
    protected void onInstrumentUpdate(Map<String, FullQuote> changedQuotes) {
        // note, that doesn't add subscriptions on fundamentals, borrow
        // and social_metrics
        for (FullQuote fullQuote : changedQuotes.values()) {
            Instrument inst = fullQuote.getInstrument();
            // adding subscription for base / root symbol
            if (inst != null && inst.isOption() && fullQuote.underlying_quote == null) {
                fullQuoteAgent.addSubscription(inst.getUnderlyingSymbol());
                fullQuote.underlying_quote = fullQuoteAgent.getFullQuote(inst.getUnderlyingSymbol());
            }
        }
    }
}
