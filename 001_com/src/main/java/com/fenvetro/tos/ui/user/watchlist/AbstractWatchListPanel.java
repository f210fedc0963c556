/*
 * Keeps a watch list panel's symbol marks in step with the marks stored for the watch list through
 * a WatchListMarkAgent. Choosing a watch list clears the local marks and requests the stored ones.
 * requestInProgress stays true until the reply reaches watchListMarkUpdated, which merges it with
 * any marks made meanwhile and, if there were such marks, sends the merged set back. Later user
 * changes go to the agent through markInformationChanged, limited to symbols still in the list.
 */
package com.fenvetro.tos.ui.user.watchlist;

import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.watchlists.mark.WatchListMarkAgent;
import com.fenvetro.tos.ui.user.centrals.watchlists.mark.WatchListMarkListener;
import com.fenvetro.tos.ui.user.fullquote.BaseFullQuotePanel;
import com.fenvetro.tos.ui.user.util.SymbolMarkHelper;

import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

/**
 * Abstract watch list panel.
 */
public abstract class AbstractWatchListPanel extends BaseFullQuotePanel implements WatchListMarkListener,
        SymbolMarkHelper.SymbolMarkListener
{

    protected AbstractWatchListPanel(ContextDescriptor cd, LayoutManager layout,
        ConfiguredEntityColumn<?>[] defaultColumns, String columnConfiguratorTitle, boolean showGroups)
    {
        // Defaults the menu mode to MANAGABLE.
        this(cd, layout, defaultColumns, columnConfiguratorTitle, showGroups, WatchListMenuMode.MANAGABLE);
    }

    protected AbstractWatchListPanel(ContextDescriptor cd, LayoutManager layout,
        ConfiguredEntityColumn<?>[] defaultColumns, String columnConfiguratorTitle, boolean showGroups,
        WatchListMenuMode watchListMenuMode)
    {
        super(cd, layout, defaultColumns, columnConfiguratorTitle, showGroups, watchListMenuMode);
        // The panel listens both to local mark changes, through markInformationChanged, and to the
        // agent's replies, through watchListMarkUpdated.
        getSymbolMarkHelper().addMarkListener(this);
        wlmAgent = new WatchListMarkAgent(cd);
        wlmAgent.setListener(this);
    }

    protected abstract SymbolMarkHelper getSymbolMarkHelper();

    public static final String WAITING_FOR_DATA =
            LocalizerHook.getString_u("userbase.watchlist.AbstractWatchListPanel.WaitingForData", "Waiting for data...");
    public static final String THIS_WATCHLIST_HAS_NO_SYMBOLS =
            LocalizerHook.getString_u("userbase.watchlist.AbstractWatchListPanel.ThisWatchlistHasNoSymbols",
            "This watchlist has no symbols.");

    /*------------------------------ Fields ------------------------------*/

    protected final WatchListMarkAgent wlmAgent;
    /**
     * True from a selection request in setWatchListId until its reply arrives; while it is true,
     * user mark changes are not sent.
     */
    private boolean requestInProgress;

    /*------------------------------ Public Methods ------------------------------*/

    public Collection<String> getSymbols() {
        // Returns the non-null, non-empty symbols of the current entity list as a new list in list
        // order; duplicates are kept.
        EntityList<FullQuoteEntity> entityList = fqeAgent.getEntityList();
        Collection<String> symbols = new ArrayList<>(entityList.size());
        for (FullQuoteEntity entity : entityList) {
            String symbol = entity.getSymbol();
            if (symbol != null && !symbol.isEmpty())
                symbols.add(symbol);
        }
        return symbols;
    }

    public void watchListMarkUpdated(Collection<String> markedSymbols) {
        if (requestInProgress) {
            // Cleared before markInformationChanged is called below, because that method sends
            // nothing while a request is pending.
            requestInProgress = false;
            // Checked before the merge: only marks the user made while waiting make the merged set
            // differ from the stored one, so only then is it sent back.
            boolean isModified = !getSymbolMarkHelper().isEmpty();
            getSymbolMarkHelper().addMarkedSymbols(markedSymbols);
            if (isModified)
                markInformationChanged(true);
        } else {
            // Outside a pending request, the received marks replace the local ones instead of
            // being merged with them.
            getSymbolMarkHelper().setMarkedSymbols(markedSymbols);
        }
    }

    @Override
    public void markInformationChanged(boolean byUser) {
        if (byUser && !requestInProgress && wlmAgent.isWatchListSet()) {
            Set<String> symbols = getSymbolMarkHelper().getMarkedSymbols();
            // Drops marks on symbols that are no longer in the list before sending.
            symbols.retainAll(getSymbols());
            wlmAgent.setWathchListMark(symbols);
        }
    }

    @Override
    public void setWatchListId(int watchListId) {
        // Old marks are cleared before the request, so the reply merges only with marks made after
        // this point. With no watch list set, no request is made and requestInProgress keeps its
        // previous value.
        super.setWatchListId(watchListId);
        wlmAgent.setWatchListId(watchListId);
        getSymbolMarkHelper().clearMarkedSymbols();
        if (wlmAgent.isWatchListSet()) {
            requestInProgress = true;
            wlmAgent.requestWatchListSelection();
        }
    }

}
