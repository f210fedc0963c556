package com.fenvetro.nodetable;

import com.fenvetro.nodetable.renderers.CheckBoxCellRenderer;
import com.fenvetro.nodetable.renderers.ConfigurableRenderer;
import com.fenvetro.nodetable.renderers.NodeTableCellRenderer;
import com.fenvetro.nodetable.renderers.SplitValueLabel;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTableImpl;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.ControlsUtil;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.columns.PriceXColumnRenderer;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.jetbrains.annotations.Nullable;

/**
 * NodeTable is JTable, which supports entity grouping inside NodeTableModel.
 */
public class NodeTable<E> extends CustomTableImpl implements SortingModelListener {

    protected boolean isToggledSelection = false;
    private boolean intermediateEditing = false;

    /**
     * Stops editing when focus leaves the editor for a component outside this table, so a value
     * being typed is committed once the user clicks elsewhere.
     */
    private final FocusAdapter lostFocusEditingStopper = new FocusAdapter() {
        @Override
        public void focusLost(FocusEvent e) {
            TableCellEditor tce = getCellEditor();
            Component oppositeComponent = e.getOppositeComponent();
            final boolean ignore;
            // A temporary focus loss to the root pane is ignored, so editing survives it.
            ignore = e.isTemporary() && oppositeComponent != null && oppositeComponent == getRootPane();
            if (tce != null && !ignore) {
                // A null opposite component means focus left for no known component; focus moving
                // to another component inside this table keeps the editor open.
                if (oppositeComponent == null || !SwingUtilities.isDescendingFrom(oppositeComponent, NodeTable.this)) {
                    tce.stopCellEditing();
                }
            }
        }
    };

    public NodeTable() {
        this(new NodeTableModel<E>());
    }

    /**
     * Constructs a NodeTable using argument as TableModel, with a default column model and a NodeSelectionModel.
     */
    public NodeTable(NodeTableModel<E> model) {
        // Columns are built here from the model's column list; the three-argument constructor does
        // not call rebuildColumns itself.
        this(model, new DefaultTableColumnModel(), new NodeSelectionModel(model));
        rebuildColumns();
    }

    public NodeTable(NodeTableModel<E> dm, TableColumnModel cm, ListSelectionModel sm) {
        super(dm, cm, sm);
    }

    public void stopEditing() {
        TableCellEditor tce = getCellEditor();
        if (tce != null) {
            tce.stopCellEditing();
        }
    }

    @Override
    public Component prepareEditor(TableCellEditor editor, int row, int column) {
        Component component = super.prepareEditor(editor, row, column);
        // Removing before adding keeps at most one copy of the listener on each component when the
        // same editor component is prepared again.
        ControlsUtil.removeFocusListenerRecoursively(component, lostFocusEditingStopper);
        ControlsUtil.addFocusListenerRecoursively(component, lostFocusEditingStopper);
        return component;
    }

    /**
     * Returns the model cast to NodeTableModel.
     */
    public NodeTableModel<E> getModel() {
        return (NodeTableModel<E>) super.getModel();
    }

    /**
     * Rebuilds column data after UI changing.
     */
    public void updateUI() {
        super.updateUI();
        // Passing true makes existing columns run their setup again under the new look and feel,
        // not just newly added ones.
        rebuildColumns(true);
    }

    /**
     * Creates default renderers and sets NodeTable renderers for Object and Boolean cells.
     */
    protected void createDefaultRenderers() {
        super.createDefaultRenderers();
        setDefaultRenderer(Object.class, (TableCellRenderer) UIName.set(new NodeTableCellRenderer(), "NodeTable.2"));
        setDefaultRenderer(Boolean.class, (TableCellRenderer) UIName.set(new CheckBoxCellRenderer(), "NodeTable.3"));
        // The renderer map is replaced by a UIDefaults holding the same entries, including the two
        // renderers set above.
        defaultRenderersByColumnClass = recreateUIDefaults(defaultRenderersByColumnClass);
    }

    /**
     * Creates default editors and copies them into a new UIDefaults instance.
     */
    protected void createDefaultEditors() {
        super.createDefaultEditors();
        defaultEditorsByColumnClass = recreateUIDefaults(defaultEditorsByColumnClass);
    }

    /**
     * Creates a new UIDefaults object and preserves all given entries.
     */
    private UIDefaults recreateUIDefaults(Map<Object, Object> values) {
        UIDefaults uiDefaults = new UIDefaults();
        uiDefaults.putAll(values);
        return uiDefaults;
    }

    /**
     * Submit new NodeTable header and renderer on it.
     */
    protected JTableHeader createDefaultTableHeader() {
        return (JTableHeader) UIName.set(new NodeTableHeader(getColumnModel()), "NodeTable.1");
    }

    /**
     * Returns mouse listener for header. Null listener mean that no created.
     *
     * @see javax.swing.table.JTableHeader
     */
    protected MouseListener createDefaultHeaderListener() {
        // One listener instance is shared by every header that uses this default.
        return SortingTableHeaderListener.SHARED_INSTANCE;
    }

    /**
     * Setup default TableHeader:
     * <ul>
     * <li>add default header listener to setup sorting using header
     * </ul>
     */
    protected void setupTableHeader() {
        JTableHeader header = getTableHeader();
        if (header != null) {
            MouseListener headerListener = createDefaultHeaderListener();
            if (headerListener != null) {
                header.addMouseListener(headerListener);
            }
        }
    }

    /**
     * Add default tableHeader listener. Old listeners not deleted.
     */
    public void setTableHeader(JTableHeader header) {
        super.setTableHeader(header);
        setupTableHeader();
    }

    public boolean isCellHoverable(int row, int column) {
        // A cell reacts to hover when its column asks for it or when the cell is editable.
        return (getEntityColumn(column).isHoverable() || isCellEditable(row, column));
    }

    public E selectEntityByFilter(EntityFilter<E> filter) {
        int row = getModel().findRow(filter);
        // -1 means no row matched; the selection is left unchanged and null is returned.
        if (row == -1) {
            return null;
        }

        setRowSelectionInterval(row, row);
        ensureRowVisible(row);
        return getEntity(row);
    }

    public void configureCellRenderer(ConfigurableRenderer renderer, int row, int column,
                                      boolean isSelected, boolean hasFocus, boolean isCellEditable, Object value) {
        // A negative column index leaves the renderer as it is.
        if (column < 0) {
            return;
        }

        getEntityColumn(column).configureCellRenderer(renderer, this, getEntity(row), getOffset(row), isSelected, hasFocus,
            isCellEditable, value);
    }

    public ResourceGetter<? extends ComponentColorScheme> getRendererColorSchemeGetter(int row, int column,
        boolean isSelected, boolean hasFocus, Object value) {
        return getEntityColumn(column).getRendererColorSchemeGetter(this, isSelected, hasFocus, row, column, value);
    }

    /**
     * Ensures that the cell at this row  and anchor column is visible
     */
    protected void ensureRowVisible(int row) {
        if (getAutoscrolls()) {
            // in case of multi-row entity all rows of the entity are scrolled into view
            int rowMin = row - getOffset(row);
            // Example: row 7 with offset 2 inside an entity of length 3 gives rowMin 5 and rowMax
            // 7.
            int rowMax = rowMin + getEntityLength(row) - 1;
            int column = getColumnModel().getSelectionModel().getAnchorSelectionIndex();
            // With no anchor column, column 0 is used so the rectangle still has a valid
            // horizontal position.
            if (column < 0) {
                column = 0;
            }
            Rectangle rect = getCellRect(rowMin, column, false);
            if (rowMax != rowMin) {
                rect = rect.union(getCellRect(rowMax, column, false));
            }
            scrollRectToVisible(rect);
        }
    }

    /**
     * Returns the index of the column with the given identifier in the column model, or -1 if not found.
     */
    public int getColumnIndex(Object identifier) {
        if (identifier == null) {
            throw new NullPointerException("identifier is null");
        }
        TableColumnModel cm = getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            if (identifier.equals(cm.getColumn(i).getIdentifier())) {
                return i;
            }
        }
        return -1;
    }

    protected void setupTableColumn(int viewColumnIndex) {
        EntityColumn<E> entityColumn = getEntityColumn(viewColumnIndex);
        // The entity column is brought up to date with the table's current look and feel before it
        // configures its TableColumn.
        LAFAwareUtil.updateIfNeeded(entityColumn, LAFUtil.getCurrent(this));
        entityColumn.setupTableColumn(getColumnModel().getColumn(viewColumnIndex), this);
    }

    /**
     * Rebuilds columns of NodeTable
     *
     * @param forceSetup updates old columns.
     */
    public void rebuildColumns(boolean forceSetup) {

        TableCellEditor cellEditor = getCellEditor();
        if (cellEditor != null) {
            // Editing is cancelled, not stopped, so the edited value is dropped before columns may
            // move or disappear.
            cellEditor.cancelCellEditing();
        }
        ColumnList columnList = getColumnList();

        TableColumnModel cm = getColumnModel();

        // Without a model or column list the table keeps no columns at all.
        if (columnList == null) {
            while (cm.getColumnCount() > 0) {
                cm.removeColumn(cm.getColumn(0));
            }
            return;
        }

        // collect table columns in column list order
        ArrayList<TableColumn> columns = new ArrayList<TableColumn>();
        // Keys of newly created columns; they are set up only after the rebuild, because
        // setupTableColumn works on view indexes that exist only then.
        ArrayList<Object> addedColumns = new ArrayList<Object>();

        boolean needRebuildColumn = false;
        int n = columnList.size();
        for (int i = 0; i < n; i++) {
            int columnIndex = getColumnIndex(columnList.getColumnKey(i));
            TableColumn column;
            if (columnIndex == -1) { // column not found
                needRebuildColumn = true;
                column = createTableColumn(i, columnList.getColumnWidth(i));
                column.setIdentifier(columnList.getColumnKey(i));
                addedColumns.add(columnList.getColumnKey(i));
            } else { // column found
                column = cm.getColumn(columnIndex);

                // don't update layout in case there are no pending modifications
                needRebuildColumn |= convertColumnIndexToView(columnIndex) != columnIndex;
                needRebuildColumn |= columnIndex != i; // check if actual column reuses are not consequential

                if (forceSetup) {
                    setupTableColumn(columnIndex);
                }
            }
            // Widths from the column list are not applied while the user drags a header edge, so
            // the width being dragged is not overwritten.
            if (getTableHeader() == null || getTableHeader().getResizingColumn() == null) {
                column.setWidth(columnList.getColumnWidth(i));
                column.setPreferredWidth(columnList.getColumnWidth(i));
            }
            columns.add(column);
        }

        // columns were removed from the column list
        if (cm.getColumnCount() > columns.size()) {
            needRebuildColumn = true;
        }

        // A rebuild removes every column and re-adds them in column-list order with the model
        // index set to the list position, so afterwards view index, model index and list index are
        // the same.
        if (needRebuildColumn) {
            while (cm.getColumnCount() > 0) {
                cm.removeColumn(cm.getColumn(0));
            }

            int n2 = columns.size();
            for (int i = 0; i < n2; i++) {
                TableColumn column = columns.get(i);
                column.setModelIndex(i);
                cm.addColumn(column);
            }

            for (Object e : addedColumns) {
                // Each added column is looked up again by key, since indexes changed while the
                // columns were re-added.
                setupTableColumn(getColumnIndex(e));
            }
        }

        // update cached header values
        int n3 = columns.size();
        for (int i = 0; i < n3; i++) {
            cm.getColumn(i).setHeaderValue(getHeaderValue(i));
        }

        resizeAndRepaint();

        // repaint header even if layout isn't rebuilt
        if (getTableHeader() != null) {
            getTableHeader().repaint();
        }

        // keep column list widths in sync with the table columns
        storeWidths();
    }

    /**
     * Creates a {@link TableColumn} when the column does not already exist.
     */
    protected TableColumn createTableColumn(int modelIndex, int width) {
        return new TableColumn(modelIndex, width);
    }

    /**
     * Moves the column in the column list, or just repaints if the column stays at the same index.
     */
    public void columnMoved(TableColumnModelEvent e) {
        if (isEditing()) {
            // The editor is removed first because the edited cell's column is shifting.
            removeEditor();
        }
        // An event with equal indexes changes no order, so only a repaint is needed.
        if (e.getFromIndex() != e.getToIndex()) {
            // The column list is reordered using model indexes.
            getColumnList().moveColumn(
                convertColumnIndexToModel(e.getFromIndex()),
                convertColumnIndexToModel(e.getToIndex()));
        } else {
            repaint();
        }
    }


    /**
     * Rebuilds columns on structure change, delegates other notifications to superclass except for updates of all
     * rows, which only resize and repaint.
     */
    public void tableChanged(TableModelEvent e) {
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            // structure change - columns should be reinitialized immediately
            rebuildColumns();
            return;
        }

        // An update ending at Integer.MAX_VALUE covers all rows; such events only resize and
        // repaint and do not reach the superclass.
        if (e.getType() == TableModelEvent.UPDATE && e.getLastRow() != Integer.MAX_VALUE
            || e.getType() != TableModelEvent.UPDATE) {
            super.tableChanged(e);
        } else {
            resizeAndRepaint();
        }

        // After every non-structural change the node selection model is marked dirty and checked
        // again against the new rows.
        if (getSelectionModel() instanceof NodeSelectionModel) {
            ((NodeSelectionModel) getSelectionModel()).markDirty();
            ((NodeSelectionModel) getSelectionModel()).recheckSelection();
        }
    }

    public ColumnList getColumnList() {
        // Null when the table has no model.
        return getModel() == null ? null : getModel().getColumnList();
    }

    public EntityColumn<E> getEntityColumn(int viewColumnIndex) {
        // The view index is converted to a model index before the model is asked.
        return getModel().getEntityColumn(convertColumnIndexToModel(viewColumnIndex));
    }

    public int getViewColumnIndex(EntityColumn<E> entityColumn) {
        for (int i = 0; i < getColumnCount(); i++) {
            // Entity columns are compared by identity; -1 if none is shown.
            if (getEntityColumn(i) == entityColumn) {
                return i;
            }
        }
        return -1;
    }

    public boolean validateEntityAndOffSet(int row) {
        return getModel().validateEntityAndOffSet(row);
    }

    public E getEntity(int row) {
        return getModel().getEntity(row);
    }

    public int getOffset(int row) {
        return getModel().getOffset(row);
    }

    public int getEntityLength(int row) {
        return getModel().getEntityLength(row);
    }

    /**
     * Sets model of this table and initializes table header with new columnList.
     */
    public void setModel(TableModel model) {
        if (!(model instanceof NodeTableModel)) {
            // Null also fails the instanceof test, so only a NodeTableModel gets past this point.
            throw new ClassCastException("Requires NodeTableModel, found " + model);
        }

        if (getModel() != null) {
            // The previous model is shut down before it is replaced.
            getModel().shutdown();
        }

        super.setModel(model);
        if (model != null) {
            ((NodeTableModel<E>) model).setRepaintListener(this);
        }
        rebuildColumns();
    }

    public void setColumnModel(TableColumnModel columnModel) {
        super.setColumnModel(columnModel);
        rebuildColumns();
    }

    /**
     * Rebuilds all columns
     */
    public void rebuildColumns() {
        rebuildColumns(false);
    }

    // --------------- PREVENT MOST CHANGES TO THE COLUMN MODEL ----------------

    public void addColumn(TableColumn column) {
        // Columns come only from the model's column list; rebuildColumns changes the column model
        // directly and does not go through these methods.
        throw new UnsupportedOperationException("Can not use addColumn on NodeTable");
    }

    public void removeColumn(TableColumn column) {
        throw new UnsupportedOperationException("Can not use removeColumn on NodeTable");
    }

    public void moveColumn(int column, int targetColumn) {
        throw new UnsupportedOperationException("Can not use moveColumn on NodeTable");
    }

    // -------------------------------------------------------------------------

    /**
     * Returns column whose identifier string equals the given name. Returns <b>null</b> if column in not found.
     */
    @Nullable
    public TableColumn findColumn(String columnName) {
        int columnCount = columnModel.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            TableColumn column = columnModel.getColumn(i);
            // Identifiers are compared by their string form.
            if (columnName.equals(column.getIdentifier().toString())) {
                return column;
            }
        }
        return null;
    }

    public SortingModel<E> getSortingModel() {
        return getModel() == null ? null : getModel().getSortingModel();
    }

    /**
     * Returns header value.
     *
     * @param column view column index
     * @return header value
     */
    public Object getHeaderValue(int column) {
        return getModel().getHeaderValue(convertColumnIndexToModel(column));
    }

    /**
     * Returns column name as a string.
     */
    public String getColumnName(int column) {
        Object value = getHeaderValue(column);
        return value == null ? null : value.toString();
    }

    public boolean isToggledSelection() {
        return isToggledSelection;
    }

    public void setToggledSelection(boolean isToggledSelection) {
        this.isToggledSelection = isToggledSelection;
    }

    /**
     * Return List<E> contain all selected entities.
     */
    @SuppressWarnings("unchecked")
    public List<E> getSelectedEntities() {
        ListSelectionModel lsm = getSelectionModel();
        if (lsm == null) {
            return Collections.emptyList();
        }
        int min = lsm.getMinSelectionIndex();
        int max = lsm.getMaxSelectionIndex();
        // Both indexes are -1 when nothing is selected.
        if ((min < 0) || (max < 0)) {
            return Collections.emptyList();
        }
        ArrayList<E> list = new ArrayList<E>();
        E previousEntity = null;
        for (int i = min; i <= max; i++) {
            if (lsm.isSelectedIndex(i)) {
                E entity = getEntity(i);
                // Rows of one entity are contiguous, so comparing with the entity of the previous
                // selected row adds a multi-row entity only once; the comparison is by identity.
                if (entity != previousEntity) {
                    list.add(entity);
                }
                previousEntity = entity;
            }
        }
        return list;
    }

    public int splitterIndexAtPoint(JTable table, Point point) {
        int row = table.rowAtPoint(point);
        int column = table.columnAtPoint(point);
        // -1 means the point lies outside any row or column.
        if ((row == -1) || (column == -1)) {
            return -1;
        }

        TableCellRenderer renderer = table.getCellRenderer(row, column);
        // The renderer is prepared for this cell so its split layout matches what is painted
        // there.
        Component c = table.prepareRenderer(renderer, row, column);

        if (c instanceof SplitValueLabel) {
            return ((SplitValueLabel) c).splitterIndexAtX(table.getCellRect(row, column, false), point.x);
        } else if (c instanceof PriceXColumnRenderer) {
            return ((PriceXColumnRenderer) c).componentIndexAtX(table.getCellRect(row, column, false), point.x);
        }

        // 0 for cells whose renderer is not split.
        return 0;
    }

    /**
     * Returns bounds of column and row. If column is split, bounds of the part with the given index are returned.
     */
    public Rectangle getBounds(int row, int column, int index) {
        TableCellRenderer renderer = getCellRenderer(0, column);
        Component c = prepareRenderer(renderer, row, column);
        if (c instanceof ConfigurableRenderer) {
            return ((SplitValueLabel) c).getBounds(this, row, column, index);
        } else if (renderer instanceof ConfigurableRenderer) {
            return ((SplitValueLabel) renderer).getBounds(this, row, column, index);
        }
        return getCellRect(row, column, false);
    }

    //----------- "Choice" and "Check" interface handlers --------------//

    /**
     * Process selection model events.
     */
    public void changeSelection(int row, int column, boolean toggle, boolean extend) {
        // toggle selection when the clicked row belongs to the only selected entity
        if (isToggledSelection() && !extend && !toggle && isRowSelected(row)) {
            // Only when the selected row count equals this entity's length, that is when only this
            // entity is selected, does a plain click toggle it off; example: a 3-row entity with
            // exactly 3 rows selected.
            if (getSelectedRowCount() == getEntityLength(row)) {
                toggle = true;
            }
        }
        super.changeSelection(row, column, toggle, extend);
    }

    /**
     * Message on recieving stop edit.
     */
    public void editingStopped(ChangeEvent e) {
        TableCellEditor editor = getCellEditor();
        if (editor != null) {
            Object value = editor.getCellEditorValue();
            // Row and column are saved before removeEditor, which resets editingRow and
            // editingColumn.
            int row = editingRow;
            int column = editingColumn;
            removeEditor();

            // The table may have changed while the cell was being edited.
            if (row >= getRowCount() || column >= getColumnCount()) {
                // edited row/column may be outside the table after it has been updated
                return;
            }

            setValueAt(value, row, column);
            if (intermediateEditing) {
                // In intermediate editing the editor reopens on the same cell right after its
                // value is stored.
                editCellAt(row, column);
            }
        }
    }

    protected void storeWidths() {
        //store column widths
        int[] width = new int[getColumnCount()];
        for (int i = width.length; --i >= 0;) {
            width[i] = getColumnModel().getColumn(i).getWidth();
        }

        // Widths are passed in view column order.
        getColumnList().setColumnWidths(width);
    }

    private boolean isReentrantCall;

    @Override
    public void columnMarginChanged(ChangeEvent e) {
        super.columnMarginChanged(e);

        // guard against reentrant calls
        if (isReentrantCall) {
            return;
        }

        // direct column size change detected
        if (getTableHeader() != null && getTableHeader().getResizingColumn() != null) {
            try {
                // storeWidths and resizeAndRepaint can cause columnMarginChanged to be called
                // again; the flag stops that from recursing.
                isReentrantCall = true;
                // update column width
                storeWidths();
                resizeAndRepaint();
            } finally {
                isReentrantCall = false;
            }
        }
    }

    public void addEntityMouseListener(EntityMouseAdapter listener) {
        addMouseListener(listener);
    }

    public void sortingChanged(@SuppressWarnings("rawtypes") SortingModel model) {
        JTableHeader header = getTableHeader();
        if (header != null) {
            header.repaint();
        }
    }

    public TableCellEditor getCellEditor(int row, int column) {
        TableCellEditor editor = super.getCellEditor(row, column);
        // stop or cancel any editing still held by the editor
        try {
            if (!editor.stopCellEditing()) {
                editor.cancelCellEditing();
            }
        } catch (RuntimeException ex) {
            // ignored
        }
        return editor;
    }

    public boolean isForceTextColoringMode() {
        return false;
    }

    /**
     * This hook turns on or off the edit mode after editing of a cell stopped
     *
     * @param b if true, then this mode, otherwise turned off
     */
    public void setIntermediateEditing(boolean b) {
        intermediateEditing = b;
    }

    /**
     * Fires a rows-inserted event for all rows, for tables whose rows have different numbers of columns.
     */
    public void notifyRowInsertsForDynamicRowWidthTables() {
        // Skipped on an empty table, where the range would be 0 to -1.
        if (getRowCount() > 0) {
            ((AbstractTableModel) getModel()).fireTableRowsInserted(0, getRowCount() - 1);
        }
    }

    /**
     * Returns the preferred height of the row.
     *
     * @param row row index
     * @return preferred height of the row
     */
    public int computePreferredRowHeight(int row) {
        // The table's row height is the minimum; taller preferred renderer heights raise it.
        int rowHeight = getRowHeight();
        for (int column = 0; column < getColumnCount(); column++) {
            Component comp = prepareRenderer(getCellRenderer(row, column), row, column);
            rowHeight = Math.max(rowHeight, comp.getPreferredSize().height);
        }
        return rowHeight;
    }
}
