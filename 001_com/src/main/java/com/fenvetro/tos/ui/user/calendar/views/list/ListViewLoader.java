/*
 * Collects reload requests and runs the loads on a daemon thread, handing the results to the UI
 * queue. reload increments counter and sets dirty. The loop waits for dirty, loads outside the
 * lock, and publishes only if counter is unchanged, so a request that arrives mid-load leaves
 * dirty set and the loop loads again.
 */
package com.fenvetro.tos.ui.user.calendar.views.list;

import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.calendar.CalActivityListUtil;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

class ListViewLoader {
    private final ContextDescriptor cd;
    private final CalListView calListView;
    /**
     * Also read by ChainedUpdater to detect a newer request.
     */
    volatile long counter;
    private volatile boolean dirty;

    public ListViewLoader(ContextDescriptor cd, CalListView calListView) {
        this.cd = cd;
        this.calListView = calListView;
        Thread thread = new Thread(this::loop);
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void reload() {
        dirty = true;
        counter++;
        notifyAll();
    }

    private synchronized long sleep() {
        // Waits in a loop so a spurious wakeup or an interrupt does not start a load.
        while (!dirty)
            try {
                wait();
            } catch (InterruptedException ignored) {}
        return counter;
    }

    private void loop() {
        TimeZone timeZone;
        do {
            long lastCounter = sleep();
            timeZone = CalActivityListUtil.getCurrentTimeZone(cd);
            // A null time zone ends the loop, and the thread with it.
            if (timeZone != null) {
                Map<Integer, List<CalendarActivity>> months = calListView.getEventsByMonth(timeZone);
                synchronized (this) {
                    if (lastCounter == counter) {
                        // no reload was requested while loading, so apply the result
                        Threads.invokeLater(() -> calListView.retainAll(months.keySet()));
                        Threads.invokeLater(new ChainedUpdater(counter, this, calListView, months));
                        dirty = false;
                    }
                }
            }
        } while (timeZone != null);
    }

}
