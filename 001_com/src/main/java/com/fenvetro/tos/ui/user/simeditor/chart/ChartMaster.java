/*
 * Chart controller for an AbstractChartPanel. It formats grid labels, pushes user-chosen x ranges
 * up to the owner's minX, and forwards cursor events to the owner. Each range change restarts a
 * one-second debounce timer. When that timer fires, or the user stops a range change,
 * delayedChange asks the owner for an adjusted range through updateRange. It then animates the y
 * axis toward that range in 70 ms steps. Both timers are created on first use and reused
 * afterwards, and the animation state fields are shared between the consumer and animChange.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.tos.chart.Chart;
import com.fenvetro.tos.chart.Master;
import com.fenvetro.tos.chart.Range;
import com.fenvetro.tos.chart.Span;
import com.fenvetro.tos.chart.Translator;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

class ChartMaster extends Master {
    /**
     * Percent of the total y shift applied per step; steps 0 to 5 add 95 percent and the last step
     * snaps to the target exactly.
     */
    private static final int[] PRC = {5, 15, 30, 20, 15, 10, 5}; // sum = 100

    private AbstractChartPanel owner;

    private Timer changeTimer = null;
    private Timer animTimer = null;
    private int animStep = 0;
    private double animDMax = 0;
    private double animDMin = 0;
    private Span animYp = null;

    ChartMaster(AbstractChartPanel owner) {
        this.owner = owner;
    }

    @Override
    public String makeGridLabel(Chart c, int pos, double offset, boolean cursorText) {
        // Position 2 is abbreviated: 12345 gives "12K", 2500000 gives "2.5M", smaller values are
        // rounded to whole numbers.
        if (pos == 2) {
            if (Math.abs(offset) < 10000) {
                return Long.toString(Math.round(offset));
            } else if (Math.abs(offset) < 1000000) {
                return Long.toString(Math.round(offset / 1000)) + "K";
            } else {
                return Double.toString(offset / 1000000) + "M";
            }
        }
        // Other positions show whole numbers unless this is cursor text or the x span is narrower
        // than 5.
        if (!cursorText && !(c.getTranslator().range().x().distance() < 5)) {
            return Long.toString(Math.round(offset));
        } else {
            return Double.toString(offset);
        }
    }


    private void animChange() {
        Translator tr = owner.chart.getTranslator();
        Range r = tr.range();
        // Final step sets y to the target span exactly, absorbing rounding from the partial steps,
        // and stops the timer.
        if (animStep >= PRC.length - 1) {
            tr.setRange(r.x(), animYp);
            animTimer.stop();
        } else {
            // Each step moves both y bounds by a share of the whole delta, which was measured once
            // at the start; with a delta of 100 the bounds move 5, 15, 30, 20, 15 and 10.
            tr.setRange(r.x().min(), r.x().max(),
                    r.y().min() + animDMin * PRC[animStep] / 100,
                    r.y().max() + animDMax * PRC[animStep] / 100);
            animStep++;
        }
    }

    private void delayedChange() {
        final Translator tr = owner.chart.getTranslator();
        Span xp = tr.range().x();
        final Range range = tr.range();
        // The owner is told the current x span before the range request.
        owner.updateUserMove(xp);
        if (animTimer == null) {
            animTimer = Threads.createTimer(70, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    animChange();
                }
            });
            // No initial delay, so the first step runs as soon as the timer starts.
            animTimer.setInitialDelay(0);
        }
        // Every new request restarts the step sequence, even if an animation is running.
        animStep = 0;
        Consumer<Range> edtConsumer = suppliedRange -> {
            animYp = suppliedRange.y();
            animDMin = animYp.min() - tr.range().y().min();
            animDMax = animYp.max() - tr.range().y().max();
            // will all points be visible?
            if (TosMath.compare(animDMin, 0) == 0 && TosMath.compare(animDMax, 0) == 0) {
                if (animTimer.isRunning()) {
                    animTimer.stop();
                }
                tr.setRange(range);
                return;
            }
            if (animTimer.isRunning()) {
                animTimer.restart();
            } else {
                animTimer.start();
            }
        };
        owner.updateRange(range, edtConsumer);
    }

    @Override
    public Range changeRange(Range oldRange, Range newRange) {
        // Created on first change; its listener stops it after one firing, so it fires once per
        // burst of changes.
        if (changeTimer == null) {
            changeTimer = Threads.createTimer(1000, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    delayedChange();
                    changeTimer.stop();
                }
            });
            changeTimer.setInitialDelay(1000);
        }
        // A new user range change cancels any running animation.
        if (animTimer != null && animTimer.isRunning()) {
            animTimer.stop();
        }
        // Restarting debounces: rapid changes delay delayedChange until one second after the last
        // one.
        if (changeTimer.isRunning()) {
            changeTimer.restart();
        } else {
            changeTimer.start();
        }

        Span xp = newRange.x();
        // Same shift as makeRange: minX 1 and x from 0 to 10 becomes 1 to 11.
        if (xp.min() < owner.minX) {
            xp = new Span(owner.minX, xp.max() + (owner.minX - xp.min()));
        }
        return new Range(xp, newRange.y());
    }

    @Override
    protected void cursorDragged(Point oldPosition, Point newPosition, MouseEvent me) {
        owner.cursorDragged(oldPosition, newPosition, me);
    }

    @Override
    protected void cursorMoved(int x, int y) {
        owner.cursorMoved(x, y);
    }

    @Override
    public void rangeChangeStop(Point mousePoint) {
        owner.rangeChangeStop(mousePoint);
        // Nothing happens if no range change has occurred. Otherwise the pending debounce is
        // cancelled and the change is applied at once.
        if (changeTimer == null) {
            return;
        }
        if (changeTimer.isRunning()) {
            changeTimer.stop();
        }
        delayedChange();
    }

    @Override
    public double getZoomCentralPoint(Chart c, int axis, double defPoint) {
        // Zooming on axis 1 stays anchored at the left edge of the x range.
        if (axis == 1) {
            return c.getTranslator().range().x().min();
        }
        return defPoint;
    }

    @Override
    public void onClick(Chart c, MouseEvent mouseEvent) {
        double x = c.getTranslator().retranslateX(c, mouseEvent.getPoint().x);
        double y = c.getTranslator().retranslateY(c, mouseEvent.getPoint().y);
        // Clicks with y below 1 snap to 0, and x is clamped to minX before reaching the owner.
        if (y < 1) {
            y = 0;
        }
        owner.setCursorPoint(Math.max(x, owner.minX), y, mouseEvent);
        owner.chart.repaint();
    }

}
