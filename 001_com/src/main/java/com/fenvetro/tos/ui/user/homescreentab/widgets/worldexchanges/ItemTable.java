package com.fenvetro.tos.ui.user.homescreentab.widgets.worldexchanges;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTableImpl;
import com.fenvetro.tos.ui.seahorselaf.controls.table.TableRowTransferHandler;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.ColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TableSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.TableSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.Color;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A generic component for a table with a single column displaying items of the type {@code <T>}.
 *
 * @param <T> A type of items to be drawn.
 */
class ItemTable<T> extends CustomTableImpl {

    private static final FixedResourceGetter<TableSizeScheme> SIZE_SCHEME_GETTER =
            new FixedResourceGetter<>(new TableSizeSchemeImpl(2.3f, true));
    /**
     * Both themes make the background and grid lines transparent so the container's background
     * shows through. Only the selection and focus schemes come from the look and feel.
     */
    private static final ResourceGetter<TableColorScheme> COLOR_SCHEME_GETTER = new ResourceGetter<TableColorScheme>() {
        @Override
        public TableColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            ColorScheme colorScheme = laf.getColorScheme();
            return new DarkTableColorScheme(laf.getColorPalette(), colorScheme.getTableSelectionColorScheme(),
                            colorScheme.getFocusColorScheme()) {
                @Override
                public Color getBackgroundColor() {
                    return colorPalette.getTransparent();
                }

                @Override
                public Color getHGridColor(int row) {
                    return colorPalette.getTransparent();
                }

                @Override
                public Color getVGridColor(int column) {
                    return colorPalette.getTransparent();
                }
            };
        }

        @Override
        public TableColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            ColorScheme colorScheme = laf.getColorScheme();
            return new BrightTableColorScheme(laf.getColorPalette(), colorScheme.getTableSelectionColorScheme(),
                    colorScheme.getFocusColorScheme()) {
                @Override
                public Color getBackgroundColor() {
                    return colorPalette.getTransparent();
                }

                @Override
                public Color getHGridColor(int row) {
                    return colorPalette.getTransparent();
                }

                @Override
                public Color getVGridColor(int column) {
                    return colorPalette.getTransparent();
                }
            };
        }
    };

    /**
     * One column and no rows; every item lives in column 0 of its row.
     */
    private final DefaultTableModel tableModel = new DefaultTableModel(0, 1);

    /**
     * Creates new item table with given {@code formatter} and {@code listener}.
     *
     * @param formatter A formatter that will be used to format each item, not null.
     * @param listener A listener to be notified on changes of the table's model.
     */
    public ItemTable(Formatter<T> formatter, Listener<T> listener) {
        // Fires on every model change: setItems, addItem, drag reordering and the remove button.
        // setItems with 3 items on an empty table first reports [null, null, null], then three
        // updates filling one row each.
        tableModel.addTableModelListener(e -> listener.itemsChanged(getItems()));
        setModel(tableModel);
        setSizeSchemeGetter(SIZE_SCHEME_GETTER);
        setColorSchemeGetter(COLOR_SCHEME_GETTER);
        // Selection is off; rows act as a plain list, and editing exists only so the remove button
        // can be clicked.
        setRowSelectionAllowed(false);
        setCellSelectionEnabled(false);
        new TableRowTransferHandler(this,
                new TableRowTransferHandler.DefaultReorderable(tableModel)).install();
        TableColumn column = getColumnModel().getColumn(0);
        // Renderer and editor are separate instances because each keeps the last cell's value and
        // row. Only the editor removes rows.
        column.setCellRenderer(new ItemTableCellEditorRenderer<>(formatter, null));
        column.setCellEditor(new ItemTableCellEditorRenderer<>(formatter, tableModel::removeRow));
    }

    public void setItems(List<T> items) {
        // Drops extra rows or appends null rows, which the loop then fills.
        tableModel.setRowCount(items.size());
        for (int i = 0; i < items.size(); i++) {
            tableModel.setValueAt(items.get(i), i, 0);
        }
    }

    public List<T> getItems() {
        // Reads the rows in their current order, so drag reordering shows up in the result.
        return Stream.iterate(0, i -> i + 1).limit(tableModel.getRowCount())
                .map(this::getItemAt).collect(Collectors.toList());
    }

    public void addItem(T item) {
        tableModel.addRow(new Object[]{item});
    }

    private T getItemAt(int row) {
        // Unchecked cast. Rows must hold only T, which holds while they come from setItems,
        // addItem or the editor's own value.
        return (T) tableModel.getValueAt(row, 0);
    }

    @Override
    public void updateUI() {
        // Renderers are not part of the component tree, so a look-and-feel change must reach their
        // components explicitly.
        super.updateUI();
        TableColumnModel cm = getColumnModel();
        for (int column = 0; column < cm.getColumnCount(); column++) {
            TableCellRenderer renderer = cm.getColumn(column).getCellRenderer();
            if (renderer instanceof ItemTableCellEditorRenderer) {
                ((ItemTableCellEditorRenderer)renderer).updateUI();
            }
        }
    }

    @Override
    public boolean isRowsHoverable() {
        return false; // disable row highlighting
    }

    /**
     * Formats item {@code <T>} to the string representation.
     * @param <T> A type of item parameter.
     */
    public interface Formatter<T> {

        /**
         * Returns string representation of the {@code item}.
         * @param item An item to format, not null.
         * @return A string representation of the item.
         */
        String format(T item);
    }

    /**
     * Listens to the {@code ItemTable} for changes in its model.
     *
     * @param <T> A type of item parameter.
     */
    public interface Listener<T> {
        /**
         * Invoked when the content of the table's model has been changed.
         * @param items A collection of the items, not null.
         */
        void itemsChanged(List<T> items);
    }

}
