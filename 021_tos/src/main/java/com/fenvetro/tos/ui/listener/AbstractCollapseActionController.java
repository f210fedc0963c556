package com.fenvetro.tos.ui.listener;

import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @param <T> - listener
 */
public abstract class AbstractCollapseActionController<T extends EventListener> {

    protected static final int FIRE_LISTENERS_EVERY_MSEC_DEFAULT = 200;

    /**
     * Copy-on-write lets listeners add or remove listeners while a round is iterating, without
     * ConcurrentModificationException.
     */
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final Timer timer;
    private boolean hasEvents;

    protected AbstractCollapseActionController() {
        this(FIRE_LISTENERS_EVERY_MSEC_DEFAULT);
    }

    protected AbstractCollapseActionController(int msec) {
        timer = createTimer(msec);
    }

    private Timer createTimer(int msec) {
        final Timer timer = Threads.createTimer(msec, createTimerListener());
        // One tick per burst; fireListeners starts the timer again only once it has stopped.
        timer.setRepeats(false);
        return timer;
    }

    private TimerActionListener createTimerListener() {
        return new TimerActionListener();
    }

    /**
     * @param listener - listener
     */
    public void addListener(T listener) {
        listeners.add(listener);
    }

    /**
     * @param listener - listener
     */
    public void removeListener(T listener) {
        listeners.remove(listener);
    }

    /**
     * Light alternative for {@link AbstractCollapseActionController#fireListenersImmediately()} - stop timer if it's started and fire listeners
     * which have registered since last timer starting immediately.
     */
    public void fireListenersImmediatelyIfNeeded() {
        // Stop a pending tick so this round is not delivered a second time.
        if (timer.isRunning()) {
            timer.stop();
        }
        if (hasEvents) {
            fireListenersImmediately();
        }
    }

    /**
     * Apply all actions immediately, appropriate when need to complete sequence of commands in one EDT cycle.
     */
    public void fireListenersImmediately() {
        // Cleared before notifying, so a fireListeners call made by a listener schedules a new
        // round instead of being lost.
        hasEvents = false;
        for (T listener : listeners) {
            fireListenerImmediately(listener);
        }
    }

    protected abstract void fireListenerImmediately(T listener);

    public void fireListeners() {
        hasEvents = true;
        // A running timer is not restarted, so the delay counts from the first call. With 200 ms,
        // calls at 0, 50 and 150 ms give one notification at about 200 ms.
        if (!timer.isRunning()) {
            timer.start();
        }
    }


    protected class TimerActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            fireListenersImmediatelyIfNeeded();
        }
    }
}
