/*
 * Carries the result of one container update: every accepted item, plus the same items split into
 * new and changed. The getters return read-only views of the collections passed in, not copies, so
 * later changes to them still show.
 */
package com.fenvetro.tos.ui.user.centrals.newsfeed;

import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;

import java.util.Collection;
import java.util.Collections;

public class NewsFeedUpdate {
    private final Collection<NewsFeedItem> allUpdatedItems;
    private final Collection<NewsFeedItem> newItems;
    private final Collection<NewsFeedItem> changedItems;

    /**
     * Package-private; builds an update whose three collections are all empty.
     */
    NewsFeedUpdate() {
        this(Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
    }

    public NewsFeedUpdate(Collection<NewsFeedItem> allUpdatedItems, Collection<NewsFeedItem> newItems,
                          Collection<NewsFeedItem> changedItems) {
        this.allUpdatedItems = allUpdatedItems;
        this.newItems = newItems;
        this.changedItems = changedItems;
    }

    public Collection<NewsFeedItem> getItems() {
        return Collections.unmodifiableCollection(allUpdatedItems);
    }

    public Collection<NewsFeedItem> getNewItems() {
        return Collections.unmodifiableCollection(newItems);
    }

    public Collection<NewsFeedItem> getChangedItems() {
        return Collections.unmodifiableCollection(changedItems);
    }
}
