/*
 * Handles mouse input on chart points. A left press on an InteractivePoint starts a drag that
 * changes its user value, and hovering any chart point highlights it and shows a hint with its
 * x-axis text and value. During a drag, the listener is also registered for global AWT mouse
 * events, so a release or another button press anywhere ends it. A 200 ms timer pushes the value
 * while the point is held outside the plotted area and shrinks the range back afterwards.
 * finishDragging runs before any new drag starts.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

class ChartMouseListener implements AWTEventListener, MouseListener, MouseMotionListener {

    /**
     * The default pattern takes the x-axis text and the formatted value.
     */
    public static final String IN_HINT = LocalizerHook.getString_u(
            "userbase.trefis.interactivechart.ChartMouseListener.InHint", "in %1$s: %2$s");

    private final InteractiveChart chart;
    private InteractivePoint draggableComponent;
    /**
     * Position of the dragged point in userPoints, or -1 when no drag runs.
     */
    private int draggableComponentIndex;
    private AbstractChartPoint hoverComponent;
    /**
     * Press offset within the point, subtracted from drag events so the point does not jump to the
     * cursor.
     */
    private int shift;
    private Timer timer;
    /**
     * PLUS or MINUS while the drag is held above or below the plotted area, NONE otherwise; the
     * timer reads it.
     */
    private Sign incrementMode = Sign.NONE;

    public ChartMouseListener(InteractiveChart chart) {
        this.chart = chart;
    }

    @Override
    public void mouseClicked(MouseEvent e) {}

    @Override
    public void mousePressed(MouseEvent e) {
        // Ends any drag still running before deciding whether this press starts a new one.
        finishDragging();

        if (e.getButton() != MouseEvent.BUTTON1) return;

        Component component = e.getComponent();
        if (!(component instanceof InteractivePoint))
            return;

        draggableComponent = (InteractivePoint) component;
        draggableComponentIndex = chart.userPoints.indexOf(draggableComponent);
        shift = e.getY();
        startDragging();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        finishDragging();
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        if (e.getComponent() instanceof AbstractChartPoint) {
            if (hoverComponent != null)
                hoverComponent.mouseExited();
            hoverComponent = (AbstractChartPoint) e.getComponent();
            // While a drag runs, the hovered point is recorded but not highlighted; finishDragging
            // highlights it afterwards.
            if (draggableComponent == null)
                hoverComponent.mouseEntered();
            updateHint();
        }
    }

    private void updateHint() {
        // The dragged point takes priority over the hovered one.
        AbstractChartPoint point = draggableComponent != null ? draggableComponent : hoverComponent;
        if (point == null) {
            chart.hint.setVisible(false);
            return;
        }
        String xAxisText;
        double value;
        int x;
        int y;
        if (point instanceof InteractivePoint) { // user modified
            int idx = chart.userPoints.indexOf(point);
            // User points cover only the projection, so their index is offset by future into the
            // shared x and axis-text arrays.
            xAxisText = chart.xAxisText[chart.future + idx];
            value = chart.userValues[idx];
            x = chart.xCoords[chart.future + idx];
            y = chart.yCoordsUser[idx];
        } else { //fixed
            int idx = chart.points.indexOf(point);
            xAxisText = chart.xAxisText[idx];
            value = chart.values[idx];
            x = chart.xCoords[idx];
            y = chart.yCoords[idx];
        }

        int radius = point.getHeight() / 2;
        chart.hint.show(String.format(IN_HINT, xAxisText, chart.hintValueFormatter.format(new double[]{value})[0]),
                x, y, radius);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        if (e.getComponent() == hoverComponent) {
            hoverComponent.mouseExited();
            hoverComponent = null;
            updateHint();
        }
    }

    @Override
    public void eventDispatched(AWTEvent event) {
        if (event instanceof MouseEvent) {
            MouseEvent me = (MouseEvent) event;
            // A non-left press or any release ends the drag, even outside the chart.
            if (me.getID() == MouseEvent.MOUSE_PRESSED && !SwingUtilities.isLeftMouseButton(me) ||
                    me.getID() == MouseEvent.MOUSE_RELEASED)
                finishDragging();
        }
    }

    /**
     * Called when dragging starts
     */
    private void startDragging() {
        // Registered here and removed in finishDragging, so the global listener is active only
        // during a drag.
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK);
        draggableComponent.draggingStarted();
        timer = new Timer(200, new AbstractAction() {
            private final MinMaxPair curr = new MinMaxPair();
            public void actionPerformed(ActionEvent e) {
                if (draggableComponent == null) return;
                switch (incrementMode) {
                    case PLUS:
                    case MINUS:
                        // Each tick sets the value one increment past the current max or min, so
                        // holding the point outside keeps moving it every 200 ms.
                        chart.setUserValue(draggableComponentIndex, (incrementMode == Sign.MINUS ?
                                chart.minMaxValue.min : chart.minMaxValue.max) + incrementMode.getSign() *
                                chart.getIncrementValue());
                        updateHint();
                        break;
                    case NONE:
                        // check one more time
                        if (chart.fixedMinMaxValue != null)
                            break;
                        // we need to update coordinates if min values or max value changed
                        chart.updateMinMaxValues(curr);
                        // Back inside the area, each bound moves towards the real data by at most
                        // one increment per tick; min 0, data min 3 and increment 1 take min to 1,
                        // 2, 3 over three ticks.
                        boolean update = false;
                        if (curr.min > chart.minMaxValue.min) {
                            update = true;
                            chart.minMaxValue.min = Math.min(curr.min, chart.minMaxValue.min + chart.getIncrementValue());
                        }
                        if (curr.max < chart.minMaxValue.max) {
                            update = true;
                            chart.minMaxValue.max = Math.max(curr.max, chart.minMaxValue.max - chart.getIncrementValue());
                        }
                        if (update) {
                            chart.realignPointsY();
                            chart.repaint();
                            updateHint();
                        }
                }
            }
        });
        timer.start();
    }

    /**
     * Called when dragging finishes
     */
    private void finishDragging() {
        // The guard makes cleanup run once, so repeated calls from the global listener and
        // mouseReleased do nothing more.
        if (draggableComponent != null) {
            Toolkit.getDefaultToolkit().removeAWTEventListener(this);
            timer.stop();
            incrementMode = Sign.NONE;
            draggableComponent.draggingFinished();
            draggableComponent = null;
            draggableComponentIndex = -1;
            // Restores the highlight that mouseEntered skipped during the drag.
            if (hoverComponent != null)
                hoverComponent.mouseEntered();
            updateHint();
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (draggableComponent != null) {
            // New top edge of the point: its current y plus the pointer offset, minus the press
            // offset.
            int y = e.getComponent().getY() + e.getPoint().y - shift;
            Sign newIncrementMode;
            // if we drag point out of coordinates area it causes min/max value to change
            // through timer task it only can change by increment value
            int min_height = chart.bounds.y + chart.visualScheme.getInternalHap() - draggableComponent.getHeight() / 2;
            int max_height = chart.bounds.y + chart.bounds.height - chart.visualScheme.getInternalHap() - draggableComponent.getHeight() / 2;
            if (y < min_height) {
                newIncrementMode = Sign.PLUS;
                y = min_height;
            } else if (y > max_height) {
                newIncrementMode = Sign.MINUS;
                y = max_height;
            } else {
                newIncrementMode = Sign.NONE;
            }
            // Staying outside on the same side leaves the value to the timer instead of resetting
            // it to the edge on every event.
            if (newIncrementMode != Sign.NONE && incrementMode == newIncrementMode) return;
            incrementMode = newIncrementMode;
            // translateY with PLUS turns the top edge back into the centre before converting it to
            // a value.
            chart.setUserValue(draggableComponentIndex, chart.convertYtoValue(draggableComponent.translateY(y, Sign.PLUS)));
            updateHint();
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) { }
}
