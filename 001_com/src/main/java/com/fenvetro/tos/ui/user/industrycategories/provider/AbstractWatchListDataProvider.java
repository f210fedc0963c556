/*
 * The base for providers whose industries are watch lists. Subclasses fill the shared sectors
 * list, and choosing an item subscribes the agent to that item's watch list id. When the agent
 * reports a result, its symbols go to the model and the subscription is dropped, so each load
 * pushes symbols once.
 */
package com.fenvetro.tos.ui.user.industrycategories.provider;

import com.fenvetro.tos.qdext.scanner.WatchListResult;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListListener;
import com.fenvetro.tos.ui.user.industrycategories.IndustryCategoriesModel;
import com.fenvetro.tos.ui.user.industrycategories.item.IndustryItem;
import com.fenvetro.tos.ui.user.industrycategories.item.SectorItem;
import com.fenvetro.tos.ui.user.industrycategories.item.WatchListIndustryItem;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWatchListDataProvider extends DataProvider implements WatchListListener {
    protected final List<SectorItem> sectors = new ArrayList<>();
    protected final WatchListAgent watchListAgent;

    protected AbstractWatchListDataProvider(ContextDescriptor cd, IndustryCategoriesModel model) {
        super(cd, model);
        watchListAgent = new WatchListAgent(cd);
        // Registers this provider for watch list updates as soon as the agent exists.
        watchListAgent.setAndFireListener(this);
    }


    @Override
    public List<SectorItem> getSectors() {
        return sectors;
    }

    @Override
    public void loadSymbols(IndustryItem item) {
        // The item must be a WatchListIndustryItem, and any other type throws ClassCastException
        // here.
        WatchListIndustryItem watchListIndustryItem = (WatchListIndustryItem) item;
        watchListAgent.setSubscription(watchListIndustryItem.getWatchlistId());
    }

    @Override
    public void watchListResultUpdated(boolean createdWatchListIdIsUpdated) {
        WatchListResult result = watchListAgent.getResult(false);
        // A null result means nothing has arrived yet, so no symbols are sent and the subscription
        // stays in place.
        if (result != null) {
            symbolsLoaded(result.getSymbols());
            // unsubscribe after first load symbols.
            watchListAgent.setWithoutSubscription(0);
        }
    }
}
