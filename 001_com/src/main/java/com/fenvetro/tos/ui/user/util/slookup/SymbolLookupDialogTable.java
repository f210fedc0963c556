/*
 * Builds the single-selection, zebra-striped results table for symbol lookup. The symbol column is
 * sized from a sample label and drawn without its default namespace. Column widths depend on
 * whether futures columns are shown: for futures, the description gets three symbol widths and
 * columns 2 to 4 are sized to their header text; otherwise the description gets four. The caller
 * supplies the model and the mouse listeners, which are attached after layout.
 */
package com.fenvetro.tos.ui.user.util.slookup;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTableImpl;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.SeahorseDefaultTableCellRenderer;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.util.FutureUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class SymbolLookupDialogTable extends CustomTableImpl {

    /**
     * One renderer instance is shared by every table of this class.
     */
    private static final TableCellRenderer SYMBOL_CELL_RENDERER = new SymbolCellRenderer();

    SymbolLookupDialogTable(TableModel tableModel, boolean isFutures, MouseListener mouseListener,
                            MouseMotionListener mouseMotionListener)
    {
        super(tableModel);
        setColorSchemeGetter(SeahorseTableDefaults.ZEBRA_TABLE_SCHEME_GETTER);

        // CONFIG TABLE

        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        getTableHeader().setReorderingAllowed(false);
        ((JLabel)getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.LEFT);

        // The preferred width of this sample text is the unit for every width set below, and the
        // same label is reused later to measure header names.
        JLabel tmpLabel = UIName.set(new JLabel("ABCDEFGHIJKLM"), "SymbolLookupDialog.6");
        int width = tmpLabel.getPreferredSize().width;
        TableColumn symbolColumn = getColumnModel().getColumn(SymbolLookupResultsTableModel.COL_SYMBOL);
        symbolColumn.setPreferredWidth(width);
        // Capping the maximum width keeps the symbol column from growing when the table widens, so
        // extra space goes to the other columns.
        symbolColumn.setMaxWidth(width);
        symbolColumn.setCellRenderer(SYMBOL_CELL_RENDERER);

        if (isFutures) {
            getColumnModel().getColumn(SymbolLookupResultsTableModel.COL_DESCRIPTION).setPreferredWidth(width * 3);
            // These hard-coded indexes require a model with at least five columns, which the
            // futures case expects; getColumn throws if they are absent.
            int[] cols = {2, 3, 4};
            for (int i : cols) {
                tmpLabel.setText(getColumnName(i));
                getColumnModel().getColumn(i).setPreferredWidth(tmpLabel.getPreferredSize().width);
            }
        } else {
            getColumnModel().getColumn(SymbolLookupResultsTableModel.COL_DESCRIPTION).setPreferredWidth(width * 4);
        }

        // The viewport is the symbol width plus 4.5 times that width, so a width of 100 gives 100
        // + 450 = 550 pixels; the height fits ten rows.
        setPreferredScrollableViewportSize(new Dimension(width + (int)(width * 4.5), LAFUtil.getRowHeight() * 10));
        addMouseListener(mouseListener);
        addMouseMotionListener(mouseMotionListener);
    }

    private static class SymbolCellRenderer extends SeahorseDefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(final JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column)
        {
            // The cell value must be a String or null, otherwise this cast throws
            // ClassCastException.
            String trimmedSymbol = FutureUtil.dropDefaultNamespace((String)value);
            return super.getTableCellRendererComponent(table, trimmedSymbol, isSelected, hasFocus, row, column);
        }
    }
}
