/*
 * An industry item backed by a watch list. It keeps only the watch list's numeric id, which
 * providers later use to subscribe for its symbols.
 */
package com.fenvetro.tos.ui.user.industrycategories.item;

import com.fenvetro.tos.qdext.scanner.WatchList;

public class WatchListIndustryItem extends IndustryItem {
    private final IndustryItemType type;
    private final int watchlistId;

    public WatchListIndustryItem(IndustryItemType type, String parent, WatchList watchList) {
        // Uses the watch list's own name as the display name.
        this(type, parent, watchList, watchList.getName());
    }

    /**
     * The explicit name lets callers show a localized label instead of the watch list's own name.
     */
    public WatchListIndustryItem(IndustryItemType type, String parent, WatchList watchList, String name) {
        super(parent, name);
        this.type = type;
        this.watchlistId = watchList.getWatchListId();
    }

    @Override
    public IndustryItemType getType() {
        return type;
    }

    public int getWatchlistId() {
        return watchlistId;
    }
}
