// Stand-in for com.miginfocom.calendar.layout.ActivityLayout of MiG Calendar, the outside calendar
// component library that no registry serves.
package com.miginfocom.calendar.layout;

import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.calendar.grid.DateGrid;
import com.miginfocom.util.dates.ImmutableDateRange;
import com.miginfocom.util.dates.TimeSpanList;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Places activity views on a date grid by giving them bounds. A date area runs its layouts in
 * turn; each gets the views the ones before it left.
 */
public abstract class ActivityLayout implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Places the views of the list.
     *
     * @param occupiedRects the rectangles taken so far; placed ones are added
     * @param onlyRange only views in this range are placed, or all when null
     * @return the views this layout did not place
     */
    public abstract TimeSpanList layout(DateGrid dateGrid, TimeSpanList actViewList, ArrayList occupiedRects,
                                        ImmutableDateRange onlyRange);

    public abstract int getLayoutPriority(ActivityView actView);

    /**
     * The contexts the layout is for.
     */
    public abstract String[] getDefaultContexts();
}
