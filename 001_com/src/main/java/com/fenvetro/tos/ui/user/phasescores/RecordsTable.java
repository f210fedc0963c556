/*
 * Shows the datapoint records of one second-level group as a two-column table. Column 0 holds a
 * RecordColumnValue that pairs a datapoint with its current value. Column 1 holds the record
 * itself and draws a menu button. The constructor fills the model once from the group and stores
 * each record's row in a map, which setRecordValue and replaceRecord use to update cells in place.
 * Reordering, marking and editing never touch the model directly: each sends an old/new pair built
 * from deep copies to the agent. Row colouring reads the marked flag from the record in column 1.
 */
package com.fenvetro.tos.ui.user.phasescores;

import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.PointOfInterestResolver;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTableImpl;
import com.fenvetro.tos.ui.seahorselaf.controls.table.TableRowTransferHandler;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresAgent;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresDatapointRecord;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresSecondLevelGroup;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresValue;
import com.fenvetro.tos.ui.user.columns.ColumnHelper;
import com.fenvetro.tos.ui.user.phasescores.datapointcustomization.StandaloneDatapointEditorPanel;
import com.fenvetro.tos.ui.user.tables.colors.BrightMarkedTableColorScheme;
import com.fenvetro.tos.ui.user.tables.colors.DarkMarkedTableColorScheme;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

class RecordsTable extends CustomTableImpl implements LAFAware {
    private static final String EDIT_DATAPOINT = LocalizerHook.getString_u(
        "userbase.phasescores.RecordsTable.EditDatapoint", "Edit datapoint...");
    private static final String MARK_ROW = LocalizerHook.getString_u(
        "userbase.phasescores.RecordsTable.MarkRow", "Mark row");
    private static final String UNMARK_ROW = LocalizerHook.getString_u(
        "userbase.phasescores.RecordsTable.UnmarkRow", "Unmark row");

    private final PhaseScoresSecondLevelGroup group;
    private final PhaseScoresAgent agent;
    private final ContextDescriptor cd;
    private final TableColumn menuColumn;
    private final MenuButtonCellEditorRenderer<PhaseScoresDatapointRecord> menuComumnEditor;
    private final MenuButtonCellEditorRenderer<PhaseScoresDatapointRecord> menuComumnRenderer;
    private final DefaultTableModel model;
    /**
     * Pixel amount the name-column tooltip is shifted left from the cell's right edge; it stays 0
     * until lookAndFeelUpdated sets it.
     */
    private int recordTooltipOffset;
    private final RecordCellEditor nameColumnEditor;
    /**
     * Maps each record to its model row; records are the keys, so lookups depend on their equals
     * and hashCode.
     */
    private final Map<PhaseScoresDatapointRecord, Integer> rows;

    public RecordsTable(ContextDescriptor cd, PhaseScoresSecondLevelGroup group, PhaseScoresAgent agent) {
        this.group = group;
        this.agent = agent;
        this.cd = cd;

        // Starts with zero rows and two columns: column 0 for the name/value pair and column 1 for
        // the record object.
        model = new DefaultTableModel(0, 2);
        setModel(model);
        setRowSelectionAllowed(false);
        setCellSelectionEnabled(false);
        setShowVerticalLines(false);

        // allow reorder
        new TableRowTransferHandler(this, this::reorderRecords).install();

        // Both the dark and the bright scheme get the same row predicate, so marked rows are drawn
        // differently in either theme.
        setColorSchemeGetter(new ResourceGetter<TableColorScheme>() {
            @Override
            public TableColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                return new DarkMarkedTableColorScheme(laf, row -> isMarkedRow(row));
            }

            @Override
            public TableColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                return new BrightMarkedTableColorScheme(laf, row -> isMarkedRow(row));
            }
        });

        // configure name column
        TableColumn nameColumn = getColumnModel().getColumn(0);
        nameColumn.setCellRenderer(new RecordCellRenderer());
        nameColumnEditor = new RecordCellEditor(this);
        nameColumn.setCellEditor(nameColumnEditor);

        // configure menu column
        menuColumn = getColumnModel().getColumn(1);
        // The renderer only paints, so it gets no callback; the editor gets openRecordMenu so a
        // click on the button opens the popup. Both take isMarked to show the marked state.
        menuComumnRenderer = new MenuButtonCellEditorRenderer<PhaseScoresDatapointRecord>(null,
            PhaseScoresDatapointRecord::isMarked);
        menuColumn.setCellRenderer(menuComumnRenderer);
        menuComumnEditor = new MenuButtonCellEditorRenderer<>(this::openRecordMenu, PhaseScoresDatapointRecord::isMarked);
        menuColumn.setCellEditor(menuComumnEditor);

        // compute rows
        this.rows = new HashMap<>();
        int row = 0;
        // Rows follow the group's iteration order, so the third record returned goes to row 2, and
        // the map records that same index.
        for (PhaseScoresDatapointRecord record : group.getDatapointRecords()) {
            RecordColumnValue recordColumnValue = new RecordColumnValue(record.getDatapoint(),
                agent.getValue(record));
            model.addRow(new Object[] {recordColumnValue, record});

            rows.put(record, row);
            row++;
        }
    }

    /**
     * Called by the row transfer handler with the source and target rows. Dropping a row on itself
     * sends no edit. Otherwise the record is moved in a deep copy, and the untouched group plus
     * the copy go to the agent.
     */
    private void reorderRecords(int index, int newIndex) {
        if (index == newIndex) {
            return;
        }
        PhaseScoresSecondLevelGroup newGroup = group.deepCopy();
        newGroup.moveDatapointRecord(index, newIndex);
        agent.editSecondLevelGroup(group, newGroup);
    }

    final boolean isMarkedRow(int row) {
        // The row must be a valid model row, because the cast reads the record stored in column 1.
        PhaseScoresDatapointRecord record = (PhaseScoresDatapointRecord)model.getValueAt(row, 1);
        return record.isMarked();
    }

    /**
     * Returns early when the flag already matches, so no empty edit reaches the agent; the
     * original record stays unchanged, and its marked copy is sent alongside it.
     */
    private void setRecordMarked(PhaseScoresDatapointRecord record, boolean marked) {
        if (record.isMarked() == marked) {
            return;
        }
        PhaseScoresDatapointRecord newRecord = record.deepCopy();
        newRecord.setMarked(marked);
        agent.editDatapointRecord(record, newRecord);
    }

    /**
     * Builds a new popup on each call: the edit item is always present, followed by either the
     * mark or the unmark item, chosen by the record's current flag.
     */
    private void openRecordMenu(int row, PhaseScoresDatapointRecord record) {
        JPopupMenu popupMenu = new JPopupMenu();

        JMenuItem editDatapointMenuItem = new JMenuItem(EDIT_DATAPOINT);
        editDatapointMenuItem.addActionListener(e -> editRecord(record));
        popupMenu.add(editDatapointMenuItem);

        if (!record.isMarked()) {
            JMenuItem markRowMenuItem = new JMenuItem(MARK_ROW);
            markRowMenuItem.addActionListener(e -> setRecordMarked(record, true));
            popupMenu.add(markRowMenuItem);
        } else {
            JMenuItem unmarkRowMenuItem = new JMenuItem(UNMARK_ROW);
            unmarkRowMenuItem.addActionListener(e -> setRecordMarked(record, false));
            popupMenu.add(unmarkRowMenuItem);
        }

        // Passes the bounds of this row's menu cell as the active area before showing the popup.
        PointOfInterestResolver.overrideActiveArea(this, getCellRect(row, 1, false));
        SeahorsePopupUtil.popup(popupMenu, this);
    }

    private void editRecord(PhaseScoresDatapointRecord record) {
        // The editor dialog is owned by the detached frame looked up for this table's context
        // descriptor.
        StandaloneDatapointEditorPanel.showInDialog(DetachedFrame.lookup(cd), agent, record);
    }

    /**
     * Sets the value for the record.
     *
     * @param record the record to change
     * @param value the new value
     */
    public void setRecordValue(PhaseScoresDatapointRecord record, PhaseScoresValue value) {
        RecordColumnValue recordColumnValue = new RecordColumnValue(record.getDatapoint(), value);
        // The record must be in the map; for an unknown record get returns null, and unboxing it
        // to the int row index throws NullPointerException.
        model.setValueAt(recordColumnValue, rows.get(record), 0);
    }

    /**
     * Replaces the record.
     *
     * @param oldRecord the old record to replace in the table
     * @param newRecord the new record to put in the table
     */
    public void replaceRecord(PhaseScoresDatapointRecord oldRecord, PhaseScoresDatapointRecord newRecord) {
        // The old record must be in the map; the new record's value is fetched from the agent
        // rather than carried over.
        int row = rows.get(oldRecord);
        RecordColumnValue recordColumnValue = new RecordColumnValue(newRecord.getDatapoint(),
            agent.getValue(newRecord));
        model.setValueAt(recordColumnValue, row, 0);
        model.setValueAt(newRecord, row, 1);
        // The old key is removed and the new record mapped to the same row, so later
        // setRecordValue calls find it.
        rows.remove(oldRecord);
        rows.put(newRecord, row);
    }

    /**
     * Updates datapoint names.
     */
    public void updateDatapointNames() {
        // The model's contents do not change; a full data-changed event makes every cell render
        // again and pick up names from the datapoints.
        model.fireTableDataChanged();
    }

    @Override
    public void updateUI() {
        // These guards matter because an overridden method called from a superclass constructor
        // still sees these fields as null.
        if (menuComumnEditor != null) {
            menuComumnEditor.updateUI();
        }
        if (menuComumnRenderer != null) {
            menuComumnRenderer.updateUI();
        }
        if (nameColumnEditor != null) {
            nameColumnEditor.updateUI();
        }
        super.updateUI();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Both columns are editable: column 0 uses RecordCellEditor, and column 1 must be editable
        // for clicks to reach the menu button editor.
        return column == 1 || column == 0;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        if (menuColumn != null) {
            // The menu column is fixed at two font-size units in pixels, and the tooltip offset is
            // one unit.
            int width = laf.getFontSizeResolver().convertFontSizeToPixels(2);
            ColumnHelper.setAllWidth(menuColumn, width);
        }
        recordTooltipOffset = laf.getFontSizeResolver().convertFontSizeToPixels(1);
    }

    @Override
    public Point getToolTipLocation(MouseEvent me) {
        // do we hit name column?
        if (columnAtPoint(me.getPoint()) == 0) {
            Point point = me.getPoint();
            Rectangle cellRect = getCellRect(rowAtPoint(point), columnAtPoint(point), true);
            // Anchors the tooltip at the cell's bottom-right, shifted left by the offset; a cell
            // at x 0, y 40, width 200, height 20 with offset 12 gives (188, 60).
            return new Point(cellRect.x + cellRect.width - recordTooltipOffset, cellRect.y + cellRect.height);
        }
        return null; // no tooltip
    }

    /**
     * Writes one export row per model row, in current table order, with three text cells: the
     * datapoint's GUI name, the score text and the arrow's GUI name.
     */
    public void export(Exporter exporter) {
        for (int row = 0; row < model.getRowCount(); row++) {
            exporter.beginRow(RowStyle.NORMAL);
            RecordColumnValue recordColumnValue = (RecordColumnValue)model.getValueAt(row, 0);
            exporter.addTextCell(CellStyle.NORMAL, recordColumnValue.getDatapoint().getGuiName());
            exporter.addTextCell(CellStyle.NORMAL, recordColumnValue.getValue().getScore());
            exporter.addTextCell(CellStyle.NORMAL, recordColumnValue.getValue().getArrow().getGuiName());
            exporter.endRow();
        }
    }
}
