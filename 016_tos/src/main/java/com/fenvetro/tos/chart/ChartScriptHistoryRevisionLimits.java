/*
 * Holds two final revision-count limits, one for untagged and one for tagged script revisions, as
 * returned by ChartEntitiesService.getScriptRevisionLimits. It is Serializable so it can be
 * returned over RMI, and neither value is range-checked.
 */
package com.fenvetro.tos.chart;

import java.io.Serializable;

public class ChartScriptHistoryRevisionLimits implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int untaggedRevisionLimit;
    private final int tagRevisionLimit;

    public ChartScriptHistoryRevisionLimits(int untaggedRevisionLimit, int tagRevisionLimit) {
        this.untaggedRevisionLimit = untaggedRevisionLimit;
        this.tagRevisionLimit = tagRevisionLimit;
    }

    public int getUntaggedRevisionLimit() {
        return untaggedRevisionLimit;
    }

    public int getTagRevisionLimit() {
        return tagRevisionLimit;
    }
}
