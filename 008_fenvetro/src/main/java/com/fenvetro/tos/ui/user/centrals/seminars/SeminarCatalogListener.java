/*
 * Callbacks that SeminarCatalog fires after a cached list changes. Range events carry a seminar
 * count, and archivedSeminarsUpdated carries the new list.
 */
package com.fenvetro.tos.ui.user.centrals.seminars;

import com.fenvetro.conferencing.SeminarInfo;
import com.fenvetro.conferencing.SeminarsTimeRange;

import java.util.List;

public interface SeminarCatalogListener {
    void runningScheduledSeminarsUpdated(boolean useRandomDelayForRequests);
    void archivedTimeRangeAdded(SeminarsTimeRange timeRange, int seminarsCount);
    void archivedTimeRangeUpdated(SeminarsTimeRange timeRange, int seminarsCount);
    void archivedTimeRangeRemoved(SeminarsTimeRange timeRange);
    void archivedSeminarsUpdated(SeminarsTimeRange timeRange, List<SeminarInfo> seminars);
    void undefinedSeminarsUpdated();
}
