/*
 * Table cell editor for a price cell that pairs a price spinner with a label.
 * getTableCellEditorComponent loads the cell's LabeledPrice into the panel and remembers the
 * table, row and column. It also sets the spinner's offset mode from the order node shown on that
 * row. When the user picks another mode, the mode listener ends editing and writes the new mode
 * into the remembered cell. That listener acts only while eventController is not busy, and the
 * setup runs between enter() and leave(). Stopping commits or drops the typed price and then
 * notifies the registered listeners.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.CustomSpinner;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.columns.LabeledPrice;
import com.fenvetro.tos.ui.user.columns.OffsetValueEditor;
import com.fenvetro.tos.ui.user.columns.PriceOffsetMode;
import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.awt.Component;
import java.text.ParseException;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 * Uses two controls:
 * <ui>
 *     <li>{@link PriceUpDownControl} for the main part</li>
 *     <li>{@link CustomLabel} for labeling the main part (see {@link LabeledPrice})</li>
 * </ui>
 */
public class SplittedPriceEditor extends SplittedPricePanel implements TableCellEditor {
    /**
     * A copy-on-write list lets a listener remove itself from inside editingStopped or
     * editingCanceled without a ConcurrentModificationException during the fire loops.
     */
    protected final List<CellEditorListener> listenerList = new CopyOnWriteArrayList<>();
    /**
     * One shared event, with this editor as its source, is reused for every stop and cancel
     * notification.
     */
    protected transient ChangeEvent changeEvent = new ChangeEvent(this);

    /**
     * Set on each getTableCellEditorComponent call and read by onSpinnerModeChanged, so a mode
     * change is only meaningful after the editor has been installed on a cell.
     */
    private JTable table;
    private int row;
    private int column;

    protected final EventController eventController = new EventController();

    public SplittedPriceEditor() {
        // The editor always draws its border as focused, while the renderer follows the table's
        // hasFocus flag.
        focusBorder.setFocused(true);
        // The mode handler casts both modes to PriceOffsetMode, so this list must hold only
        // PriceOffsetMode values.
        updown.setModeListModel(OffsetValueEditor.OFFSET_MODES);
        updown.addModeChangeListener((spinner, newMode, oldMode) -> onSpinnerModeChanged(spinner, (PriceOffsetMode) newMode, (PriceOffsetMode)oldMode));
    }

    /**
     * Stops editing first, so the typed price is committed (or dropped) and listeners are told,
     * then stores the chosen mode itself as the cell value; spinner and oldValue are not used.
     */
    public void onSpinnerModeChanged(CustomSpinner<?, ?> spinner, PriceOffsetMode newValue, PriceOffsetMode oldValue) {
        if (!eventController.busy()) {
            stopCellEditing();
            table.setValueAt(newValue, row, column);
        }
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The mode is changed programmatically below, and this bracket keeps onSpinnerModeChanged
        // from acting while busy() reports true.
        eventController.enter();
        setValue(value);

        // Stored after setValue, so a mode event raised by setValue would still see the previous
        // cell's coordinates if the controller were not busy.
        this.table = table;
        this.row = row;
        this.column = column;

        // The table must be a NodeTable of OrderDataNode; any other JTable fails here with a
        // ClassCastException.
        @SuppressWarnings("unchecked")
        NodeTable<OrderDataNode> nt = (NodeTable<OrderDataNode>) table;
        OrderDataNode order = nt.getEntity(row);
        int offset = nt.getOffset(row);

        // The mode comes from the row's order and offset, not from the cell value, so price and
        // mode are loaded from two sources.
        updown.setSelectedMode(PriceOffsetMode.resolve(OrderEntityColumnUtil.getOffsetMode(order, offset)));

        eventController.leave();
        return this;
    }

    /**
     * If the spinner text cannot be parsed, the edit is dropped through the spinner's own cancel
     * instead of failing the stop.
     */
    public void commitOrCancelEdit() {
        try {
            updown.commitEdit();
        } catch (ParseException ignored) {
            updown.cancelCellEditing();
        }
    }

    @Override
    public Object getCellEditorValue() {
        // The label text is carried over unchanged; the spinner's value must be a FormattedValue
        // or the cast fails.
        return new LabeledPrice((FormattedValue) updown.getCellEditorValue(), label.getText());
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        return true;
    }

    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        return true;
    }

    /**
     * Always reports success, so the table never stays in edit mode on bad input; unparseable text
     * is simply discarded by commitOrCancelEdit.
     */
    @Override
    public boolean stopCellEditing() {
        commitOrCancelEdit();
        fireEditingStopped();

        return true;
    }

    @Override
    public void cancelCellEditing() {
        updown.cancelCellEditing();
        fireEditingCanceled();
    }

    @Override
    public void addCellEditorListener(CellEditorListener l) {
        listenerList.add(l);
    }

    @Override
    public void removeCellEditorListener(CellEditorListener l) {
        listenerList.remove(l);
    }

    protected void fireEditingStopped() {
        for (CellEditorListener l : listenerList)
            l.editingStopped(changeEvent);
    }

    protected void fireEditingCanceled() {
        for (CellEditorListener l : listenerList)
            l.editingCanceled(changeEvent);
    }
}
