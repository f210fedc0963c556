package com.fenvetro.tos.ui.user.util.legacy;

import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeInterface;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractUpDownSpinnerModel;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * An up/down spinner that edits and paints table cells. Enter in the text field stops editing
 * (committing the typed text), Escape cancels it.
 */
public class UpDownTableCellSpinner<V, M extends SpinnerModeInterface, T extends AbstractUpDownSpinnerModel<V>>
    extends UpDownSpinner<V, M, T> implements TableCellEditor, TableCellRenderer
{
    /**
     * Busy while the editor is being prepared for a cell, so that changes made then are not taken
     * for the user's.
     */
    protected final EventController eventController = new EventController();

    private transient ChangeEvent changeEvent;

    public UpDownTableCellSpinner(T model) {
        this(model, false);
    }

    /**
     * @param makeFlat true to paint the spinner without a border, in the table's spinner colours
     */
    public UpDownTableCellSpinner(T model, boolean makeFlat) {
        super(model);
        if (makeFlat) {
            setBorder(BorderFactory.createEmptyBorder());
            setColorSchemeGetter(SeahorseTableDefaults.TABLE_SPINNER_COLOR_SCHEME_GETTER);
        }
        JFormattedTextField field = ((JSpinner.DefaultEditor) getEditor()).getTextField();
        field.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "stopCellEditing");
        field.getActionMap().put("stopCellEditing", new javax.swing.AbstractAction() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                stopCellEditing();
            }
        });
        field.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelCellEditing");
        field.getActionMap().put("cancelCellEditing", new javax.swing.AbstractAction() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                cancelCellEditing();
            }
        });
    }

    // ==================== TableCellRenderer ====================

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        showValue(value);
        return this;
    }

    // ==================== TableCellEditor ====================

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        eventController.enter();
        try {
            showValue(value);
        } finally {
            eventController.leave();
        }
        return this;
    }

    private void showValue(Object value) {
        if (value != null) {
            try {
                setValue(value);
            } catch (IllegalArgumentException ignored) {
                // A value the model does not take leaves the spinner as it was.
            }
        }
    }

    @Override
    public Object getCellEditorValue() {
        return getValue();
    }

    /**
     * Mouse clicks start editing at once; other events too.
     */
    @Override
    public boolean isCellEditable(EventObject e) {
        return !(e instanceof MouseEvent) || ((MouseEvent) e).getClickCount() >= 1;
    }

    @Override
    public boolean shouldSelectCell(EventObject e) {
        return true;
    }

    /**
     * Commits the typed text and stops editing; text that does not parse keeps the editor open.
     */
    @Override
    public boolean stopCellEditing() {
        try {
            commitEdit();
        } catch (ParseException e) {
            return false;
        }
        fireEditing(true);
        return true;
    }

    @Override
    public void cancelCellEditing() {
        fireEditing(false);
    }

    @Override
    public void addCellEditorListener(CellEditorListener l) {
        listenerList.add(CellEditorListener.class, l);
    }

    @Override
    public void removeCellEditorListener(CellEditorListener l) {
        listenerList.remove(CellEditorListener.class, l);
    }

    public CellEditorListener[] getCellEditorListeners() {
        return listenerList.getListeners(CellEditorListener.class);
    }

    private void fireEditing(boolean stopped) {
        Object[] listeners = listenerList.getListenerList();
        // Last to first, as Swing's editors notify.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CellEditorListener.class) {
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                if (stopped)
                    ((CellEditorListener) listeners[i + 1]).editingStopped(changeEvent);
                else
                    ((CellEditorListener) listeners[i + 1]).editingCanceled(changeEvent);
            }
        }
    }
}
