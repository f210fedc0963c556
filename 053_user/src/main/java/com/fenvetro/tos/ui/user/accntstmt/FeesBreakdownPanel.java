/*
 * Displays fee items as a read-only two-column table of names and money-formatted values inside a
 * scroll pane. The table model stores nothing itself. Every row count and cell is read from the
 * provider on demand, so the table shows whatever the provider returns at paint time.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTableImpl;
import com.fenvetro.tos.ui.user.util.DetailsTableUtil;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

public class FeesBreakdownPanel extends JPanel {

    private static final String FEE_NAME = LocalizerHook.getString_u("usermonitor.accntstmt.FeesBreakdownPanel.FeeName", "Fee Name");
    private static final String FEE_VALUE = LocalizerHook.getString_u("usermonitor.accntstmt.FeesBreakdownPanel.FeeValue", "Fee Value");
    public static final String[] COLUMN_NAMES = {FEE_NAME, FEE_VALUE};

    public FeesBreakdownPanel(final FeesBreakdownProvider feesBreakdownProvider) {
        // A null provider is rejected at once; otherwise the model would dereference it on first
        // use.
        if (feesBreakdownProvider == null)
            throw new IllegalArgumentException("Fees can not be null");

        setLayout(new BorderLayout());

        // Overriding the count and value methods bypasses DefaultTableModel's own storage, which
        // stays empty.
        DefaultTableModel model = new DefaultTableModel() {

            private static final long serialVersionUID = 940471947289404104L;

            @Override
            public String getColumnName(int column) {
                return COLUMN_NAMES[column];
            }

            @Override
            public int getColumnCount() {
                return COLUMN_NAMES.length;
            }

            @Override
            public Object getValueAt(int row, int column) {
                // Column 0 is the fee name and column 1 its value formatted with
                // DoubleFormat.MONEY3; any other column yields null.
                switch (column) {
                    case 0:
                        return feesBreakdownProvider.getFeeItemName(row);
                    case 1:
                        return DoubleFormat.MONEY3.format(feesBreakdownProvider.getFeeItemValue(row));
                }
                return null;
            }

            @Override
            public int getRowCount() {
                return feesBreakdownProvider.getFeeItemCount();
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                // No cell is editable, since every value comes from the provider.
                return false;
            }

        };

        CustomTableImpl table = UIName.set(new CustomTableImpl(), "FeesBreakdownPanel.1");
        table.setModel(model);
        // Columns cannot be dragged and rows cannot be selected, so the panel is display-only.
        table.getTableHeader().setReorderingAllowed(false);
        table.setRowSelectionAllowed(false);

        // Sizing runs after the model is set so it measures the actual content.
        DetailsTableUtil.resizeTableByContent(table, false);

        JScrollPane scrollPane = DetailsTableUtil.createScrollPane(table, 30);

        add(scrollPane, BorderLayout.CENTER);

    }

}
