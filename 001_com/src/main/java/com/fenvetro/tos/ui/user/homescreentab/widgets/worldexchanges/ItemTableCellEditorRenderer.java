package com.fenvetro.tos.ui.user.homescreentab.widgets.worldexchanges;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.table.SeahorseTable;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.util.GlobalMouseTracker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell editor/renderer which draws a representation of an item of type {@code <T>}
 * and a delete button to remove the row from a list.
 * <p>
 * The item is formatted using the specified {@link ItemTable.Formatter}
 */
class ItemTableCellEditorRenderer<T> extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {

    /**
     * One instance serves every cell. value and row are overwritten on each getTable...Component
     * call, so they describe the cell last painted or edited.
     */
    private final JButton removeButton;
    private final JLabel label;
    private final JComponent cellComponent;
    private final ItemTable.Formatter<T> formatter;
    private final CloseAction closeAction;

    private T value;
    private int row;

    /**
     * Creates new table cell editor/renderer which formats {@code <T>} items using
     * the specified {@link ItemTable.Formatter formatter} and draws a delete button which triggers
     * the specified {@link CloseAction remove action}.
     *
     * @param formatter A non-null formatter which is used to format a consecutive {@code <T> items}.
     * @param closeAction A remove row action or {@code null} if the remove button should do nothing.
     */
    public ItemTableCellEditorRenderer(ItemTable.Formatter<T> formatter, CloseAction closeAction) {
        this.formatter = formatter;
        this.closeAction = closeAction;
        this.label = createLabel();
        this.removeButton = createRemoveButton();
        this.cellComponent = createCellComponent();
    }

    private JButton createRemoveButton() {
        JButton removeButton = UIName.set(new IconButton(IconFontCharacter.CLOSE), "ItemTableCellEditorRenderer.3");
        // Clicking the button does not pull focus away from the table.
        removeButton.setRequestFocusEnabled(false);
        removeButton.addActionListener(e -> {
            // Apply editor value before model modifications
            stopCellEditing();
            if (closeAction != null) {
                // Runs after editing has stopped, so the row index still names the removed item.
                // The renderer instance has no action, so its button does nothing.
                closeAction.close(row);
            }
        });
        return removeButton;
    }

    private JLabel createLabel() {
        CustomLabel label = UIName.set(new CustomLabel(), "ItemTableCellEditorRenderer.1");
        // Use the table cell colors to ensure rendering consistent with regular table cells
        label.setColorSchemeGetter(SeahorseTableDefaults.TABLE_CELL_RENDERER_COLOR_SCHEME_GETTER);
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Ensure editor value is not applied when mouse pressed event occurs
                cancelCellEditing();
            }
        });
        return label;
    }

    private JComponent createCellComponent() {
        JPanel panel = UIName.set(new JPanel(new BorderLayout()), "ItemTableCellEditorRenderer.2");
        // Horizontal padding only, half a font size on each side.
        panel.setBorder(new SeahorseEmptyBorder(0f, 0.5f, 0f, 0.5f));
        panel.add(label, BorderLayout.WEST);
        panel.add(removeButton, BorderLayout.EAST);
        panel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Ensure editor value is not applied when mouse pressed event occurs
                cancelCellEditing();
            }
        });
        return panel;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        update((T)value, row, table);
        return cellComponent;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        update((T)value, row, table);
        return cellComponent;
    }

    /** Updates various values using the specified {@code value}, {@code row index}, and {@code table} */
    private void update(T value, int row, JTable table) {
        this.value = value;
        this.row = row;
        label.setText(formatter.format(value));
        // The button shows only on the hovered row and never during a drag.
        removeButton.setVisible(isRemoveActionAvailable(table, row));
    }

    /**
     * Returns {@code true} if removeButton button is available. It should be visible for the moment
     * when mouse is over the cell and is absent during drag and drop process
     */
    private boolean isRemoveActionAvailable(JTable table, int row) {
        // The table must be a SeahorseTable, or the cast throws.
        return isHoverOnRow(table, row) && !((SeahorseTable)table).isDragAndDropRowInProgress();
    }

    /** Returns {@code true} if mouse cursor over the given {@code row} */
    private static boolean isHoverOnRow(JTable table, int row) {
        Point mousePosition = GlobalMouseTracker.getMousePosition(table);
        if (mousePosition == null) {
            // No mouse position means no hover, so the button stays hidden.
            return false;
        }
        // rowAtPoint gives -1 outside the rows, which never matches a row index.
        return table.rowAtPoint(mousePosition) == row;
    }

    /** Returns the current value of the edited item */
    @Override
    public T getCellEditorValue() {
        // The item is returned unchanged, so stopping an edit writes the same item back to its
        // row.
        return value;
    }

    /**
     * Even single clicks will start editing.
     */
    @Override
    public boolean isCellEditable(EventObject anEvent) {
        if (anEvent instanceof MouseEvent) {
            // True for any click, so one click turns the cell into a live editor whose remove
            // button can be pressed.
            return ((MouseEvent) anEvent).getClickCount() >= 1;
        } else {
            return true;
        }
    }

    /** Updates UI of the cellComponent */
    public void updateUI() {
        // cellComponent is outside the table's component tree and gets no update otherwise.
        SwingUtilities.updateComponentTreeUI(cellComponent);
    }

    /**
     * Action which is invoked to remove an item from the table's
     * model.
     */
    public interface CloseAction {
        /**
         * Removes the item from the table at the given {@code row index}
         */
        void close(int row);
    }

}
