package com.fenvetro.tos.ui.user.centrals.newsfeed;

import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;

import java.util.Collection;

/**
 * Called once per update batch with the full set of updated items, split into new and changed.
 */
public interface NewsFeedListener {
    /**
     * Fired any time when News Feed Updated.
     * @param allUpdatedItems all items that are updated.
     * @param newItems items that are new to agent.
     * @param changedItems items that are updated, but not new.
     */
    void newsUpdated(Collection<NewsFeedItem> allUpdatedItems,
                     Collection<NewsFeedItem> newItems,
                     Collection<NewsFeedItem> changedItems);
}
