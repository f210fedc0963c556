/*
 * Holds the sorted list of items the scroll pane may show and splits it by pixel height, using
 * heights from a provider. One part lies above the viewport and the other fills it. update stores
 * the given list reference as is, while getAllItems returns a copy.
 */
package com.fenvetro.tos.ui.user.homescreentab.news;

import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class NewsFeedScrollPaneItemsContainer {

    private final ControlHeightProvider controlHeightProvider;
    private List<NewsFeedItem> allScrollPaneItemsSortedList;

    public NewsFeedScrollPaneItemsContainer(ControlHeightProvider controlHeightProvider) {
        this.controlHeightProvider = controlHeightProvider;
        allScrollPaneItemsSortedList = Collections.emptyList();
    }

    public void update(List<NewsFeedItem> allScrollPaneItemsSortedList) {
        this.allScrollPaneItemsSortedList = allScrollPaneItemsSortedList;
    }

    public void clear() {
        allScrollPaneItemsSortedList = Collections.emptyList();
    }

    public List<NewsFeedItem> getAllItems() {
        return new ArrayList<>(allScrollPaneItemsSortedList);
    }

    public List<NewsFeedItem> getTopInvisibleItems(int visibleBoundsY) {
        // Uses full heights and excludes a straddling item, so an item cut by the top edge stays
        // in the visible part.
        return getItemsByHeight(allScrollPaneItemsSortedList, visibleBoundsY, false, false);
    }

    public List<NewsFeedItem> getTailItemsByHeight(NewsFeedItem afterItem, int heightLimit) {
        Collection<NewsFeedItem> items;
        if (afterItem != null) {
            int afterIndex = allScrollPaneItemsSortedList.indexOf(afterItem);
            // When afterItem is the last item, nothing follows it.
            if (afterIndex == allScrollPaneItemsSortedList.size() - 1) {
                items = Collections.emptyList();
            }
            else {
                items = allScrollPaneItemsSortedList.subList(afterIndex + 1, allScrollPaneItemsSortedList.size());
            }
        }
        else {
            items = allScrollPaneItemsSortedList;
        }
        // Minimum heights plus the partly fitting item make the returned items reach the bottom
        // edge of the viewport.
        return getItemsByHeight(items, heightLimit, true, true);
    }

    private List<NewsFeedItem> getItemsByHeight(Collection<NewsFeedItem> collection, int heightLimit,
        boolean useMinHeight, boolean includePartiallyFittingItem)
    {
        List<NewsFeedItem> resultList = new ArrayList<>();
        int resultHeight = 0;
        for (NewsFeedItem item : collection) {
            int elementHeight = controlHeightProvider.getControlHeight(item, useMinHeight);
            // The check is strict: with limit 300 and heights 100, 100, 100, the third would reach
            // exactly 300, so the loop stops there. It returns three items when the partly fitting
            // item is included, and two otherwise.
            if (resultHeight + elementHeight < heightLimit) {
                resultHeight += elementHeight;
                resultList.add(item);
            }
            else {
                if (includePartiallyFittingItem) {
                    resultList.add(item);
                }
                return resultList;
            }
        }
        return resultList;
    }

    public interface ControlHeightProvider {

        int getControlHeight(NewsFeedItem item, boolean useMinHeight);
    }
}
