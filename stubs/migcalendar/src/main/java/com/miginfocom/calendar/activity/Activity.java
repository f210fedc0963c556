// Stand-in for com.miginfocom.calendar.activity.Activity of MiG Calendar, the outside calendar
// component library that no registry serves.
package com.miginfocom.calendar.activity;

import com.miginfocom.ashape.interaction.InteractionListener;
import com.miginfocom.calendar.activity.recurrence.Recurrence;
import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.calendar.category.Categorizable;
import com.miginfocom.util.dates.ImmutableDateRange;

import javax.swing.JComponent;

/**
 * Something that happens in a date range, shown by date areas through its views.
 */
public interface Activity extends Categorizable, Comparable<Object> {

    /**
     * The id the depository keeps the activity under.
     */
    Object getID();

    String getSummary();

    /**
     * The range of the activity, or of its first occurrence when it repeats.
     */
    ImmutableDateRange getBaseDateRange();

    /**
     * The rule by which it repeats, or null.
     */
    Recurrence getRecurrence();

    /**
     * A view that shows the occurrence in viewRange on the parent date area.
     */
    ActivityView createView(JComponent parent, InteractionListener listener, ImmutableDateRange viewRange);
}
