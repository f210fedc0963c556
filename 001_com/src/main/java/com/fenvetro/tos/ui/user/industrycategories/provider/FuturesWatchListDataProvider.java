package com.fenvetro.tos.ui.user.industrycategories.provider;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.industrycategories.IndustryCategoriesModel;
import com.fenvetro.tos.ui.user.industrycategories.item.IndustryItemType;
import com.fenvetro.tos.ui.user.industrycategories.item.SectorItem;
import com.fenvetro.tos.ui.user.industrycategories.item.WatchListIndustryItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;

/**
 * Builds one Futures sector from two public watch lists, cash-settled and physically-settled,
 * looked up by their fixed names once the agent reports that personal watch lists are loaded. Any
 * list not found is left out. Each item shows a localized label mapped from the list name. Symbol
 * loading is inherited: after the sector check, each update falls through to the base handler.
 */
public class FuturesWatchListDataProvider extends AbstractWatchListDataProvider {
    private static final String FUTURES = LocalizerHook.getString_u(
        "userbase.industrycategories.provider.FuturesWatchListDataProvider.Futures",
        "Futures"
    );
    private static final String CASH_SETTLED_FUTURES = LocalizerHook.getString_u(
        "userbase.industrycategories.provider.FuturesWatchListDataProvider.CashSettledFutures",
        "Cash-Settled Futures"
    );
    private static final String PHYSICALLY_SETTLED_FUTURES = LocalizerHook.getString_u(
        "userbase.industrycategories.provider.FuturesWatchListDataProvider.PhysicallySettledFutures",
        "Physically-Settled Futures"
    );
    @NonNls
    private static final String CASH_SETTLED_FUTURES_WL_NAME = "Cash-Settled Futures";
    @NonNls
    private static final String PHYSICALLY_SETTLED_FUTURES_WL_NAME = "Physically-Settled Futures";
    /**
     * Maps the fixed watch list names to their localized labels. The static block fills it once.
     */
    private static final Map<String, String> NAME_MAPPING = new HashMap<>();
    static {
        NAME_MAPPING.put(CASH_SETTLED_FUTURES_WL_NAME, CASH_SETTLED_FUTURES);
        NAME_MAPPING.put(PHYSICALLY_SETTLED_FUTURES_WL_NAME, PHYSICALLY_SETTLED_FUTURES);
    }

    private boolean ready;

    public FuturesWatchListDataProvider(ContextDescriptor cd, IndustryCategoriesModel model) {
        super(cd, model);
    }

    @Override
    public boolean ready() {
        return ready;
    }

    @Override
    public void watchListResultUpdated(boolean createdWatchListIdIsUpdated) {
        // Setting ready before the lookups makes this block run at most once, even if neither list
        // is found.
        if (!ready && watchListAgent.isPersonalWatchListsLoaded()) {
            ready = true;
            WatchList cashSettled = WatchListAgent.getPublicWatchList(cd, CASH_SETTLED_FUTURES_WL_NAME);
            WatchList physicallySettled = WatchListAgent.getPublicWatchList(cd, PHYSICALLY_SETTLED_FUTURES_WL_NAME);
            List<WatchList> watchLists = Stream.of(cashSettled, physicallySettled)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
            // When no list is found the method returns here. No sector is added, and the base
            // handler is skipped for this call.
            if (watchLists.isEmpty()) {
                return;
            }
            List<WatchListIndustryItem> items = watchLists.stream()
                .map(watchList -> new WatchListIndustryItem(IndustryItemType.FUTURES_WATCHLIST, FUTURES, watchList, NAME_MAPPING.get(watchList.getName())))
                .collect(Collectors.toList());

            sectors.add(new SectorItem(FUTURES, items));
            sectorsUpdated();
        }
        // This is also reached on later updates, where the base class forwards a subscribed
        // result's symbols to the model.
        super.watchListResultUpdated(createdWatchListIdIsUpdated);
    }
}
