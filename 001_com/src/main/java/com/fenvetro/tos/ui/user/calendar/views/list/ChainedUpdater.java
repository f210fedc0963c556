/*
 * Applies a loaded month map to the list view a slice at a time through the UI queue, so a long
 * list is not handled in one run. The map's key iterator is kept across runs. Each run rechecks
 * the loader's counter and drops the work if a newer load has been requested.
 */
package com.fenvetro.tos.ui.user.calendar.views.list;

import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * {@code ChainedUpdater} updates month panels of the list view in batches,
 * scheduling the next batch until all months are processed.
 */
public class ChainedUpdater implements Runnable {
    private static final int BULK_SIZE = 30;

    private final long counter;
    private final ListViewLoader starter;
    private final Map<Integer, List<CalendarActivity>> months;
    private final Iterator<Integer> iterator;
    private final CalListView listView;

    public ChainedUpdater(long counter, ListViewLoader starter, CalListView listView,
        Map<Integer, List<CalendarActivity>> months)
    {
        this.counter = counter;
        this.starter = starter;
        this.listView = listView;
        this.months = months;
        iterator = months.keySet().iterator();
    }

    @Override
    public void run() {
        if (counter != starter.counter)
            return;                 // another update is started
        // At most 30 months are handled per run; with 75 months the runs handle 30, 30 and 15.
        for (int i = 0; i < BULK_SIZE && iterator.hasNext(); i++) {
            Integer yearMonth = iterator.next();
            listView.updateMonth(yearMonth, months.get(yearMonth));
        }
        if (iterator.hasNext() && counter == starter.counter)
            Threads.invokeLater(this::run);
    }
}
