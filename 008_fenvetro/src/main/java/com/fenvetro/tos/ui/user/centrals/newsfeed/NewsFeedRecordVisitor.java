/*
 * Collects the items of visited news feed records into a list in the order visited.
 * getNewsFeedItems returns a read-only view of that list, so records visited later still show up
 * in it.
 */
package com.fenvetro.tos.ui.user.centrals.newsfeed;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.qdext.records.NewsFeedRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class NewsFeedRecordVisitor extends RecordVisitor {

    private final List<NewsFeedItem> newsFeedItems = new ArrayList<>();

    @Override
    public void visitNewsFeedRecord(NewsFeedRecord rec, RecordCursor cur) {
        NewsFeedItem item = (NewsFeedItem) rec.getItem(cur);
        newsFeedItems.add(item);
    }

    public Collection<NewsFeedItem> getNewsFeedItems() {
        return Collections.unmodifiableCollection(newsFeedItems);
    }
}
