/*
 * Keeps news items that have arrived but are not yet shown, and drives the scroll pane and a text
 * listener to match. processNews stores the latest sorted list and queues new items in newUpdates.
 * It sends a count text and refreshes the scroll pane with that list minus the queued items, so
 * new arrivals stay out of the pane. processNewUpdates pushes the queued items into the pane,
 * scrolls to the top, empties the queue and reports an analytics event. setNewsItems empties the
 * queue and reloads the pane with a fresh list.
 */
package com.fenvetro.tos.ui.user.homescreentab.news;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.AnalyticsReporter;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class NewsFeedLayeredPaneModel {
    private static final String ONE_UPDATE =
        LocalizerHook.getString_u("userbase.homescreentab.news.NewsFeedLayeredPaneModel.OneUpdate", "1 new update");
    private static final String NEW_UPDATES_TEMPLATE = LocalizerHook
        .getString_u("userbase.homescreentab.news.NewsFeedLayeredPaneModel.NewUpdatesTemplate",
            "%d new updates");

    private final NewsFeedScrollPane newsFeedScrollPane;
    private final NewItemsTextListener newItemsTextListener;
    /**
     * Items received but held back from the pane until processNewUpdates; duplicates are not
     * filtered out, since addAll on a list appends everything.
     */
    private final Collection<NewsFeedItem> newUpdates;
    private final AnalyticsReporter reporter;
    /**
     * Only processNews assigns this; it stays null until that first call, and processNewUpdates
     * and applyChangedItemsToScrollPane read it.
     */
    private List<NewsFeedItem> allCurrentItemsSortedList;

    public NewsFeedLayeredPaneModel(ContextDescriptor cd, NewsFeedScrollPane newsFeedScrollPane,
        NewItemsTextListener newItemsTextListener)
    {
        this.newsFeedScrollPane = newsFeedScrollPane;
        this.newItemsTextListener = newItemsTextListener;
        this.newUpdates = new ArrayList<>();
        this.reporter = new AnalyticsReporter(cd, AnalyticEvent.GENERAL, "tos:homescreen");
        // Sends empty text at construction, so the listener starts with no update notice.
        setNewItemsText("");
    }

    public void processNewUpdates() {
        // Passing the queued items as changed items drops any cached controls for them before the
        // full list, now including them, is shown.
        newsFeedScrollPane.updateNewsControls(newUpdates, allCurrentItemsSortedList);
        newsFeedScrollPane.resetViewPosition();
        clearNewUpdates();
        reporter.report("general", "home screen", "news feed", "see updates");
    }

    private void updateNewItemsText(int newItemsCount) {
        // A count of 1 uses ONE_UPDATE; a count of 3 fills the template, giving "3 new updates" by
        // default.
        setNewItemsText(newItemsCount == 1? ONE_UPDATE : String.format(NEW_UPDATES_TEMPLATE, newItemsCount));
    }

    private void setNewItemsText(String newItemsText) {
        // The listener may be null, and then text changes go nowhere.
        if (newItemsTextListener != null) {
            newItemsTextListener.newItemsTextChanged(newItemsText);
        }
    }

    private void clearNewUpdates() {
        newUpdates.clear();
        setNewItemsText("");
    }

    public void setNewsItems(List<NewsFeedItem> allCurrentItemsSortedList) {
        // The queue is emptied first so pending items from the old list are not counted against
        // the new one; the stored list field is left as it was.
        clearNewUpdates();
        newsFeedScrollPane.clear();
        newsFeedScrollPane.updateNewsControls(Collections.emptyList(), allCurrentItemsSortedList);
    }

    public void processNews(Collection<NewsFeedItem> newItems, Collection<NewsFeedItem> changedItems,
        List<NewsFeedItem> allCurrentItemsSortedList)
    {
        this.allCurrentItemsSortedList = allCurrentItemsSortedList;
        if (!newItems.isEmpty()) {
            newUpdates.addAll(newItems);
            // The count is cumulative: two calls adding 2 and then 3 items show 5.
            updateNewItemsText(newUpdates.size());
        }
        applyChangedItemsToScrollPane(changedItems);
    }

    private void applyChangedItemsToScrollPane(Collection<NewsFeedItem> changedItems) {
        // Works on a copy so removeAll leaves the caller's list intact; for example, list [A, B,
        // C] with A queued puts [B, C] in the pane.
        List<NewsFeedItem> scrollPaneItems = new ArrayList<>(allCurrentItemsSortedList);
        scrollPaneItems.removeAll(newUpdates);
        newsFeedScrollPane.updateNewsControls(changedItems, scrollPaneItems);
    }

    public interface NewItemsTextListener {

        void newItemsTextChanged(String newItemsText);
    }
}
