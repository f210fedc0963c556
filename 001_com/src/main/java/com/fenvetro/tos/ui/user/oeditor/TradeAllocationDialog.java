/*
 * Shows a modal dialog where the user picks executions of one order and redistributes their total
 * quantity across accounts. Changing the execution selection or editing the allocation table's QTY
 * column runs updateModel. updateModel sums the selected quantities per account into
 * original_distribution and refreshes the description, the totals label and the button states. The
 * Allocate button is enabled only when the edited distribution differs from the original and its
 * total matches the selected quantity. actionPerformed then checks an allocation deadline, unless
 * every account has a non-zero quantity at one clearing firm, and sends the trades through
 * OrderAgent.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.cfg.TimingKey;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.columns.ExecutionDataNode;
import com.fenvetro.tos.ui.user.columns.OrderBookEntityColumn;
import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.tables.ConfigurableNodeTable;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosDefaultEditingStrategy;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractBoundedUpDownSpinnerModel;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.tos.widgets.RubberScrollPane;
import com.fenvetro.util.Timing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.TableCellEditor;

import org.jetbrains.annotations.NonNls;

/**
 * Allocation dialog for allocating executed trades to different accounts.
 */
public class TradeAllocationDialog extends PreconfiguredDialog implements ActionListener {
    /**
     * Each localized text falls back to the English default given as the second argument.
     */
    private static final String TRADE_ALLOCATION = LocalizerHook.getString_u(
        "userbase.oeditor.TradeAllocationDialog.TradeAllocation", "Trade Allocation");
    private static final String ALLOCATE = LocalizerHook.getString_u(
        "userbase.oeditor.TradeAllocationDialog.Allocate", "Allocate");
    private static final String TOTAL_TRADE_TO_BE_ALLOCATED = LocalizerHook.getString_u(
        "userbase.oeditor.TradeAllocationDialog.TotalTradeToBeAllocated", "Total trade to be allocated:");
    /**
     * The first placeholder takes the already formatted distributed quantity, and the second takes
     * the raw selected total as a double.
     */
    private static final String DISTRIBUTED_S_OF_F = LocalizerHook.getString_u(
        "userbase.oeditor.TradeAllocationDialog.DistributedSOfF", "Distributed %1$s of %2$f");
    private static final String TOO_LATE_ALLOCATION_ERROR = LocalizerHook.getString_u(
        "userbase.oeditor.TradeAllocationDialog.TooLateAllocationError",
        "It is too late to allocate specified trades.");

    @NonNls
    private static final String COLUMNS = "ACCOUNT,QTY,BP_EFFECT,OPTION_BP,STOCK_BP,DTBP,NET_LIQ,<arrow>";
    
    /**
     * Passed to TemplatePanel as the property prefix under which allocation templates are stored.
     */
    @NonNls
    private static final String TRADE_ALLOCATION_PREFIX = "TRADE_ALLOCATION_";
    
    // Context
    private final ContextDescriptor cd;
    private final OrderData order;
    
    // Data Model
    // List of order executions of the order
    private final ArrayEntityList<ExecutionData> execution_list;
    private final TosNodeTableModel<ExecutionData> execution_model;
    private final TosNodeTable<ExecutionData> execution_table;
    // Business logic
    private final OrderAllocationAgent allocation_agent;
    /**
     * Maps each account code to the summed quantity of the currently selected executions.
     * updateModel rebuilds it, and the reset and initial seeding of the agent's distribution read
     * it.
     */
    private Map<String, Number> original_distribution;
    
    // Visual Components
    private final JLabel description_label;
    private final JLabel quantity_label;
    private final TemplatePanel template_panel;
    private final JButton allocate_button;
    
    /**
     * all_executions fill the execution table, and selected_executions only decide which rows
     * start selected.
     */
    public TradeAllocationDialog(ContextDescriptor cd, OrderData order, Collection<ExecutionData> all_executions,
        Collection<ExecutionData> selected_executions)
    {
        super(DetachedFrame.lookup(cd), TRADE_ALLOCATION, true);
        this.cd = cd;
        this.order = order;
        
        // Create order allocation agent for this order
        List<OrderData> shared_orders = new ArrayList<>();
        // The agent gets a one-element list holding an OrderData built from the dialog's order.
        shared_orders.add(new OrderData(order));
        allocation_agent = new OrderAllocationAgent(cd, shared_orders, true);
        
        // Create execution table
        // Compute width of Time and OrderId columns
        FontUIResource font = MetalLookAndFeel.getUserTextFont();
        // Sample strings measured in the user text font give pixel widths, so the spec reads
        // "TIME:<w>,ORDER_ID:<w>,DESCRIPTION".
        int time_width = getFontMetrics(font).stringWidth("00.00.00. 00:00:00");
        int order_width = getFontMetrics(font).stringWidth("00000000");
        @NonNls String execution_columns = "TIME:" + time_width + ",ORDER_ID:" + order_width + ",DESCRIPTION";
        TosColumnList column_list = TosColumnListFactory.createColumnList(OrderBookEntityColumn.getColumns(cd), execution_columns);
        List<ExecutionData> nodes = new ArrayList<>(all_executions.size());
        // Each execution is wrapped with the order, so rows can be rendered against that order.
        for (ExecutionData execution : all_executions)
            nodes.add(new ExecutionDataNode(execution, order));
        execution_list = new ArrayEntityList(nodes);
        execution_model = new TosNodeTableModel<>(cd, execution_list, column_list);
        execution_table = UIName.set(new ConfigurableNodeTable<ExecutionData>(cd, ActionGroup.ORDER, execution_model), "TradeAllocationDialog.2");
        OrderEntityColumnUtil.configureTable(execution_table);
        execution_table.setRowSelectionAllowed(true);
        execution_table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Default sort puts the newest executions first.
        execution_table.getSortingModel().setSorting(OrderBookEntityColumn.getColumns(cd).get("TIME"), SortingMode.DESC);
        execution_table.getTableHeader().setReorderingAllowed(false);
        // Rows are preselected by matching execution ids rather than object identity, so the
        // caller's selected collection may hold different instances for the same executions.
        Set<Long> selected = new HashSet<>(selected_executions.size());
        for (ExecutionData execution : selected_executions)
            selected.add(execution.getExecutionId());
        for (int i = 0; i < execution_model.getRowCount(); i++)
            if (selected.contains(execution_model.getEntity(i).getExecutionId()))
                execution_table.getSelectionModel().addSelectionInterval(i, i);
        execution_table.getSelectionModel().addListSelectionListener(event -> updateModel());
        
        // Create allocation table
        column_list = TosColumnListFactory.createColumnList(OrderAllocationColumn.getColumns(), COLUMNS);
        TosNodeTableModel<OrderAllocationEntity> allocation_model = new TosNodeTableModel<>(cd, allocation_agent.getEntityList(), column_list);
        // Only the QTY cell can be edited; the other columns are read-only.
        allocation_model.setEditingStrategy(new TosDefaultEditingStrategy<OrderAllocationEntity>("QTY"));
        TosNodeTable<OrderAllocationEntity> allocation_table = UIName.set(new ConfigurableNodeTable<OrderAllocationEntity>(cd, ActionGroup.ACCOUNT, allocation_model) {
            @Override
            public Component prepareEditor(TableCellEditor editor, int row, int column) {
                Component comp = super.prepareEditor(editor, row, column);
                ((AbstractBoundedUpDownSpinnerModel)((JSpinner)comp).getModel()).setExtent(allocation_agent.getQuantityStep());
                return comp;
            }
        }, "TradeAllocationDialog.1");
        allocation_table.setRowSelectionAllowed(true);
        allocation_table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        allocation_table.getTableHeader().setReorderingAllowed(false);
        
        // Create other visual components
        description_label = UIName.set(new JLabel(), "TradeAllocationDialog.7");
        quantity_label = UIName.set(new JLabel(), "TradeAllocationDialog.8");
        template_panel = new TemplatePanel(cd, TRADE_ALLOCATION_PREFIX);
        allocate_button = UIName.set(new JButton(ALLOCATE), "TradeAllocationDialog.6");
        allocate_button.addActionListener(this);
        
        // Lay out components
        Container c = getContentPane();
        c.setLayout(new EnhancedGridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        // The execution table spans the full width at the top and absorbs extra space.
        c.add(UIName.set(new RubberScrollPane(execution_table, 3, 10), "TradeAllocationDialog.5"), gbc);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 0;
        c.add(UIName.set(new JLabel(TOTAL_TRADE_TO_BE_ALLOCATED), "TradeAllocationDialog.4"), gbc);
        c.add(description_label, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        c.add(template_panel, gbc);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 3;
        // A weighty of 3 against the execution table's 1 gives the allocation table most of the
        // extra vertical space when the dialog grows.
        c.add(UIName.set(new RubberScrollPane(allocation_table, 5, 20), "TradeAllocationDialog.3"), gbc);
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weighty = 0;
        // Two glue cells in the last row push the quantity label and the Allocate button to the
        // right.
        c.add(Box.createHorizontalGlue(), gbc);
        c.add(Box.createHorizontalGlue(), gbc);
        gbc.weightx = 0;
        c.add(quantity_label, gbc);
        c.add(allocate_button, gbc);
        
        // Set initial state and update attributes if execution selection or distribution changes
        updateModel();
        allocation_agent.setDistribution(original_distribution);
        updateModel();
        // Registered last, so every later change to the allocation entities, such as an edited QTY
        // or an applied template, re-runs updateModel.
        allocation_agent.getEntityList().addEntityListListener((list, entities) -> updateModel());
        
        // Prepare dialog
        pack();
        Dialogs.addTopmostWindow(this);
    }

    // ========== Command Routines ==========

    public void doAllocation() {
        Dialogs.showDialog(this);
        dispose();
        cd.detachFromParent();
    }

    // ========== Implementation ==========

    @SuppressWarnings("Duplicates")
    private double getSelectedQuantity() {
        double selected_quantity = 0;
        for (ExecutionData ed : execution_table.getSelectedEntities())
            selected_quantity += ed.getQuantity();
        return selected_quantity;
    }

    @SuppressWarnings("Duplicates")
    private void updateModel() {
        // Compute original distribution
        original_distribution = new HashMap<>();
        // Every known account starts at 0.0, so accounts with no selected execution still appear
        // in the map. The get below relies on each selected execution's account code being among
        // the agent's codes.
        for (String account_code : allocation_agent.getAccountCodes())
            original_distribution.put(account_code, 0.0);
        // Total cost per leg over all selected executions; each execution is read for as many legs
        // as the order has.
        double[] leg_costs = new double[order.getLegsCount()];
        for (ExecutionData execution : execution_table.getSelectedEntities()) {
            original_distribution.put(execution.getAccountCode(),
                original_distribution.get(execution.getAccountCode()).doubleValue() + execution.getQuantity());
            for (int i = 0; i < leg_costs.length; i++)
                leg_costs[i] += execution.getLeg(i).getCost();
        }
        
        // Compute original execution
        double original_quantity = getSelectedQuantity();
        // Builds an execution of the selected total whose leg prices are average prices: total
        // cost / leg quantity / instrument DV. For example, a cost of 1500 over leg quantity 3
        // with DV 100 gives a price of 5.
        ExecutionData execution = new ExecutionData(order,
            CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd), original_quantity);
        for (int i = 0; i < leg_costs.length; i++)
            execution.getLeg(i).setPrice(leg_costs[i] / execution.getLeg(i).getQuantity() / execution.getLeg(i).getInstrument().getDV());

        // Update GUI
        description_label.setText(execution.getLocalizedGUIDescription(true));
        // original means the user has not changed the distribution computed from the current
        // selection.
        boolean original = allocation_agent.getDistribution().equals(original_distribution);
        double quantity = allocation_agent.getQuantity();
        // This is an exact double comparison between the distributed total and the selected total.
        boolean equal = (quantity == original_quantity);
        quantity_label.setText(String.format(DISTRIBUTED_S_OF_F, CommonFormatters.formatQuantity(quantity), original_quantity));
        // The label keeps the normal colour when unchanged, turns green when changed with matching
        // totals, and red otherwise. With 150 selected and 100 + 40 distributed it shows red and
        // Allocate stays off.
        quantity_label.setForeground(original ? description_label.getForeground() : (equal ? Color.green : Color.red));
        template_panel.setResetEnabled(!original);
        // Allocate needs a changed distribution, matching totals and a non-zero selection; an
        // empty selection keeps it disabled even when the totals match.
        allocate_button.setEnabled(!original && equal && original_quantity != 0);
        // Set last, after the comparison above, so the agent holds the distribution of the current
        // selection.
        allocation_agent.setOriginalDistribution(original_distribution);
    } 

	@SuppressWarnings("Duplicates")
	@Override
	public void actionPerformed(ActionEvent e) {
        // Other action sources are ignored.
        if (e.getSource() == allocate_button) {
            Map<AccountKey, Number> account_quantity = new HashMap<>();
            boolean areOnlyOrangeAccounts = true;
            // Only accounts with a non-zero quantity are sent. The flag stays true only if every
            // such account clears through the one clearing firm the code tests for.
            for (OrderAllocationEntity oae : allocation_agent.getEntityList()) {
                if (oae.getQuantity() != 0) {
                    AccountKey accountKey = oae.getAccountSummary().getAccountKey();
                    account_quantity.put(accountKey, oae.getQuantity());
                    if (oae.getAccountSummary().getClearingFirm() != ClearingFirm.TDA)
                        areOnlyOrangeAccounts = false;
                }
            }
            
            List<ExecutionData> trades = execution_table.getSelectedEntities();
            // The deadline check is skipped when all receiving accounts belong to that clearing
            // firm.
            if (!areOnlyOrangeAccounts) {
                // limit_now is the next start of the END_ALLOCATION schedule from today's local
                // day start, and limit_past is 24 hours earlier. A trade is rejected if it
                // happened at or before limit_past, or at or before limit_now once the current
                // time has passed limit_now. For example, with limit_now at 16:00, a trade at
                // 10:00 today is refused only after 16:00.
                long limit_now = GlobalTimingConfigurationProperty.getTimingConfiguration(cd).getSchedule(TimingKey.END_ALLOCATION).getNextStartTime(Timing.LOCAL.today().day_start);
                // one day earlier
                long limit_past = limit_now - 86400000L;
                long now = TradingTime.getMillis();
                for (ExecutionData ed : trades)
                    if (ed.getTime() <= limit_past || ed.getTime() <= limit_now && now > limit_now) {
                        // The first late trade aborts the allocation: nothing is sent and the
                        // dialog stays open.
                        Dialogs.showErrorLater(this, TOO_LATE_ALLOCATION_ERROR);
                        return;
                    }
            }
            
            // After sending, the dialog is hidden, which lets doAllocation dispose it, and the
            // send is counted in user statistics.
            OrderAgent.allocateTrades(cd, trades, account_quantity);
            setVisible(false);
            UserProperties.KEY.updateStatCounter(cd, "STATS_TRADE_ALLOCATION_SEND");
        }
    }

    /**
     * Connects the template panel's reset, save and apply callbacks to this dialog's agent and
     * selection.
     */
    private class TemplatePanel extends AllocationTemplatePanel {
        private TemplatePanel(ContextDescriptor cd, String propertyPrefix) {
            super(cd, propertyPrefix);
        }

        @Override
        protected void resetDistribution() {
            // Reset restores the per-account quantities of the current selection.
            allocation_agent.setDistribution(original_distribution);
        }

        @Override
        protected void saveTemplate(String propertyKey) {
            // Stores the current distribution, encoded by QuantityDistributor, under the given
            // property key.
            UserProperties.KEY.add(cd, propertyKey, QuantityDistributor.encode(allocation_agent.getDistribution()));
        }

        @Override
        protected void applyTemplate(QuantityDistributor distributor) {
            // The template is applied to the currently selected total and to the agent's account
            // codes, so it follows selection changes.
            allocation_agent.setDistribution(distributor.distributeQuantity(getSelectedQuantity(), 1, allocation_agent.getAccountCodes()));
        }
    }
}
