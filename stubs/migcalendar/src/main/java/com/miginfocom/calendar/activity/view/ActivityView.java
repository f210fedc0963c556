// Stand-in for com.miginfocom.calendar.activity.view.ActivityView of MiG Calendar, the outside
// calendar component library that no registry serves.
package com.miginfocom.calendar.activity.view;

import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.calendar.category.Categorizable;
import com.miginfocom.util.dates.DateRangeI;

import java.awt.Rectangle;

/**
 * One occurrence of an activity on a date area, with the rectangles a layout gave it.
 */
public interface ActivityView extends Categorizable {

    Activity getModel();

    /**
     * The range of the occurrence shown.
     */
    DateRangeI getViewDateRange();

    /**
     * The rectangles the view is painted in; null when it is not shown.
     */
    void setBounds(Rectangle[] bounds);

    Rectangle[] getBounds();

    /**
     * The union of the rectangles, or null when the view is not shown.
     */
    Rectangle getBoundsUnion();
}
