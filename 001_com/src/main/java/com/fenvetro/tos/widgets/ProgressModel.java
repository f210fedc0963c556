/*
 * Drives a time-based progress value from 0 to 1 across a fixed interval. start() sets a repeating
 * timer going and reports 0 right away. Each tick reports the elapsed fraction of the interval,
 * and the first tick at or past the end stops the timer and reports exactly 1.
 */
package com.fenvetro.tos.widgets;

import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ProgressModel implements ActionListener {

    private final Timer timer;
    private final int progressTimeInterval;

    private ProgressModelListener listener;
    private long startTime;
    private boolean running;

    public ProgressModel(int progressTimeInterval, ProgressModelListener listener) {
        this(progressTimeInterval, 20, listener);
    }

    /**
     * steps sets the tick rate and not the number of reports, since each tick recomputes progress
     * from the clock.
     */
    public ProgressModel(int progressTimeInterval, int steps, ProgressModelListener listener) {
        if (progressTimeInterval < 1) throw new IllegalArgumentException("progressTimeInterval should be positive");
        if (steps < 1 || steps > 1000) throw new IllegalArgumentException("Argument 'steps' should be in 1..1000");

        this.progressTimeInterval = progressTimeInterval;
        this.listener = listener;

        // Example: 1000 ms over 20 steps ticks every 50 ms. Intervals shorter than the step count
        // fall back to 1 ms.
        int stepDelay = Math.max(1, progressTimeInterval / steps);
        timer = Threads.createTimer(stepDelay, this);
    }

    public void setListener(ProgressModelListener listener) {
        this.listener = listener;
    }

    public void start() {
        start(0);
    }

    public void start(int initialDelay) {
        // A second start while the timer runs does nothing and keeps the original start time.
        if (timer.isRunning()) return;

        timer.setInitialDelay(initialDelay);
        timer.start();
        // Counting from after the initial delay makes the first tick begin close to 0 instead of
        // skipping ahead.
        startTime = System.currentTimeMillis() + initialDelay;
        running = true;

        // The listener is called directly, so it must be non-null before start.
        listener.progressStateChanged(0);
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        timer.stop();
        running = false;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        long timePassed = System.currentTimeMillis() - startTime;
        // Past the end, the model stops and sends exactly 1, so the last value is never a fraction
        // just below 1.
        if (timePassed >= progressTimeInterval) {
            stop();
            listener.progressStateChanged(1);

            return;
        }

        // Example: 550 ms into a 1000 ms interval reports 0.55. The clamp keeps early or late
        // ticks within 0..1.
        listener.progressStateChanged(Math.min(1f, Math.max(0, timePassed / (float) progressTimeInterval)));
    }

    public interface ProgressModelListener {
        void progressStateChanged(double progress);
    }
}
