// Stand-in for the chart engine (com.fenvetro.toschart): the storing of regular charts.
package com.fenvetro.toschart.core;

public class RegularChartStorableController {
    private static final String DEFAULT_GROUP = "default";

    private RegularChartStorableController() {
    }

    /**
     * Makes a chart stored by another user one of this user's: it joins this user's default group
     * of linked charts instead of the group it had.
     */
    public static void migrateToShared(ChartModel chartModel) {
        chartModel.setGroupId(DEFAULT_GROUP);
    }
}
