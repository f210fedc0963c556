/*
 * Shows stock and option buying power for one account as a two-by-two table of labels and
 * right-aligned values. setData hands the summary to a BuyingPowerPanelModel, which formats the
 * values. The labels and formatted strings are then copied into the array behind the table model,
 * and a row update is fired. lookAndFeelUpdated installs the value renderer and recomputes column
 * widths from the new look and feel.
 */
package com.fenvetro.tos.ui.user.actaccnt;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTableImpl;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.SeahorseDefaultTableCellRenderer;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.util.SimpleTableModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumnModel;

public class BuyingPowerPanel extends JPanel implements LAFAware {

    private static final String STOCK_BP_TEXT = LocalizerHook.getString_u
            ("userbase.actaccnt.BuyingPowerPanel.StockBpText", "Stock Buying Power");
    private static final String OPTION_BP_TEXT = LocalizerHook.getString_u
            ("userbase.actaccnt.BuyingPowerPanel.OptionBpText", "Option Buying Power");

    /**
     * Widths are in font-size units, converted to pixels by the look and feel's resolver so the
     * columns scale with font size. Column 0 uses 12 units and column 1 uses 10.
     */
    private static final float STOCK_BP_WIDTH_FS = 12f;
    private static final float OPTION_BP_WIDTH_FS = 10f;

    /**
     * updateTable writes into this array and then fires an update on the model built from it. Row
     * 0 holds stock buying power and row 1 option buying power.
     */
    private final String[][] tableData = new String[2][2];
    private final SimpleTableModel tableModel;
    private final JTable table;
    private final BuyingPowerPanelModel model;

    public BuyingPowerPanel(ContextDescriptor cd) {
        super(new BorderLayout());
        this.model = new BuyingPowerPanelModel(cd);
        this.tableModel = new SimpleTableModel(tableData);
        table = (JTable) UIName.set(new CustomTableImpl(tableModel), "BuyingPowerPanel.1");
        table.setRowSelectionAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        add(table, BorderLayout.CENTER);
    }

    /**
     * A new right-aligned renderer is created for column 1 on each call, and both widths are
     * recomputed from this look and feel's font size resolver.
     */
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        SeahorseDefaultTableCellRenderer valueRenderer =
                UIName.set(new SeahorseDefaultTableCellRenderer(), "BuyingPowerPanel.2");
        valueRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        TableColumnModel columnModel = table.getColumnModel();
        columnModel.getColumn(1).setCellRenderer(valueRenderer);
        FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
        columnModel.getColumn(0).setPreferredWidth(fontSizeResolver.convertFontSizeToPixels(STOCK_BP_WIDTH_FS));
        columnModel.getColumn(1).setPreferredWidth(fontSizeResolver.convertFontSizeToPixels(OPTION_BP_WIDTH_FS));
    }

    public void setData(AccountSummary accountSummary) {
        model.setData(accountSummary);
        updateTable();
    }

    private void updateTable() {
        tableData[0][0] = STOCK_BP_TEXT;
        tableData[0][1] = model.getStockBP();
        tableData[1][0] = OPTION_BP_TEXT;
        tableData[1][1] = model.getOptionBP();
        // With tableData.length at 2, this fires rows 0 to 1, the whole table.
        tableModel.fireTableRowsUpdated(0, tableData.length - 1);
    }
}
