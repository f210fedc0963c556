/*
 * Column base that hands all header-editing work to a replaceable delegate, by default a
 * DefaultTableColumnWithEditableHeader. Listener registration and stop-editing requests go to the
 * owning table, keyed by the current delegate. Cell rendering, the header editor and look-and-feel
 * updates go to the delegate directly. The delegate is installed as the Swing column's header
 * renderer only after setColumnEditableHeader has been called.
 */
package com.fenvetro.tos.ui.user.tables;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;

import java.awt.Component;
import java.util.Comparator;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableColumn;

public abstract class TosAbstractEntityColumnWithEditableHeader<E, T extends TosNodeTableWithEditableHeader<E>>
        extends TosAbstractEntityColumn<E> implements LAFAware, TableColumnWithEditableHeader<T>  {

    private TableColumnWithEditableHeader<T> columnEditableHeader = new DefaultTableColumnWithEditableHeader<T>();

    /**
     * False until a delegate is set explicitly, so the default delegate is never installed as the
     * header renderer.
     */
    private boolean useEditableHeaderRenderer;

    protected TosAbstractEntityColumnWithEditableHeader(Object columnHeaderText, String name, ColumnCategory category,
                                                        boolean isResizable, int alignment, boolean isComparable, Comparator defaultComparator) {
        super(columnHeaderText, name, category, isResizable, alignment, isComparable, defaultComparator);
    }

    @Override
    public JComponent getHeaderEditor(T table) {
        return columnEditableHeader.getHeaderEditor(table);
    }

    @Override
    public void addCellEditorListener(T table, CellEditorListener cellEditorListener) {
        // The table keys listeners by the delegate, so remove a listener while the same delegate
        // is still set, before replacing it.
        table.addHeaderColumnListener(columnEditableHeader, cellEditorListener);
    }

    @Override
    public void removeCellEditorListener(T table, CellEditorListener cellEditorListener) {
        table.removeHeaderColumnListener(columnEditableHeader, cellEditorListener);
    }

    @Override
    public boolean stopCellEditing(T table) {
        return table.stopHeaderCellEditing(columnEditableHeader);
    }

    @Override
    public void setupTableColumn(TableColumn column, NodeTable<E> table) {
        // Use special header renderer
        if (useEditableHeaderRenderer)
            column.setHeaderRenderer(columnEditableHeader);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        return columnEditableHeader.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    public TableColumnWithEditableHeader<T> getColumnEditableHeader() {
        return columnEditableHeader;
    }

    public void setColumnEditableHeader(TableColumnWithEditableHeader<T> columnEditableHeader) {
        // Setting any delegate, even one of the default type, turns on header renderer
        // installation for later setupTableColumn calls.
        useEditableHeaderRenderer = true;
        this.columnEditableHeader = columnEditableHeader;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel seahorseLookAndFeel) {
        updateHeaderLaf(seahorseLookAndFeel);
    }

    private void updateHeaderLaf(SeahorseLookAndFeel seahorseLookAndFeel) {
        // Passes the current delegate, so a replaced delegate also receives the new look and feel.
        LAFAwareUtil.updateIfNeeded(getColumnEditableHeader(), seahorseLookAndFeel);
    }

}
