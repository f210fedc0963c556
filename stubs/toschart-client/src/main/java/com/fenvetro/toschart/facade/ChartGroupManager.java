// Stand-in for the chart engine (com.fenvetro.toschart): the groups of linked charts.
package com.fenvetro.toschart.facade;

import com.fenvetro.toschart.core.Chart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The one manager of the chart groups, whose groups are stored with the layout as text.
 */
public class ChartGroupManager {
    private static final ChartGroupManager INSTANCE = new ChartGroupManager();

    private ArrayList<String> groupIds = new ArrayList<>();
    private final Map<String, List<Chart>> charts = new HashMap<>();
    private Chart activeChart;
    private String activeGridTag;

    public static ChartGroupManager getInstance() {
        return INSTANCE;
    }

    public synchronized String encodeToString() {
        return NodeCodec.encode(groupIds);
    }

    /**
     * Replaces the groups with the stored ones; null or empty text leaves no groups. Text that holds
     * no stored groups fails with {@link IllegalArgumentException}.
     */
    @SuppressWarnings("unchecked")
    public synchronized void decodeFromString(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            groupIds = new ArrayList<>();
            return;
        }
        Object decoded = NodeCodec.decode(encoded);
        if (!(decoded instanceof List)) {
            throw new IllegalArgumentException("Not stored chart groups: " + decoded);
        }
        groupIds = new ArrayList<>((List<String>) decoded);
    }
    /**
     * Builds a chart and adds it to the group, which is stored with the layout from then on.
     *
     * @param tags the tags of the grid cells the chart is in
     */
    public Charting createAndAddChart(ChartingBuilder builder, MissingUserScriptsLogic missingUserScriptsLogic,
                                      String groupId, String... tags) {
        Charting charting = builder.createCharting(missingUserScriptsLogic);
        synchronized (this) {
            if (!groupIds.contains(groupId)) {
                groupIds.add(groupId);
            }
            charts.computeIfAbsent(groupId, id -> new ArrayList<>()).add(charting.getChart());
        }
        return charting;
    }

    /**
     * Takes the chart out of its group and closes it.
     */
    public void removeAndCloseChart(Chart chart) {
        synchronized (this) {
            for (List<Chart> group : charts.values()) {
                group.remove(chart);
            }
            if (activeChart == chart) {
                activeChart = null;
            }
        }
        chart.close();
    }

    public synchronized Chart getActiveChart() {
        return activeChart;
    }

    /**
     * The chart the user works with; null when none is.
     */
    public synchronized void setActiveChart(Chart activeChart) {
        this.activeChart = activeChart;
    }

    public synchronized String getActiveGridTag() {
        return activeGridTag;
    }

    public synchronized void setActiveGridTag(String activeGridTag) {
        this.activeGridTag = activeGridTag;
    }
}
