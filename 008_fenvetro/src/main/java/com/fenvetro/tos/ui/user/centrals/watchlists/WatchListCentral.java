/*
 * Abstract per-context store of watch lists, which WatchListAgent reaches through KEY. Subclasses
 * supply creation of formula and symbol lists, lookup by id or name, the public, personal, local
 * and social-media groupings, permission checks, editing and deletion. The static part holds the
 * test for formula-subscribed lists, and formats watch list errors into a localized message that
 * is handed to Dialogs.showDefaultOptionLater.
 */
package com.fenvetro.tos.ui.user.centrals.watchlists;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.qdext.scanner.WatchListResult;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;

import java.awt.Component;
import java.util.Collection;
import java.util.Map;

public abstract class WatchListCentral extends BaseCentral<WatchListAgent> {
    /**
     * The lookup key agents use with KEY.getValue(cd); a context without a value here makes every
     * agent helper fall back to its empty result.
     */
    public static final PropertyKey<WatchListCentral> KEY = new PropertyKey<>(WatchListCentral.class, false);

    protected WatchListCentral(ContextDescriptor cd) {
        super(cd, KEY);
    }

    protected abstract int createFormulaWatchList(String watchListName, String formula);
    protected abstract int createFormulaWatchList(String watchListName, String formula, String sharedLink);
    protected abstract int createSimpleWatchList(String name, Collection<String> symbols);

    protected abstract WatchListResult getWatchListResult(int watchListId, boolean createEmptyIfNotAvailable);
    protected abstract Map<Integer, WatchList> getPublicWatchLists();
    protected abstract Map<Integer, WatchList> getPersonalWatchLists(boolean simpleOnly, boolean newInclusive);
    protected abstract Map<Integer, WatchList> getSocialMediaWatchLists();
    protected abstract Map<Integer, WatchList> getLocalWatchLists();

    protected abstract boolean isCanSetName(int watchListId, String watchListName);
    protected abstract void showErrorLater(Component parentDialog, String stringError, int watchListId);

    protected abstract boolean isCanUpdateWatchList(int watchListId);
    protected abstract void addSymbols(int watchListId, Collection<String> symbols);
    protected abstract WatchList getWatchList(int watchListId);

    protected abstract boolean isPersonalWatchList(int watchListId);
    protected abstract boolean isPublicWatchList(int watchListId);
    protected abstract boolean isCanDeleteWatchList(int watchListId);
    protected abstract void updateWatchList(int watchListId, String watchListName, Collection<String> symbols);
    protected abstract void updateWatchList(int watchListId, String watchListName, String formula);
    protected abstract void clearSharedLink(int watchListId);

    protected abstract WatchList getAppropriateWatchList();
    protected abstract void deleteWatchList(int watchListId);

    protected abstract boolean isPersonalWatchListsLoaded();
    protected abstract void setSymbols(int watchListId, Collection<String> symbols);
    protected abstract WatchList getPersonalWatchList(String watchListName);


    /**
     * Needs all three conditions: for example id -3, an empty name and a formula give true, while
     * id 7 with the same name and formula gives false. The argument must not be null.
     */
    public static boolean isFormulaSubscribedWatchList(WatchList watchList) {
        return watchList.getWatchListId() < 0 && "".equals(watchList.getName()) && watchList.getFormula() != null;
    }

        private static final String WATCHLIST_ERROR_TITLE = LocalizerHook.getString_u(
			"clientbase.centrals.watchlists.WatchListCentral.WatchlistErrorTitle", 
			"Watchlist Update Error");
        private static final String WATCHLIST_ERROR = LocalizerHook.getString_u(
			"clientbase.centrals.watchlists.WatchListCentral.WatchlistError", 
			"Error occured on watchlist '%1$s':\n%2$s.");
        private static final String NO_NAME = LocalizerHook.getString_u(
			"clientbase.centrals.watchlists.WatchListCentral.NoName", 
			"<no name>");

    /**
     * A null list passes a null name, which the overload below replaces with the NO_NAME
     * placeholder.
     */
    public static void showErrorLater(Component parentDialog, String stringError, WatchList watchList) {
        showErrorLater(parentDialog, stringError, watchList == null ? null : watchList.getName());
    }

    /**
     * A null error shows nothing. Otherwise the name fills %1$s and the error text fills %2$s in
     * the localized template.
     */
    public static void showErrorLater(Component parentDialog, String stringError, String name) {
        if (stringError == null)
            return;
        String error = String.format(WATCHLIST_ERROR, name != null ? name : NO_NAME, stringError);
        Dialogs.showDefaultOptionLater(parentDialog, error, WATCHLIST_ERROR_TITLE, 0);
    }
}
