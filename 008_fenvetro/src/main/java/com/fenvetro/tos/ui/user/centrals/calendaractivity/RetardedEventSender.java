/*
 * Delays listener notification until change signals stop for 300 ms, then delivers one onChanged
 * round through Threads.invokeLater. A daemon thread, started in the constructor, waits on this
 * object's monitor. fire marks the state dirty and pushes the deadline forward. The listener list
 * has its own lock, separate from the monitor used for timing.
 */
package com.fenvetro.tos.ui.user.centrals.calendaractivity;

import com.fenvetro.tos.threads.Threads;

import java.util.ArrayList;
import java.util.Collection;

class RetardedEventSender {

    private final Collection<CalendarActivityHub.Listener> listeners = new ArrayList<>();

    private volatile boolean dirty;
    private volatile long wakeUp;

    public RetardedEventSender() {
        Thread thread = new Thread(this::loop);
        thread.setDaemon(true);
        thread.start();
    }

    public void addListener(CalendarActivityHub.Listener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(CalendarActivityHub.Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public synchronized void fire() {
        dirty = true;
        // Each fire pushes the deadline forward, so fires at 0 ms and 200 ms give a single
        // delivery at about 500 ms.
        wakeUp = System.currentTimeMillis() + 300;
        notifyAll();
    }

    private synchronized void sleep() {
        // The loop waits first for any change and then until the latest deadline has passed,
        // waiting again whenever a newer fire has moved it.
        while (!dirty) {
            try {
                wait();
            } catch (InterruptedException ignored) {
            }
        }
        long current;
        while ((current = System.currentTimeMillis()) < wakeUp) {
            try {
                wait(wakeUp - current);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private void loop() {
        //noinspection InfiniteLoopStatement
        while (true) {
            sleep();
            synchronized (this) {
                // The callbacks run later on the thread that Threads.invokeLater uses, against a
                // copy of the list, so listeners can be added or removed while they run.
                Threads.invokeLater(() -> {
                    Collection<CalendarActivityHub.Listener> snapshot;
                    synchronized (listeners) {
                        snapshot = new ArrayList<>(listeners);
                    }
                    snapshot.forEach(CalendarActivityHub.Listener::onChanged);
                });
                // The flag is cleared under the same monitor that fire takes, so a fire cannot
                // slip in between posting and clearing.
                dirty = false;
            }
        }
    }
}
