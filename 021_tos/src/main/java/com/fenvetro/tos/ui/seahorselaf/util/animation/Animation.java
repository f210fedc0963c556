/*
 * Records one timed animation for the clock: its start and finish in epoch milliseconds and the
 * listener it drives. The clock calls complete and, when that returns false, tick with the same
 * timestamp.
 */
package com.fenvetro.tos.ui.seahorselaf.util.animation;

class Animation {

    private static long counter = 0;

    private final long id = ++counter;

    private final long start;
    private final long finish;

    private final AnimationListener listener;

    public Animation(AnimationListener listener) {
        start = System.currentTimeMillis();
        // A finish of 0 marks an endless animation, which complete never reports as done.
        finish = 0;

        this.listener = listener;
    }

    public Animation(long duration, AnimationListener listener) {
        start = System.currentTimeMillis();
        finish = start + duration;

        this.listener = listener;
    }

    public Animation(long delay, long duration, AnimationListener listener) {
        start = System.currentTimeMillis() + delay;
        finish = start + duration;

        this.listener = listener;
    }

    public boolean complete(long time) {
        boolean completed = finish != 0 && time >= finish;

        if (completed)
            listener.completed();

        return completed;
    }

    public void tick(long time) {
        double position = 0;

        if (finish < 0 || ((double) time - start) <= 0)
            return;

        // Example: start 1000, finish 1400 and time 1100 give (1100 - 1000) / 400 = 0.25.
        position = (((double) time - start) / (finish - start));

        listener.progress(position);
    }

    public long getId() {
        return id;
    }
}
