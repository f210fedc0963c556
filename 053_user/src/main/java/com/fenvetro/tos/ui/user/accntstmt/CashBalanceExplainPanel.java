/*
 * Panel holding a headerless two-column table, with labels on the left and right-aligned values on
 * the right. It is built either from a SummaryTableModel for an account and rules or from any
 * supplied table model. Column widths are computed once, from a sample label string and a
 * currency-like sample value measured in the renderer's font.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.nodetable.renderers.ConfigurableRenderer;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.gui.widgets.table.RolloverTable;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.AccountDisplayingRule;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableModel;

public class CashBalanceExplainPanel extends JPanel {

    /**
     * One renderer instance is shared by every panel, so the right alignment set in the static
     * block applies to all value columns.
     */
    private static final ConfigurableRenderer VALUE_RENDER = UIName.set(new ConfigurableRenderer(), "CashBalanceExplainPanel.1");
    private static final String TEXT_FOR_LABEL_WIDTH = LocalizerHook.getString_u("usermonitor.accntstmt.CashBalanceExplainPanel.TextForLabelWidth", "ABCDEFGHIJklmnopqrstuvw");
    /**
     * Both widths are static finals measured at class load, so later font or look-and-feel changes
     * do not resize them.
     */
    private static final int LABEL_WIDTH = UIName.set(new JLabel(TEXT_FOR_LABEL_WIDTH), "CashBalanceExplainPanel.3").getPreferredSize().width;
    private static final int VALUE_WIDTH = VALUE_RENDER.getFontMetrics(VALUE_RENDER.getFont()).stringWidth("$00000000000000");

    static {
        VALUE_RENDER.setHorizontalAlignment(SwingConstants.RIGHT);
    }

    /**
     * The account is set after the model is constructed, and the model is returned as a plain
     * TableModel.
     */
    static TableModel createAccountExplainModel(ContextDescriptor cd, Account account, AccountDisplayingRule... rules) {
        SummaryTableModel model = new SummaryTableModel(cd, rules);
        model.setAccount(account);
        return model;
    }

    public CashBalanceExplainPanel(ContextDescriptor cd, Account account, AccountDisplayingRule... rules) {
        this(createAccountExplainModel(cd, account, rules));
    }

    /**
     * The model needs at least two columns, since column indexes 0 and 1 are configured.
     */
    public CashBalanceExplainPanel(TableModel model) {
        RolloverTable table = createMainTable(model);
        setLayout(new BorderLayout());
        add(table, BorderLayout.CENTER);
    }

    private RolloverTable createMainTable(TableModel mainModel) {
        RolloverTable table = UIName.set(new RolloverTable(mainModel) {
            @Override
            public void updateUI() {
                super.updateUI();
                // The background is reapplied here so it survives look-and-feel updates, which
                // call updateUI again.
                setBackground(UIManager.getColor("DropDownPanel.topBackground"));
            }
        }, "CashBalanceExplainPanel.2");
        table.getTableHeader().setReorderingAllowed(false);
        table.setTableHeader(null);
        table.getColumnModel().getColumn(0).setPreferredWidth(LABEL_WIDTH);
        table.getColumnModel().getColumn(1).setPreferredWidth(VALUE_WIDTH);
        table.getColumnModel().getColumn(1).setCellRenderer(VALUE_RENDER);
        table.setRowSelectionAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        return table;
    }
}
