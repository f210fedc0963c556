/*
 * A listener whose every method does nothing, so a subclass overrides only the SeminarCatalog
 * events it needs and leaves the others empty.
 */
package com.fenvetro.tos.ui.user.centrals.seminars;

import com.fenvetro.conferencing.SeminarInfo;
import com.fenvetro.conferencing.SeminarsTimeRange;

import java.util.List;

public class SeminarCatalogAdapter implements SeminarCatalogListener {
    @Override
    public void runningScheduledSeminarsUpdated(boolean useRandomDelayForRequests) {}

    @Override
    public void archivedTimeRangeAdded(SeminarsTimeRange timeRange, int seminarsCount) {}

    @Override
    public void archivedTimeRangeUpdated(SeminarsTimeRange timeRange, int seminarsCount) {}

    @Override
    public void archivedTimeRangeRemoved(SeminarsTimeRange timeRange) {}

    @Override
    public void archivedSeminarsUpdated(SeminarsTimeRange timeRange, List<SeminarInfo> seminars) {}

    @Override
    public void undefinedSeminarsUpdated() {}
}
