/*
 * Table cell editor that switches a cell to the next value on a click instead of showing an
 * editor. The cell's value is looked up in a transition map, and the editor returns the cell's own
 * renderer drawing that new value. It also schedules the end of the edit, so the table stores the
 * new value through getCellEditorValue and the tooltip is refreshed.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.seahorselaf.util.GlobalMouseTracker;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.ToolTipManager;
import javax.swing.table.TableCellEditor;

public class IconCellEditor<T> extends AbstractCellEditor implements TableCellEditor {
    private static final long serialVersionUID = 6375796046963742381L;

    /**
     * Filled by putAll from the constructor argument, so later changes to the caller's map do not
     * reach the editor.
     */
    protected final Map<T, T> valueTransitions = new HashMap<>();

    private T currentValue;

    public IconCellEditor(Map<? extends T, ? extends T> valueTransitions) {
        this.valueTransitions.putAll(valueTransitions);
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, int row, int column) {
        // A value absent from the map gives null as the new value.
        currentValue = getNewValue(table, (T) value, row);

        // Finish editing right after the value has been switched
        Threads.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Stop the edit session
                fireEditingStopped();
                // Just simulate mouse motion to generate mouse motion event.
                // Otherwise after this method invocation user has to move mouse
                // manually to see that value was changed
                IconCellEditor.phantomMouseMoved(table);
            }
        });

        // hasFocus is passed as true, and the new value is drawn for the short time before the
        // edit stops.
        return table.getCellRenderer(row, column)
            .getTableCellRendererComponent(table, currentValue, isSelected, true, row, column);
    }

    /**
     * Subclasses can override this to choose the value from the table and row.
     */
    protected T getNewValue(JTable table, T value, int row) {
        return valueTransitions.get(value);
    }

    @SuppressWarnings("SameParameterValue")
    private static void phantomMouseMoved(Component component) {
        if (component == null)
            return;
        Point mouseLocation = GlobalMouseTracker.getMousePosition(component);
        // Nothing is sent when no mouse position is found for the table.
        if (mouseLocation != null) {
            MouseEvent phantom = new MouseEvent(component, MouseEvent.MOUSE_MOVED,
                System.currentTimeMillis(), 0, mouseLocation.x, mouseLocation.y, 0, false);
            // Only the shared ToolTipManager gets the event, so the tooltip updates at the current
            // mouse point.
            ToolTipManager.sharedInstance().mouseMoved(phantom);
        }
    }

    @Override
    public Object getCellEditorValue() {
        return currentValue;
    }

    @Override
    public boolean isCellEditable(EventObject event) {
        if (event instanceof MouseEvent) {
            // Any mouse event with at least one click starts editing; keyboard and other events
            // never do.
            return ((MouseEvent)event).getClickCount() >= 1;
        }
        return false;
    }
}
