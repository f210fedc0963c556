/*
 * Shows a single DOI balance correction as a one-row, four-column table: its time, the financing
 * position's currency pair, the position quantity and the interest amount, each turned into a
 * string before it goes into the model. The table is sized to its content and wrapped in a scroll
 * pane that fills the panel.
 */
package com.fenvetro.tos.ui.user.forex.viewbalances;

import com.fenvetro.tos.chat.Interval;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.forex.statement.FxDoiBalanceCorrection;
import com.fenvetro.tos.data.forex.util.ForexUtil;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTableImpl;
import com.fenvetro.tos.ui.user.util.DetailsTableUtil;

import java.awt.BorderLayout;
import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

public class FxExplainDoiPanel extends JPanel {

    private static final String DATE_TIME = LocalizerHook.getString_u("userbase.forex.viewbalances.FxExplainDoiPanel.DateTime", "Date/Time");
    private static final String CURRENCY_PAIR = LocalizerHook.getString_u("userbase.forex.viewbalances.FxExplainDoiPanel.CurrencyPair", "Currency Pair");
    private static final String POSITION_QUANTITY = LocalizerHook.getString_u("userbase.forex.viewbalances.FxExplainDoiPanel.PositionQuantity", "Position Quantity");
    private static final String INTEREST_VALUE = LocalizerHook.getString_u("userbase.forex.viewbalances.FxExplainDoiPanel.InterestValue", "Interest Value");

    public FxExplainDoiPanel(FxDoiBalanceCorrection balanceCorrection) {
        // Fails fast with a NullPointerException before any component is built.
        Objects.requireNonNull(balanceCorrection);

        setLayout(new BorderLayout());

        DefaultTableModel model = new DefaultTableModel();
        String dateTime;
        // TIME_FORMAT is a shared static instance, so the format call holds its monitor to keep
        // concurrent callers using the same formatter from overlapping.
        synchronized (Interval.TIME_FORMAT) {
            dateTime = Interval.TIME_FORMAT.format(balanceCorrection.getTime());
        }
        // Each column gets a one-element array, so DefaultTableModel ends up with exactly one row:
        // after the four calls the model is 1 row by 4 columns.
        model.addColumn(DATE_TIME, ForexUtil.singleElementArray(dateTime));
        model.addColumn(CURRENCY_PAIR, ForexUtil.singleElementArray(balanceCorrection.getFinancingPositionFxPair()));
        model.addColumn(POSITION_QUANTITY, ForexUtil.singleElementArray(DoubleFormat.QUANTITY_MAX4DP.format(balanceCorrection.getPositionQuantity())));
        model.addColumn(INTEREST_VALUE, ForexUtil.singleElementArray(DoubleFormat.MONEY3.format(balanceCorrection.getAmount())));

        CustomTableImpl table = UIName.set(
                new CustomTableImpl(),
                "FxExplainDoiPanel.1");
        table.setModel(model);
        table.getTableHeader().setReorderingAllowed(false);
        // With row selection off, clicking the single row does not highlight it.
        table.setRowSelectionAllowed(false);
        DetailsTableUtil.resizeTableByContent(table, false);

        JScrollPane scrollPane = DetailsTableUtil.createScrollPane(table, 30);

        this.add(scrollPane, BorderLayout.CENTER);
    }
}
