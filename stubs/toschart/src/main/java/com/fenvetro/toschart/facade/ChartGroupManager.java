// Stand-in for the chart engine (com.fenvetro.toschart): the groups of linked charts.
package com.fenvetro.toschart.facade;

import java.util.ArrayList;
import java.util.List;

/**
 * The one manager of the chart groups, whose groups are stored with the layout as text.
 */
public class ChartGroupManager {
    private static final ChartGroupManager INSTANCE = new ChartGroupManager();

    private ArrayList<String> groupIds = new ArrayList<>();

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
}
