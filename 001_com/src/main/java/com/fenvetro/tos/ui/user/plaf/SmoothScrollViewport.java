/*
 * Animates viewport scrolling. A new position is clamped to the view and announced at once as the
 * target. A repeating Swing timer then moves toward it in stepCount equal moves, and the last move
 * lands exactly on the target. Change events from the moves in between are held back, and one
 * event is fired when stopAnimation ends the run. Each request first stops any running animation.
 */
package com.fenvetro.tos.ui.user.plaf;

import com.fenvetro.tos.threads.Threads;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JViewport;
import javax.swing.Timer;

public class SmoothScrollViewport extends JViewport implements ActionListener {
    private static final int FIRST_ITERATION = 1;
    private static final int TOTAL_ITERATIONS = 4;
    static final int TIMER_DELAY = 40;

    private final Timer scrollTimer;
    private final int stepCount;

    private boolean timerFinished = true;
    private int currentTimerIteration;
    /**
     * Target of the running animation, or null when idle; getViewPosition reports this target
     * instead of the real position.
     */
    private Point viewPosition;
    private int delthaX;
    private int delthaY;
    private boolean needFireStateChanged;

    public SmoothScrollViewport() {
        this(TIMER_DELAY, TOTAL_ITERATIONS);
    }

    public SmoothScrollViewport(int timerDelay, int stepCount) {
        scrollTimer = new Timer(timerDelay, this);
        scrollTimer.setRepeats(true);
        this.stepCount = stepCount;
    }

    @Override public void setViewPosition(Point newViewPosition) {
        setViewPosition(newViewPosition, true);
    }

    public void setViewPosition(Point newViewPosition, boolean useAnimation) {
        stopAnimation();
        // Jumps without animating when animation is off, the viewport is not on screen, or
        // Threads.checkThread() returns false.
        if (!useAnimation || !isShowing() || !Threads.checkThread()) {
            super.setViewPosition(newViewPosition);
            return;
        }

        // Clamps the target into 0..viewSize-extent on each axis; this edits the caller's Point in
        // place.
        newViewPosition.x = Math.max(newViewPosition.x, 0);
        newViewPosition.y = Math.max(newViewPosition.y, 0);
        Dimension extentSize = getExtentSize();
        Dimension viewSize = getViewSize();
        if (newViewPosition.x + extentSize.width > viewSize.width)
            newViewPosition.x = Math.max(viewSize.width - extentSize.width, 0);
        if (newViewPosition.y + extentSize.height > viewSize.height)
            newViewPosition.y = Math.max(viewSize.height - extentSize.height, 0);
        if (viewPosition != null && viewPosition.equals(newViewPosition) || getView() == null)
            return;
        viewPosition = new Point(newViewPosition);
        // Listeners hear the change now and read the target through getViewPosition before
        // anything moves.
        super.fireStateChanged();
        // Integer division truncates. Moving y from 100 to 10 in 4 steps gives delthaY 22, so the
        // ticks show 78, 56 and 34, and the fourth tick lands on 10.
        delthaX = (super.getViewPosition().x - newViewPosition.x) / stepCount;
        delthaY = (super.getViewPosition().y - newViewPosition.y) / stepCount;
        // A distance shorter than stepCount on both axes gives zero deltas, so the viewport jumps.
        if (delthaX == 0 && delthaY == 0) {
            super.setViewPosition(newViewPosition);
        } else {
            timerFinished = false;
            currentTimerIteration = FIRST_ITERATION;
            scrollTimer.start();
        }
    }

    @Override public Point getViewPosition() {
        if (viewPosition == null)
            return super.getViewPosition();
        return new Point(viewPosition);
    }

    @Override protected void fireStateChanged() {
        if (!timerFinished) {
            needFireStateChanged = true;
            return;
        }
        needFireStateChanged = false;
        super.fireStateChanged();
    }

    @Override public void actionPerformed(ActionEvent e) {
        // This is set before moving, so the final move fires its event directly instead of
        // deferring it.
        timerFinished = currentTimerIteration == stepCount;
        int x = !timerFinished && delthaX != 0 ? super.getViewPosition().x - delthaX : viewPosition.x;
        int y = !timerFinished && delthaY != 0 ? super.getViewPosition().y - delthaY : viewPosition.y;
        super.setViewPosition(new Point(x, y));

        if (timerFinished) {
            stopAnimation();
        } else {
            ++currentTimerIteration;
        }
    }

    protected void stopAnimation() {
        scrollTimer.stop();
        timerFinished = true;
        viewPosition = null;
        if (needFireStateChanged)
            fireStateChanged();
    }
}
