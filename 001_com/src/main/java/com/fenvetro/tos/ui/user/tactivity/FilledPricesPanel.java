/*
 * Shows a given table model with a wide first column and four right-aligned columns. All five
 * widths are derived from a sample string measured in the table's font. Columns 0 to 4 must exist
 * in the model. destroy swaps in an empty model so that the table lets go of the caller's model.
 */
package com.fenvetro.tos.ui.user.tactivity;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTableImpl;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.SeahorseDefaultTableCellRenderer;
import com.fenvetro.tos.ui.user.util.DetailsTableUtil;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.jetbrains.annotations.NonNls;

public class FilledPricesPanel extends JPanel {
    @NonNls
    private static final String TEST_TEXT_LENGTH_STRING = "ABCDEFGh";

    private final JTable table;

    public FilledPricesPanel(TableModel tableModel) {
        setLayout(new BorderLayout());

        table = UIName.set(new CustomTableImpl(tableModel), "FilledPricesPanel.1");
        table.setRowSelectionAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);

        SeahorseDefaultTableCellRenderer numberRenderer =  UIName.set(new SeahorseDefaultTableCellRenderer(), "FilledPricesPanel.2");
        numberRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

        // For example, if the sample measures 60 pixels, column 0 asks for 192 and columns 1 to 4
        // ask for 60 each.
        int width = table.getFontMetrics(table.getFont()).stringWidth(TEST_TEXT_LENGTH_STRING);
        TableColumnModel columnModel = table.getColumnModel();
        columnModel.getColumn(0).setPreferredWidth((int)(width * 3.2));
        columnModel.getColumn(1).setPreferredWidth(width);
        // One renderer instance is shared by the four right-aligned columns, so changing it
        // affects all of them.
        columnModel.getColumn(1).setCellRenderer(numberRenderer);
        columnModel.getColumn(2).setPreferredWidth(width);
        columnModel.getColumn(2).setCellRenderer(numberRenderer);
        columnModel.getColumn(3).setPreferredWidth(width);
        columnModel.getColumn(3).setCellRenderer(numberRenderer);
        columnModel.getColumn(4).setPreferredWidth(width);
        columnModel.getColumn(4).setCellRenderer(numberRenderer);

        add(DetailsTableUtil.createScrollPane(table, 30));
    }

    public void destroy() {
        // Setting a fresh empty model detaches the table from the model given at construction.
        table.setModel(new DefaultTableModel());
    }
}
