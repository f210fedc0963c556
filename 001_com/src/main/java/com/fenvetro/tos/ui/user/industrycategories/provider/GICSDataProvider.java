/*
 * Builds sectors from the GICS tree. Each top-level node becomes a sector, and each of its
 * children becomes an industry item backed by that child's watch list id. The tree is rebuilt on
 * every notification that yields a non-null tree, each time setting ready and notifying the model.
 * Symbol loading is inherited from the watch list base.
 */
package com.fenvetro.tos.ui.user.industrycategories.provider;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.gics.GICSList;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.gics.GICSListAgent;
import com.fenvetro.tos.ui.user.industrycategories.IndustryCategoriesModel;
import com.fenvetro.tos.ui.user.industrycategories.item.IndustryItem;
import com.fenvetro.tos.ui.user.industrycategories.item.IndustryItemType;
import com.fenvetro.tos.ui.user.industrycategories.item.SectorItem;
import com.fenvetro.tos.ui.user.industrycategories.item.WatchListIndustryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class GICSDataProvider extends AbstractWatchListDataProvider implements Consumer<GICSListAgent> {
    private static final Logging log = Logging.getLogging(GICSDataProvider.class);

    private boolean ready;

    public GICSDataProvider(ContextDescriptor cd, IndustryCategoriesModel model) {
        super(cd, model);
        log.info("GICSDataProvider.init");
        GICSListAgent agent = new GICSListAgent(cd);
        // Sectors are built in accept, which this registration routes notifications to.
        agent.setAndFireListener(this);
    }

    @Override
    public boolean ready() {
        return ready;
    }

    @Override
    @NotNull
    public List<SectorItem> getSectors() {
        return sectors;
    }

    @Override
    public void accept(GICSListAgent gicsListAgent) {
        log.info("GICSDataProvider.accept");
        GICSList allIndustries = GICSListAgent.getGICSUtil(cd).getAllIndustry();
        if (allIndustries != null) {
            // Cleared first so that a repeat notification replaces the sectors instead of
            // appending to them.
            sectors.clear();
            for (GICSList topLevel : allIndustries.getChildren()) {
                List<IndustryItem> industries = new ArrayList<>();
                for (GICSList level : topLevel.getChildren()) {
                    // Each GICS level is passed as the watch list, so two top-level nodes with
                    // three children each give two sectors and six items.
                    industries.add(new WatchListIndustryItem(IndustryItemType.GICS, topLevel.getName(), level));
                }

                sectors.add(new SectorItem(topLevel.getName(), industries));
            }
            ready = true;
            log.info(String.format("GICSDataProvider.accept done with %d sectors", sectors.size()));
            sectorsUpdated();
        } else {
            log.warn("GICSList is null");
        }
    }
}
