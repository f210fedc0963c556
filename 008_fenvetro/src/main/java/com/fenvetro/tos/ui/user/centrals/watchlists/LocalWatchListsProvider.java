/*
 * Builds the system-owned watch lists for one context and returns them keyed by watch list id. The
 * sources are the positions of the current account, the positions of the total account on a live
 * connection, and the symbol sets of two centrals. Each getter returns null when its source is
 * missing or empty, and the collector drops those nulls. The current account list is always built,
 * so the map holds one to four entries. Every list gets a fixed id from 500 to 503, the system
 * user id and a formula made from a simple model of its symbols.
 */
package com.fenvetro.tos.ui.user.centrals.watchlists;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.centrals.LikefolioSymbolsCentral;
import com.fenvetro.tos.ui.user.centrals.TrefisSymbolListCentral;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.util.AccountCalculationUtil;
import com.fenvetro.tos.util.WatchListModel;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class LocalWatchListsProvider {

    /**
     * Display names for the four lists, looked up through the localizer with English fallbacks.
     */
    private static final String CURRENT_ACCOUNT_POSITIONS = LocalizerHook.getString_u(
        "clientbase.centrals.watchlists.LocalWatchListsProvider.CurrentAccountPositions",
        "Current account positions");
    private static final String SOCIAL_SENTIMENT = LocalizerHook.getString_u(
        "clientbase.centrals.watchlists.LocalWatchListsProvider.SocialSentiment",
        "Social Sentiment");
    private static final String ALL_ACCOUNT_POSITIONS = LocalizerHook.getString_u(
        "clientbase.centrals.watchlists.LocalWatchListsProvider.AllAccountPositions",
        "All account positions");
    private static final String COMPANY_PROFILE = LocalizerHook.getString_u(
        "clientbase.centrals.watchlists.LocalWatchListsProvider.CompanyProfile",
        "Company profile");

    private final ContextDescriptor cd;

    public LocalWatchListsProvider(ContextDescriptor cd) {
        this.cd = cd;
    }

    /**
     * Collectors.toMap throws on a duplicate key, which cannot happen here because each getter
     * uses its own id.
     */
    public Map<Integer, WatchList> getLocalWatchLists() {
        return Stream.of(getCurrentAccountPositionsWatchList(), getAllAccountPositionsWatchList(),
                getCompanyProfileWatchList(),getLikefolioWatchList())
            .filter(Objects::nonNull).collect(Collectors.toMap(WatchList::getWatchListId, Function.identity()));
    }

    private WatchList getCurrentAccountPositionsWatchList() {
        // Unlike the central-based lists, this one is built even when the symbol set is empty.
        Set<String> symbols = AccountCalculationUtil.collectSymbolsForAccount(cd, AccountAgent.getCurrentAccount(cd));
        return buildWatchList(500, CURRENT_ACCOUNT_POSITIONS, symbols);
    }

    private WatchList getLikefolioWatchList() {
        LikefolioSymbolsCentral likefolioSymbolsCentral = LikefolioSymbolsCentral.lookup(cd);
        if (likefolioSymbolsCentral == null) {
            return null;
        }
        Set<String> symbols = likefolioSymbolsCentral.getAvailableSymbols();
        if (symbols == null || symbols.isEmpty()) {
            return null;
        }
        return buildWatchList(503, SOCIAL_SENTIMENT, symbols);
    }

    private WatchList getAllAccountPositionsWatchList() {
        // Without a live connection there is no total account to read, so this list is left out.
        if (!SystemContext.LIVE.isConnected(cd)) {
            return null;
        }
        // -1 selects the total account
        if (AccountAgent.getAccount(SystemContext.LIVE.get(cd), -1) == null) {
            return null;
        }
        // The existence check above goes through the live context's descriptor, while the account
        // itself is read through cd.
        Account totalAccount = AccountAgent.getAccount(cd, -1);
        Set<String> symbols = AccountCalculationUtil.collectSymbolsForAccount(cd, totalAccount);
        return buildWatchList(501, ALL_ACCOUNT_POSITIONS, symbols);
    }

    private WatchList getCompanyProfileWatchList() {
        TrefisSymbolListCentral trefisSymbolListCentral = TrefisSymbolListCentral.lookup(cd);
        if (trefisSymbolListCentral == null) {
            return null;
        }
        // A central that exists but has no symbols yields no list, the same as a missing central.
        Set<String> symbols = trefisSymbolListCentral.getAvailableSymbols();
        if (symbols == null || symbols.isEmpty()) {
            return null;
        }
        return buildWatchList(502, COMPANY_PROFILE, symbols);
    }

   /**
    * Builds a list owned by the system user, whose formula comes from a simple model of the given
    * symbols.
    */
   private static WatchList buildWatchList(int watchListId, String name, Set<String> symbols) {
        return new WatchList(watchListId, UserKey.SYSTEM.getUserId(), 0L, 0, name,
            WatchListModel.createSimpleModel(symbols).toFormula());
    }
}
