/*
 * Quote table showing one FullQuoteEntity per row, backed by a FullQuoteEntityAgent. Its
 * TransferHandler copies cells out as tab-separated text and accepts dropped symbols. A drop
 * either inserts a new row or, when the symbol came from this same table, moves the row;
 * dragGestureRecognized starts those internal drags and carries the row index. The table also
 * exports non-empty rows under the watch list name. It counts model and selection changes so that
 * paintComponent can record into histograms how far repaints lag behind data changes.
 */
package com.fenvetro.tos.ui.user.fullquote;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.DefaultSortingModel;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.InsetsSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.SymbolRecipient;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntityAgent;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.EntityExporter;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.dnd.SimpleTransferable;
import com.fenvetro.tos.ui.user.util.dnd.SymbolDropTarget;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;
import com.fenvetro.util.Histogram;

import java.awt.Graphics;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;

public class FullQuoteTable extends BaseQuoteTable implements Exportable, DragGestureListener {
    private final FullQuoteEntityAgent fqeAgent;
    /**
     * This holds the number of table or selection change events since the last paint, and
     * timeOfDataChanged holds the time of the first of them. saveDataChangeTimestamp writes both,
     * and paintComponent reads them and clears the count.
     */
    private int pendingDataChangedRepaints;
    private long timeOfDataChanged;

    public FullQuoteTable(ContextDescriptor cd, FullQuoteEntityAgent fqeAgent, TosNodeTableModel<FullQuoteEntity> model) {
        super(cd, ActionGroup.SYMBOL, model);
        this.fqeAgent = fqeAgent;
        TransferHandler transferHandler = new TransferHandler() {
            // Only copying out is offered; canImport and importData handle drops.
            public int getSourceActions(JComponent c) {
                return COPY;
            }

            @Override
            protected Transferable createTransferable(JComponent c) {
                if (!(c instanceof JTable)) return null;
                JTable table = (JTable) c;
                int[] rows;
                // When row selection is off, every row is copied, and the same applies to columns
                // below when column selection is off.
                if (!table.getRowSelectionAllowed()) {
                    int rowCount = table.getRowCount();

                    rows = new int[rowCount];
                    for (int counter = 0; counter < rowCount; counter++)
                        rows[counter] = counter;
                } else {
                    rows = table.getSelectedRows();
                }

                int[] cols;
                if (!table.getColumnSelectionAllowed()) {
                    int colCount = table.getColumnCount();

                    cols = new int[colCount];
                    for (int counter = 0; counter < colCount; counter++)
                        cols[counter] = counter;
                } else {
                    cols = table.getSelectedColumns();
                }

                // When nothing is selected the method returns null, which also keeps the
                // deleteCharAt calls below from running on an empty buffer.
                if ((rows == null) || (cols == null) || rows.length == 0 || cols.length == 0) return null;

                StringBuilder plainBuf = new StringBuilder();

                for (int row : rows) {
                    for (int col : cols) {
                        Object obj = table.getValueAt(row, col);
                        String val = ((obj == null) ? "" : obj.toString());

                        plainBuf.append(val).append("\t");
                    }

                    // Each row's trailing tab becomes a newline, and after the loop the final
                    // newline is dropped. For example, 2 rows by 2 columns give A tab B newline C
                    // tab D. Null cells become empty strings.
                    plainBuf.deleteCharAt(plainBuf.length() - 1)
                            .append("\n");
                }
                plainBuf.deleteCharAt(plainBuf.length() - 1);

                try {
                    // The DataFlavor constructor resolves the class name and declares
                    // ClassNotFoundException; if that happens, no transferable is offered.
                    return new SimpleTransferable<String>(plainBuf.toString(), new DataFlavor("text/plain;class=java.lang.String"));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public boolean canImport(TransferHandler.TransferSupport support) {
                // Only symbol drops are accepted, and only while the agent reports the list as
                // editable.
                return support.isDataFlavorSupported(SymbolDropTarget.SYMBOL_FLAVOR) && fqeAgent.isEditable();
            }

            @Override
            public boolean importData(TransferHandler.TransferSupport support) {
                try {
                    SymbolDropTarget.SymbolData data = (SymbolDropTarget.SymbolData) support.getTransferable().getTransferData(SymbolDropTarget.SYMBOL_FLAVOR);
                    DefaultSortingModel<FullQuoteEntity> sortingModel = (DefaultSortingModel<FullQuoteEntity>) model.getSortingModel();
                    // A drag from this very table is a row move. Such moves are refused while a
                    // sort column is set and sorting is not OFF.
                    boolean isReordering = data != null && data.getSource() == FullQuoteTable.this; // symbol is dragged from this table
                    if (isReordering && sortingModel != null && sortingModel.getSortingColumn() != null && sortingModel.getSorting() != SortingMode.OFF)
                        return false;

                    // The drop works on a copy of the entity list, and the model receives it
                    // through setEntities only after the new order is built.
                    List<FullQuoteEntity> entities = new ArrayList<FullQuoteEntity>(model.getEntityList());
                    DropLocation loc = support.getDropLocation();
                    int row;
                    if (loc instanceof JTable.DropLocation)
                        row = ((JTable.DropLocation) loc).getRow();
                    else
                        row = rowAtPoint(support.getDropLocation().getDropPoint());

                    // When the drop point lies below the last row, no row is found, and the symbol
                    // is appended at the end.
                    if (row == -1) row = entities.size();

                    if (isReordering) {
                        // Removing the source row first shifts later rows up by one, so moving row
                        // 1 to drop position 4 lands it at index 3. Dropping a row on its own
                        // position changes nothing.
                        if (data.getSourceIndex() < row) row--; // prevent shift
                        else if (data.getSourceIndex() == row) return false; // symbol is dropped on itself
                    }

                    // Any active cell editor is removed before the entity list is replaced.
                    removeEditor();
                    updateEntity(data, entities, row);
                    ((ArrayEntityList<FullQuoteEntity>) model.getEntityList()).setEntities(entities);
                    return true;
                } catch (UnsupportedFlavorException ignored) {
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                return false;
            }
        };
        setDropMode(DropMode.ON_OR_INSERT_ROWS);
        setTransferHandler(transferHandler);

        DragSource dragSource = DragSource.getDefaultDragSource();
        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY, this);

        setShowVerticalLines(false);

        setBorder(new SeahorseMatteBorder(new SingleResourceGetter<>(laf -> new InsetsSizeSchemeImpl(0.0F, 0.0F,
                laf.getControlsSizeScheme().getTableSizeScheme().getColumnMargin(), 0.0F)),
                new SingleResourceGetter<>(laf -> laf.getColorScheme().getTableColorScheme()
                        .getDefaultGridColor(laf.getControlsSizeScheme().getTableSizeScheme()))));
    }

    /**
     * For a move, the original entity is removed first. The inserted entity is always a new one
     * that the agent builds from the canonized symbol, not the moved object.
     */
    protected void updateEntity(SymbolDropTarget.SymbolData data, List<FullQuoteEntity> entities, int index) {
        if (data.getSource() == this) {
            int sourceIndex = data.getSourceIndex();
            entities.remove(sourceIndex);
        }
        entities.add(index, fqeAgent.createEntityForSymbol(Util.canonizeSymbol(data.getValue())));
    }

    public void dragGestureRecognized(DragGestureEvent dge) {
        // A drag starts only from a real row whose symbol is present and for which
        // SymbolValidator.COMPOSITE.verifySymbol returns null. The payload records this table and
        // the row index, which importData uses to detect and perform a move.
        int row = rowAtPoint(dge.getDragOrigin());
        if (row < 0 || row >= getRowCount())
            return;
        FullQuoteEntity fqe = getEntity(row);
        String symbol = fqe.getSymbol();
        if (symbol != null && SymbolValidator.COMPOSITE.verifySymbol(symbol) == null)
            dge.startDrag(null, new SymbolDropTarget.SymbolTransferable(new SymbolDropTarget.SymbolData(this, symbol, row)));
    }

    /**
     * The returned recipient is bound to this row: a symbol pushed to it is written into the row's
     * symbol cell. It accepts symbols only while the editing strategy allows editing the symbol
     * column.
     */
    protected Object getEntityDataContainer(final int row) {
        return new SymbolRecipient() {
            public void processSymbol(String symbol) {
                FullQuoteTable.this.setSymbol(row, symbol);
            }

            public boolean canProcess() {
                return getModel().getEditingStrategy().isEditableColumn(FullQuoteColumn.SYMBOL_COLUMN);
            }
        };
    }

    protected void setSymbol(int row, String symbol) {
        // The loop looks for the view column whose name matches the symbol column; if the table
        // has no such column, nothing is written.
        for (int i = 0; i < getColumnCount(); i++) {
            if (getEntityColumn(i).getName().equals(FullQuoteColumn.SYMBOL_COLUMN.getName())) {
                setValueAt(symbol, row, i);
                break;
            }
        }
    }

    /**
     * Export is offered only when at least one entity has a symbol, so an empty list or rows
     * without symbols give false.
     */
    public boolean canExport() {
        if (fqeAgent.getEntityList().isEmpty())
            return false;
        for (FullQuoteEntity o : fqeAgent.getEntityList())
            if (o.getSymbol() != null) return true;
        return false;
    }

    public void exportTo(Exporter exporter) {
        // Rows are filtered with FullQuoteEntity.NON_EMPTY_FILTER and exported with the model's
        // column list under the watch list name.
        EntityExporter.exportTable(cd, fqeAgent.getWatchListName(),
                EntityExporter.getEntities(getModel(), FullQuoteEntity.NON_EMPTY_FILTER), getModel().getColumnList(), exporter);
    }

    public String getTitle() {
        return fqeAgent.getWatchListName();
    }

    /**
     * The title and the file name suffix both use the watch list name, and the file timestamp is
     * the moment of the call.
     */
    public String getFileNameSuffix() {
        return fqeAgent.getWatchListName();
    }

    public long getFileTimestamp() {
        return System.currentTimeMillis();
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Selection changes and model changes both count as data changes waiting for a paint, then
        // normal handling continues.
        saveDataChangeTimestamp();
        super.valueChanged(e);
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        saveDataChangeTimestamp();
        super.tableChanged(e);
    }

    private void saveDataChangeTimestamp() {
        // Only the first change after a paint sets the timestamp, so the recorded delay is
        // measured from the oldest unpainted change.
        if (pendingDataChangedRepaints == 0)
            timeOfDataChanged = System.currentTimeMillis();
        pendingDataChangedRepaints++;
    }

    @Override
    protected void paintComponent(Graphics g) {
        long now = System.currentTimeMillis();
        // For example, changes at 100, 120 and 150 ms followed by a paint at 180 ms record a delay
        // of 80 and a count of 3, then reset the counter.
        if (pendingDataChangedRepaints > 0) {
            Histogram.addValue("FullQuoteTable.paintComponent_delay", now - timeOfDataChanged);
            Histogram.addValue("FullQuoteTable.pendingRepaints", pendingDataChangedRepaints);
            pendingDataChangedRepaints = 0;
        }
        super.paintComponent(g);
        // This records how long the painting itself took, separately from the delay above.
        Histogram.addValue("FullQuoteTable.paintComponent()", System.currentTimeMillis() - now);
    }
}
