package com.fenvetro.tos.threads;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A timer whose ticks are delivered on the event dispatch thread. Made by
 * {@link Threads#createTimer(int, ActionListener)}; it repeats until told otherwise.
 */
public class Timer {
    private final javax.swing.Timer timer;

    Timer(int delay, ActionListener listener) {
        // Ticks carry this timer as their source, which is what the listeners compare and cast.
        timer = new javax.swing.Timer(delay, e -> listener.actionPerformed(new ActionEvent(this, e.getID(),
            e.getActionCommand(), e.getWhen(), e.getModifiers())));
    }

    /**
     * @return this timer
     */
    public Timer setRepeats(boolean repeats) {
        timer.setRepeats(repeats);
        return this;
    }

    public boolean isRunning() {
        return timer.isRunning();
    }

    public void start() {
        timer.start();
    }

    public void stop() {
        timer.stop();
    }

    /**
     * Starts the timer anew, so its first tick comes after the initial delay from now.
     */
    public void restart() {
        timer.restart();
    }

    /**
     * Sets the delay of the first tick after a start, in milliseconds.
     */
    public void setInitialDelay(int initialDelay) {
        timer.setInitialDelay(initialDelay);
    }

    /**
     * Sets the delay between ticks, in milliseconds.
     */
    public void setDelay(int delay) {
        timer.setDelay(delay);
    }

    /**
     * The delay between ticks, in milliseconds.
     */
    public int getDelay() {
        return timer.getDelay();
    }
}
