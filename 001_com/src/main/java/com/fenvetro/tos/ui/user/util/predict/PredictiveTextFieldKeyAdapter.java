/*
 * Turns key presses in a PredictiveTextField into popup navigation, row commit or expansion, focus
 * moves and search restarts. Each press reads the field's current popup, table and model. Up and
 * Down move the selection with wraparound. Enter and Tab commit the chosen or typed text, or
 * expand a partial option. Escape cancels the lookup. Any other key, and a partial-option Enter or
 * Tab, reschedules the lookup timer.
 */
package com.fenvetro.tos.ui.user.util.predict;

import com.fenvetro.tos.threads.Threads;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Popup;

public class PredictiveTextFieldKeyAdapter extends KeyAdapter {
    
    private final PredictiveTextField textField;
    
    /**
     * PredictiveTextFieldKeyAdapter
     * @param textField
     */
    public PredictiveTextFieldKeyAdapter(PredictiveTextField textField) {
        this.textField = textField;
    }
    
    /**
     * After pressing a key.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        // Stays -1 when no popup is showing, so the Enter/Tab branch below commits the typed text.
        int row = -1;
        Popup popup = textField.getPopup();
        PreviewTable table = textField.getTable();
        PreviewTableModel tableModel = textField.getTableModel();

        if (popup != null) {
            int size = tableModel.getRowCount();
            row = table.getSelectedRow();
            int delta = e.getKeyCode() == KeyEvent.VK_DOWN ? 1
                : (e.getKeyCode() == KeyEvent.VK_UP ? -1 : 0);
            if (delta != 0 && size > 0) {
                // Wraps in both directions. With size 5: Up with no selection gives 4, Up from 0
                // gives (0-1+5)%5=4, and Down from 4 gives (4+1)%5=0.
                row = (row == -1 && delta == -1) ? size - 1 : ((row + delta) >= 0 ? ((row + delta) % size) : ((row + delta + size) % size));
                table.setRowSelectionInterval(row, row);
            } else if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_TAB) {
                if (row != -1) {
                    if (tableModel.isPartialOption(row))
                        textField.setTextAndShowPopup(tableModel.getValueAt(row, 0));
                    else
                        textField.setFieldText(tableModel.getValueAt(row, 0));
                }
            } else
                table.clearSelection();
        }

        // Tab moves focus only when nothing has been committed yet or the text still equals the
        // last committed search. Shift reverses the direction.
        if (e.getKeyCode() == KeyEvent.VK_TAB && 
            (textField.getLastSearch() == null 
                || textField.getLastSearch().equals(textField.getText()))) {
            if (e.isShiftDown())
                textField.transferFocusBackward();
            else
                textField.transferFocus();
        }

        switch (e.getKeyCode()) {

            case KeyEvent.VK_DOWN:
            case KeyEvent.VK_UP:
                return;
            case KeyEvent.VK_ESCAPE:
                textField.stopLookup();
                textField.hidePopup();
                return;
            case KeyEvent.VK_TAB:
            case KeyEvent.VK_ENTER:
                // A partial option breaks out of the switch so the lookup below restarts for the
                // expanded text instead of closing the popup.
                if (row != -1 && tableModel.isPartialOption(row)) {
                    break; // processPopup
                }
                textField.setFieldText(textField.getText());
                textField.stopLookup();
                textField.hidePopup();
                return;
        }
        // Queued on the event thread so the debounce timer restarts after this key event is
        // handled.
        Threads.invokeLater(textField::processLookup);
    }
}
