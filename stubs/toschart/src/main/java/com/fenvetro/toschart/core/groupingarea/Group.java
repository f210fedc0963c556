// Stand-in for the chart engine (com.fenvetro.toschart): a bracket of grouped orders, by the pixel
// rows of its orders.
package com.fenvetro.toschart.core.groupingarea;

import java.util.SortedSet;

public interface Group {
    long getGroupId();

    int getTop();

    int getBottom();

    GroupingColor getGroupingColor();

    SortedSet<Integer> getCoords();

    /**
     * Moves the group by the given pixels while it is dragged.
     */
    void setDelta(int yDelta);
}
