/*
 * Filters news feed updates for one listener by an optional feed type and passes them on. When the
 * central pushes an update, fireNewsUpdated first narrows all items to the selected type. It then
 * intersects that narrowed set with the update's new items and with its changed items, so the
 * listener gets three collections consistent with the same filter. getNews queries the central
 * with the same type, and the listener and type are independent fields that can be set in any
 * order.
 */
package com.fenvetro.tos.ui.user.centrals.newsfeed;

import com.fenvetro.tos.data.newsfeed.NewsFeedType;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * @see NewsFeedListener
 */
public class NewsFeedAgent extends BaseAgent<NewsFeedCentral> {
    private NewsFeedListener listener;

    private NewsFeedType feedType;

    public NewsFeedAgent(ContextDescriptor cd) {
        super(cd, NewsFeedCentral.KEY);
    }

    public void setListener(NewsFeedListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener the update is dropped entirely; a null feedType lets every item through
     * unchanged.
     */
    public void fireNewsUpdated(NewsFeedUpdate newsFeedUpdate) {
        if (listener != null) {
            Collection<NewsFeedItem> filteredByTypeItems;
            if (feedType == null) {
                filteredByTypeItems = newsFeedUpdate.getItems();
            } else {
                filteredByTypeItems = newsFeedUpdate.getItems().stream()
                        .filter(item -> item.getType() == feedType)
                        .collect(Collectors.toList());
            }

            // Copying before retainAll keeps filteredByTypeItems intact; retainAll matches by
            // equals, so new and changed items outside the selected type are excluded.
            Collection<NewsFeedItem> newFilteredItems = new ArrayList<>(filteredByTypeItems);
            newFilteredItems.retainAll(newsFeedUpdate.getNewItems());

            Collection<NewsFeedItem> changedFilteredItems = new ArrayList<>(filteredByTypeItems);
            changedFilteredItems.retainAll(newsFeedUpdate.getChangedItems());

            listener.newsUpdated(filteredByTypeItems, newFilteredItems, changedFilteredItems);
        }
    }

    public void setFeedType(NewsFeedType feedType) {
        this.feedType = feedType;
    }

    public List<NewsFeedItem> getNews() {
        // Returns an empty list while no central is bound.
        return central != null ? central.getNews(feedType) : Collections.emptyList();
    }
}
