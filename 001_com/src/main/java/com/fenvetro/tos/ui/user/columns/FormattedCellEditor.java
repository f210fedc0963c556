package com.fenvetro.tos.ui.user.columns;

import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * Combo box cell editor that wraps the default editor delegate and detaches the combo box
 * focus listeners between edit sessions.
 */
public class FormattedCellEditor extends DefaultCellEditor {

    /**
     * The original delegate's action listener is swapped for the wrapper's. Without the removal,
     * the combo box would notify both of them.
     */
    public FormattedCellEditor(JComboBox comboBox) {
        super(comboBox);

        comboBox.removeActionListener(delegate);
        delegate = new DelegationEditorDelegate(delegate, comboBox);
        comboBox.addActionListener(delegate);
    }

    /**
     * Forwards most calls to the wrapped delegate. The combo box's focus listeners are detached
     * when editing stops and re-attached when the next edit starts.
     */
    protected class DelegationEditorDelegate extends EditorDelegate {

        protected EditorDelegate delegate;

        private JComboBox comboBox;

        private ArrayList<FocusListener> focusListeners;

        protected DelegationEditorDelegate(EditorDelegate delegate, JComboBox comboBox) {
            this.delegate = delegate;
            this.comboBox = comboBox;
            focusListeners = new ArrayList<FocusListener>();
        }

        @Override
        public void setValue(Object value) {
            // Selects the value directly on the combo box instead of going through the wrapped
            // delegate.
            comboBox.setSelectedItem(value);
        }

        @Override
        public boolean startCellEditing(EventObject anEvent) {
            // Removing before adding keeps a listener that is still attached from being registered
            // twice. The stored list is emptied once its listeners are back.
            for (FocusListener focus_listener : focusListeners) {
                comboBox.removeFocusListener(focus_listener);
                comboBox.addFocusListener(focus_listener);
            }
            focusListeners.clear();
            // This calls the base EditorDelegate, not the wrapped delegate, and that returns true.
            return super.startCellEditing(anEvent);
        }

        @Override
        public void cancelCellEditing() {
            delegate.cancelCellEditing();
        }

        @Override
        public boolean stopCellEditing() {
            // The attached listeners are added to the stored list, which only the next start
            // empties, so a second stop before that start keeps the listeners the first removed.
            focusListeners.addAll(Arrays.asList(comboBox.getFocusListeners()));
            for (FocusListener focus_listener : focusListeners)
                comboBox.removeFocusListener(focus_listener);
            return delegate.stopCellEditing();
        }

        @Override
        public boolean isCellEditable(EventObject anEvent) {
            return delegate.isCellEditable(anEvent);
        }

        @Override
        public boolean shouldSelectCell(EventObject anEvent) {
            return delegate.shouldSelectCell(anEvent);
        }

        @Override
        public Object getCellEditorValue() {
            return delegate.getCellEditorValue();
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            delegate.actionPerformed(e);
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            delegate.itemStateChanged(e);
        }

    }

}
