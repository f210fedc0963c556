package com.fenvetro.tos.ui.user.tables;

import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.table.TableCellRenderer;

/**
 * Implements support of activatable components placed in cells of the table.
 */
public class ActiveComponentTable<E> extends ConfigurableNodeTable<E> {

    /**
     * Cursor the table last chose for itself; the setCursor override lets through only a value
     * identical to this field.
     */
    private Cursor tableCursor = Cursor.getDefaultCursor();
    /**
     * Component that last got MOUSE_ENTERED, so it can later get MOUSE_EXITED; null when no active
     * component is under the pointer.
     */
    private Component lastNotifiedComponent;

    /**
     * Create the table
     *
     * @param cd context in which table is opened
     * @param baseActionGroup actions related to the table
     * @param model model for the table
     */
    public ActiveComponentTable(ContextDescriptor cd, ActionGroup baseActionGroup, NodeTableModel<E> model) {
        super(cd, baseActionGroup, model);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                onMouseEvent(e);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                onMouseEvent(e);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                onMouseEvent(e);
            }
        });
        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                onMouseEvent(e);
            }
        });

    }

    @Override
    public void setCursor(Cursor newCursor) {
        // Other callers' cursors are ignored; onMouseEvent sets tableCursor first and only then
        // calls this, so its own change passes.
        if (tableCursor == newCursor)
            super.setCursor(newCursor);
    }

    /**
     * Renderers are not in the component tree, so events are replayed by hand on the active
     * component of the cell under the pointer. A disabled table ignores all events.
     */
    private void onMouseEvent(MouseEvent e) {
        if (!isEnabled()) {
            return;
        }

        Point p = e.getPoint();
        int row = rowAtPoint(p);
        int col = columnAtPoint(p);

        // rowAtPoint and columnAtPoint give -1 outside any cell; that case only resets the cursor
        // and sends no MOUSE_EXITED.
        if (row >= 0 && col >= 0) {

            TableCellRenderer renderer = getCellRenderer(row, col);
            // The renderer is prepared for this very cell, so getActiveComponent reflects that
            // cell's value.
            Component c = prepareRenderer(renderer, row, col);

            if (c instanceof ActiveComponentContainer) {

                Component activeComponent = ((ActiveComponentContainer) c).getActiveComponent();

                // this instance of EventDescriptor represents the original component conditions when the event occurred.
                // point for instance is relative to point of original component to allow origin conditions restoration.
                toRendererLocation(row, col, p, activeComponent);
                // p was translated in place into the active component's coordinates, so the
                // descriptor must be built after that call.
                EventDescriptor eventToPass = getEventDescriptor(p, e);

                // A move onto a different component sends an exit/enter pair instead of the move
                // itself.
                if (isActiveComponentChanged(e, activeComponent)) {
                    notifyActiveComponentChanged(activeComponent, eventToPass);
                } else {
                    eventToPass.passEventTo(activeComponent, e.getID());
                }

                // The table takes on the active component's cursor; the field is updated before
                // setCursor so the override accepts it.
                Cursor newCursor = activeComponent.getCursor();
                if (tableCursor != newCursor) {
                    tableCursor = newCursor;
                    setCursor(newCursor);
                }

                return;

            } else if (lastNotifiedComponent != null) {

                // p is still in table coordinates here, since no translation was done for a plain
                // cell.
                EventDescriptor eventToPass = getEventDescriptor(p, e);
                eventToPass.passEventTo(lastNotifiedComponent, MouseEvent.MOUSE_EXITED);
                lastNotifiedComponent = null;
            }
        }

        // The assignment is evaluated before the call, so the override sees a matching
        // tableCursor.
        if (tableCursor != Cursor.getDefaultCursor())
            setCursor(tableCursor = Cursor.getDefaultCursor());
    }

    /**
     * Establishes correspondence between point's coordinates in table and point's coordinates of
     * renderer at the point.
     */
    private void toRendererLocation(int row, int col, Point point, Component renderer) {
        // the returned Rectangle is in same coordinate space as the points in the table
        Rectangle cellRect = getCellRect(row, col, false);
        // Example: cell at (200,40), component at (5,2) inside it; table point (230,50) becomes
        // (25,8).
        renderer.setSize(cellRect.width, cellRect.height); // size the renderer component to the cell
        // translation vector from point at cell to point at renderer's space:
        point.translate(-cellRect.x, -cellRect.y); // region part
        point.translate(-renderer.getX(), -renderer.getY()); // renderer part
    }

    /**
     * This custom component does not participate in standard event dispatch chain. So when mouse is moved event
     * won't reach <code>ActiveComponent</code> instance as it belongs to another cell's renderer.
     * This problem is fixed by finding out when <code>ActiveComponent</code> has been changed.
     * In this case synthetic events are sent to both <code>ActiveComponent</code> renderers (one to deactivate prev.
     * and other to activated).
     * @param event mouse event
     * @param nowActive component needed to be activated
     * @return true if the event is a mouse move and <code>ActiveComponent</code> differs from the last notified one
     */
    private boolean isActiveComponentChanged(MouseEvent event, Component nowActive) {
        // Only MOUSE_MOVED can switch the active component; clicks, entered and exited go to the
        // current cell's component as they are.
        boolean changed = event.getID() == MouseEvent.MOUSE_MOVED && lastNotifiedComponent != nowActive;
        return changed;
    }

    private static EventDescriptor getEventDescriptor(Point point, MouseEvent event) {
        return new EventDescriptor(event.getWhen(), event.getModifiers(),
                point.x, point.y, event.getClickCount(), event.isPopupTrigger());
    }

    /**
     * The old component gets MOUSE_EXITED before the new one gets MOUSE_ENTERED, both with the
     * same coordinates.
     */
    private void notifyActiveComponentChanged(Component nowActive, EventDescriptor eventToPass) {
        if (lastNotifiedComponent != null) {
            eventToPass.passEventTo(lastNotifiedComponent, MouseEvent.MOUSE_EXITED);
        }

        eventToPass.passEventTo(nowActive, MouseEvent.MOUSE_ENTERED);
        lastNotifiedComponent = nowActive;
    }

    /**
     * Represents those renderers processed by this tables that may have activatable
     * components.
     */
    public interface ActiveComponentContainer {
        Component getActiveComponent();
    }

    /**
     * Snapshot of the original event's fields, so the same data can be replayed under a different
     * event id.
     */
    private static class EventDescriptor {
        int x;
        int y;
        long when;
        int modifiers;
        boolean isPopupTrigger;
        int clickCount;

        private EventDescriptor(long when, int modifiers, int x, int y,
                                int clickCount, boolean isPopupTrigger) {
            this.x = x;
            this.y = y;
            this.when = when;
            this.modifiers = modifiers;
            this.isPopupTrigger = isPopupTrigger;
            this.clickCount = clickCount;
        }

        public void passEventTo(Component component, int event) {
            // note that no 'source' component is present so source will be 'component' itself
            MouseEvent newEvent = new MouseEvent(component, event, when, modifiers, x, y, clickCount, isPopupTrigger);
            // dispatchEvent runs the component's listeners synchronously, before this returns.
            component.dispatchEvent(newEvent);
        }
    }

}
