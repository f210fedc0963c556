/*
 * Lays out calendar activity views in a DateGrid. Each view goes into the cell of its start time,
 * and each cell's views then flow left to right in rows of ROW_HEIGHT pixels. If a cell's views do
 * not fit, the layout is retried with one more view in icon mode, longest summary first. Once
 * every view is iconified, each retry instead collapses one more category into a single icon that
 * carries the category's count, largest category first. This stops when the cell fits or nothing
 * is left to shrink. Views that get no place end with null bounds, and layout returns an empty
 * TimeSpanList.
 */
package com.fenvetro.tos.ui.user.calendar.layouts;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.ui.user.calendar.CalShapes;
import com.fenvetro.tos.ui.user.calendar.CalendarCategory;
import com.fenvetro.tos.ui.user.calendar.views.ActivityViewComparator;
import com.fenvetro.tos.ui.user.calendar.views.CalendarActivityView;
import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.calendar.grid.DateGrid;
import com.miginfocom.calendar.grid.GridRow;
import com.miginfocom.calendar.layout.ActivityLayout;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;
import com.miginfocom.util.dates.TimeSpanList;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

/**
 * Flows activity views in rows inside each grid cell, switching activities to icon mode
 * and then grouping them by category when the cell runs out of space.
 */
public class CalFlowLayout extends ActivityLayout {
    @NonNls
    public static final String DEFAULT_CONTEXT = "CalFlow";

    private static final int ROW_HEIGHT = 19;

    private static final long serialVersionUID = 788959730178374934l;

    private static final Logging log = Logging.getLogging(CalFlowLayout.class);

    public TimeSpanList layout(DateGrid dateGrid, TimeSpanList actViewList,
                                                      ArrayList occupiedRects, ImmutableDateRange onlyRange)
    {
        ImmutableDateRange gridRange = dateGrid.getDateRange();

        // Distribute activities to cells (to be sorted and looped)
        Map<Point, List<CalendarActivityView>> cellsToActivities = new HashMap<>();
        // A view outside the grid's range gets null bounds and takes no part in any cell. If
        // getCell throws IllegalArgumentException, the error is logged and that view's bounds are
        // left as they were.
        for (int i = 0; i < actViewList.size(); i++) {
            CalendarActivityView activity = (CalendarActivityView) actViewList.get(i);
            DateRangeI actRange = activity.getViewDateRange();
            if(!gridRange.isOverlapping(actRange))
                activity.setBounds(null);
            else {
                try {
                    Point cell = dateGrid.getCell(actRange.getStartMillis(), null, false);
                    cellsToActivities.computeIfAbsent(cell, cell0 -> new ArrayList<>()).add(activity);
                } catch (IllegalArgumentException e) {
                    log.error(e.getMessage(), e);
                }
            }
        }

        // Cells come out of a HashMap, so their order is unspecified; the only thing cells share
        // is occupiedRects.
        for (Map.Entry<Point, List<CalendarActivityView>> e : cellsToActivities.entrySet()) {
            Point cell = e.getKey();
            List<CalendarActivityView> activities = e.getValue();

            Collections.sort(activities, ActivityViewComparator.getInstnace());

            // With primary dimension 0, cell.x indexes getGridRows(0) and cell.y indexes
            // getGridRows(1); otherwise the two are swapped. Either way, column gives the x extent
            // and row the y extent used by placeActivity.
            boolean isHor = dateGrid.getPrimaryDimension() == 0;
            GridRow column = isHor ? dateGrid.getGridRows(0)[cell.x] : dateGrid.getGridRows(1)[cell.x];
            GridRow row = isHor ? dateGrid.getGridRows(1)[cell.y] : dateGrid.getGridRows(0)[cell.y];

            // The lists come from the already sorted activities, and toList keeps encounter order,
            // so each category's first view is also its first in comparator order. A null category
            // would make groupingBy throw.
            Map<CalendarCategory, List<CalendarActivityView>> categoriesToActivities =
                activities.stream().collect(
                        Collectors.groupingBy(
                                activity -> activity.getActivity().getCategory(),
                                Collectors.toList()));

            Collection<CalendarCategory> grouped = new HashSet<>();
            // Largest category first: a category with 5 views is grouped before one with 2.
            Queue<CalendarCategory> groupCandidates = new PriorityQueue<>(Comparator.comparing(category ->
                    categoriesToActivities.get(category).size()).reversed());
            groupCandidates.addAll(categoriesToActivities.keySet());
            groupCandidates.removeIf(category -> categoriesToActivities.get(category).size() < 1);

            Collection<CalendarActivityView> iconified = new HashSet<>();
            // Longest summary first: a view whose summary has 40 characters is iconified before
            // one with 12.
            Queue<CalendarActivityView> iconifyCandidates = new PriorityQueue<>(Comparator.comparing((CalendarActivityView activity) ->
                    activity.getModel().getSummary().length()).reversed());
            iconifyCandidates.addAll(activities);

            // Each failed attempt adds exactly one candidate. The iconify queue is emptied before
            // any category is grouped. When both queues are empty, the last partial layout is
            // kept.
            while (!layoutCell(activities, row, column, grouped, iconified, categoriesToActivities, occupiedRects)) {
                if (!iconifyCandidates.isEmpty())
                    iconified.add(iconifyCandidates.remove());
                else if (!groupCandidates.isEmpty())
                    grouped.add(groupCandidates.remove());
                else
                    break;
            }
        }

        return new TimeSpanList();
    }

    // Grouped categories show only their first activity, as an icon carrying the sibling count
    // iconified => isIconMode = true
    private static boolean layoutCell(
            List<CalendarActivityView> activities,
            GridRow row,
            GridRow column,
            Collection<CalendarCategory> grouped,
            Collection<CalendarActivityView> iconified,
            Map<CalendarCategory, List<CalendarActivityView>> categoriesToActivities,
            List<Rectangle> occupiedRects
    ) {
        // A new offset for each attempt, so every retry places the cell's views again from its
        // top-left corner.
        Point nextActivityOffset = new Point();

        boolean success = true;
        // In a grouped category, only the first view stays visible, as an icon whose sibling count
        // is the category size. The others are hidden with a count of 1.
        for (CalendarCategory category : grouped) {
            List<CalendarActivityView> categoryActivities = categoriesToActivities.get(category);
            CalendarActivityView firstView = categoryActivities.get(0);
            for (CalendarActivityView activity : categoryActivities) {
                if (activity == firstView) {
                    activity.setVisible(true);
                    activity.setIconMode(true);
                    activity.setSiblingCount(categoryActivities.size());
                } else {
                    activity.setVisible(false);
                    activity.setIconMode(false);
                    activity.setSiblingCount(1);
                }
            }
        }

        // Views of ungrouped categories are reset on every attempt, so visibility and icon mode
        // left over from an earlier try do not carry over. Every view, hidden or not, goes through
        // placeActivity. Because of &=, placement goes on after a failure, and later narrower
        // views can still fit.
        for (CalendarActivityView activity : activities) {
            if (!grouped.contains(activity.getActivity().getCategory())) {
                activity.setVisible(true);
                activity.setIconMode(iconified.contains(activity));
                activity.setSiblingCount(1);
            }
            success &= placeActivity(activity, row, column, nextActivityOffset, occupiedRects);
        }

        return success;
    }

    private static boolean placeActivity(CalendarActivityView activity,
                                         GridRow row, GridRow column,
                                         Point nextActivityOffset, List<Rectangle> occupiedRects) {
        // A hidden view gets null bounds and counts as placed.
        if (!activity.isVisible()) {
            activity.setBounds(null);
            return true;
        } else {
            int activityWidth = CalShapes.getWidth(activity);

            // If the view does not fit after the current offset, it wraps to a new row at x 0. If
            // even a fresh row cannot hold it, it gets null bounds and the attempt fails. Example:
            // with column size 100, offset x 70 and width 40, 110 exceeds 100, so the view wraps
            // to y+19 if y+38 is within the row size.
            if (!enoughSpace(row, column, activityWidth, nextActivityOffset.x, nextActivityOffset.y)) {
                if (!enoughSpace(row, column, activityWidth, 0, nextActivityOffset.y + ROW_HEIGHT)) {
                    activity.setBounds(null);
                    return false;
                } else {
                    nextActivityOffset.x = 0;
                    nextActivityOffset.y += ROW_HEIGHT;
                }
            }

            // Grid coordinates: the cell's column and row starts plus the running offset.
            Rectangle r = new Rectangle(column.getStart() + nextActivityOffset.x,
                    row.getStart() + nextActivityOffset.y,
                    activityWidth,
                    ROW_HEIGHT);
            activity.setBounds(new Rectangle[] {r});
            occupiedRects.add(r);
            nextActivityOffset.x += activityWidth;

            return true;
        }
    }

    private static boolean enoughSpace(GridRow row, GridRow column, int activityWidth, int offsetX, int offsetY) {
        // Both limits must hold: the right edge stays within the column size and the bottom edge
        // within the row size.
        return offsetX + activityWidth <= column.getSize() && offsetY + ROW_HEIGHT <= row.getSize();
    }

    /**
     * Every view gets the same priority, 0.
     */
    public int getLayoutPriority(ActivityView actView) {
        return 0;
    }

    public String[] getDefaultContexts() {
        return new String[] {DEFAULT_CONTEXT};
    }
}
