/*
 * Builds the popup content: four expandable sections in a scrolling list, holding master orders,
 * slave orders, exchange trades and allocated trades. The constructor makes a child context
 * descriptor and builds each table on it. It then changes action registration only for that child
 * and finally asks the factory for a provider that delivers data through updateEntities. Each
 * update refills all four tables, hides trade sections that have no rows, recomputes the preferred
 * size within MAX_HEIGHT and notifies the resize listener. destroy detaches the child descriptor
 * from its parent.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.tos.allocation.OrderAllocationGroup;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.bracket.GroupStructureEntityList;
import com.fenvetro.tos.ui.user.bracket.OrderBracketTable;
import com.fenvetro.tos.ui.user.columns.ExecutionDataNode;
import com.fenvetro.tos.ui.user.columns.ExecutionEntityColumn;
import com.fenvetro.tos.ui.user.columns.OrderEntityColumn;
import com.fenvetro.tos.ui.user.columns.order.OrderColumnCode;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.AlertActionItem;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;
import com.fenvetro.tos.widgets.PanelList;
import com.fenvetro.tos.widgets.RubberScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.NonNls;

public class ViewAllocationGroupPanel extends JPanel {

    /**
     * Upper bound for the preferred height computed in setPanelSize; taller content stays inside
     * the scroll pane.
     */
    private static final int MAX_HEIGHT = 450;

    private static final String MASTER_ORDER =
        LocalizerHook.getString_u("userbase.oeditor.ViewAllocationGroupPanel.MasterOrder", "Master Order");
    private static final String SLAVE_ORDERS =
        LocalizerHook.getString_u("userbase.oeditor.ViewAllocationGroupPanel.SlaveOrders", "Slave Orders");
    private static final String EXCHANGE_TRADES =
        LocalizerHook.getString_u("userbase.oeditor.ViewAllocationGroupPanel.ExchangeTrades", "Exchange Trades");
    private static final String ALLOCATED_TRADES =
        LocalizerHook.getString_u("userbase.oeditor.ViewAllocationGroupPanel.AllocatedTrades", "Allocated Trades");

    /**
     * Child descriptor created in the constructor; every table and action change here is tied to
     * it rather than to the caller's descriptor.
     */
    private final ContextDescriptor cd;
    private final OrderPanel masterOrderPanel;
    private final OrderPanel slaveOrdersPanel;
    private final ExecutionPanel slaveExecutionsPanel;
    private final ExecutionPanel masterExecutionsPanel;

    private final DropDownPanel ddSlaveOrdersPanel;
    private final DropDownPanel ddMasterOrdersPanel;
    private final DropDownPanel ddSlaveExecutionsPanel;
    private final DropDownPanel ddMasterExecutionsPanel;

    /**
     * Stays null until setResizeListener is called, so an update delivered before that only skips
     * the notification.
     */
    private ResizeListener resizeListener;

    public ViewAllocationGroupPanel(ContextDescriptor cd, OrderAllocationGroup allocationGroup,
        AllocationOrdersProviderFactory allocationOrdersProviderFactory)
    {
        // The parameter is reassigned so every component and registry call below receives the new
        // child descriptor instead of the caller's.
        this.cd = cd = new ContextDescriptor(cd);
        setLayout(new BorderLayout());

        JPanel panelList = UIName.set(new PanelList(), "ViewAllocationGroupPanel.2");

        masterOrderPanel = new OrderPanel(cd);
        // This section holds masterOrderPanel under the Master Order title; setPanelSize adds both
        // order sections' heights, so the pairing does not affect sizing.
        ddSlaveOrdersPanel = createDdPanel(MASTER_ORDER, panelList, masterOrderPanel, "MASTER_ORDER");

        slaveOrdersPanel = new OrderPanel(cd);
        ddMasterOrdersPanel = createDdPanel(SLAVE_ORDERS, panelList, slaveOrdersPanel, "SLAVE_ORDERS");

        masterExecutionsPanel = new ExecutionPanel(cd);
        ddMasterExecutionsPanel = createDdPanel(EXCHANGE_TRADES, panelList, masterExecutionsPanel, "EXCHANGE_TRADES");

        slaveExecutionsPanel = new ExecutionPanel(cd);
        ddSlaveExecutionsPanel = createDdPanel(ALLOCATED_TRADES, panelList, slaveExecutionsPanel, "ALLOCATED_TRADES");

        JScrollPane scrollPane = UIName.set(new RubberScrollPane(panelList), "ViewAllocationGroupPanel.1");
        add(scrollPane, BorderLayout.CENTER);

        // Within the child context, position actions are disabled, compose-alert is moved into the
        // order action group, and the view-allocation-group action is registered with a null
        // argument.
        ActionRegistry.disableActionGroup(cd, ActionGroup.POSITION);
        ActionRegistry.relocateAction(cd, AlertActionItem.COMPOSE_ALERT, ActionGroup.ORDER, 518);
        ActionRegistry.registerAction(cd, OrderActionItem.VIEW_ALLOCATION_GROUP, null);

        // Kept last so all four tables and the action setup exist whenever the provider first
        // calls updateEntities.
        allocationOrdersProviderFactory.createProvider(cd, allocationGroup, this::updateEntities);
    }

    public void setResizeListener(ResizeListener resizeListener) {
        this.resizeListener = resizeListener;
    }

    /**
     * Sections are appended to panelList in call order, so the constructor's order fixes their
     * order on screen; each starts expanded.
     */
    private DropDownPanel createDdPanel(String ddPanelName, JPanel panelList, JComponent content,
        @NonNls String configurationName)
    {
        DropDownPanel ddPanel = UIName.set(
            new ConfigurableDropDownPanel(cd, ddPanelName, null, content, configurationName),
            "ViewAllocationGroupPanel.3");
        panelList.add(ddPanel);
        ddPanel.setExpanded(true);
        return ddPanel;
    }

    public void destroy() {
        cd.detachFromParent();
    }

    /**
     * Receives all four collections together and replaces every table's contents, so a partial
     * update cannot leave the sections out of step.
     */
    private void updateEntities(Collection<OrderData> masterOrders, Collection<ExecutionDataNode> masterExecutions,
        Collection<OrderData> slaveOrders, Collection<ExecutionDataNode> slaveExecutions)
    {
        masterOrderPanel.setEntities(masterOrders);
        slaveOrdersPanel.setEntities(slaveOrders);

        masterExecutionsPanel.setEntities(masterExecutions);
        slaveExecutionsPanel.setEntities(slaveExecutions);
        // Order sections stay visible even when empty; only the two trade sections hide when their
        // collection is empty.
        setDdPanelVisible(masterExecutions, ddMasterExecutionsPanel);
        setDdPanelVisible(slaveExecutions, ddSlaveExecutionsPanel);

        setPanelSize();
        if (resizeListener != null) {
            resizeListener.resized();
        }
    }

    private static void setDdPanelVisible(Collection<ExecutionDataNode> executions, DropDownPanel ddPanel) {
        ddPanel.setVisible(!executions.isEmpty());
    }

    private void setPanelSize() {
        // For example, with order sections of 120 and 150, a visible exchange section of 200 and a
        // hidden allocated section, the sum is 5 + 120 + 150 + 200 = 475, which is capped to 450.
        int height = 5 +
            ddMasterOrdersPanel.getPreferredSize().height +
            ddSlaveOrdersPanel.getPreferredSize().height +
            (ddMasterExecutionsPanel.isVisible() ? ddMasterExecutionsPanel.getPreferredSize().height : 0) +
            (ddSlaveExecutionsPanel.isVisible() ? ddSlaveExecutionsPanel.getPreferredSize().height : 0);

        // The width comes only from the slave order table's preferred width.
        setPreferredSize(new Dimension(slaveOrdersPanel.getPanelWidth(), Math.min(height, MAX_HEIGHT)));
    }

    /**
     * Order table over a GroupStructureEntityList, built from a fixed column specification and
     * sorted newest first by TIME_PLACED.
     */
    private static class OrderPanel extends JPanel {
        @NonNls
        private static final String COMMON =
            "ACCOUNT:80," +
            "TIME_PLACED:100," +
            "SPREAD:65," +
            "LEG_SIDE:30," +
            "LEG_QTY:45," +
            "I.SYMBOL_SPC:50," +
            "I.EXPIRATION:45," +
            "I.STRIKE:40," +
            "I.TYPE:40," +
            OrderColumnCode.LINK_LABELED_PRICE + ":75," +
            OrderColumnCode.INSTR + ":45," +
            "STATUS:80," +
            "DETAILS," +
            "<arrow>::F";
        /**
         * The specification passed to createColumnList is COMMON with NOTES placed in front.
         */
        @NonNls
        private static final String COLUMNS = "NOTES," + COMMON;

        private final ArrayEntityList<OrderData> orderList = new GroupStructureEntityList<>();
        private final OrderBracketTable<OrderData> table;

        private OrderPanel(ContextDescriptor cd) {
            TosColumnList columnList = TosColumnListFactory.createColumnList(OrderEntityColumn.getColumns(),
                COLUMNS);
            NodeTableModel<OrderData> model = new TosNodeTableModel<>(cd, orderList, columnList);
            table = UIName.set(new OrderBracketTable<>(cd, ActionGroup.ORDER, model), "ViewAllocationGroupPanel.5");
            table.setRowSelectionAllowed(false);
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            table.getSortingModel().setSorting(OrderEntityColumn.getColumn("TIME_PLACED"), SortingMode.DESC);
            table.getTableHeader().setReorderingAllowed(false);
            // The table lays itself out into this panel, unlike ExecutionPanel, which adds its
            // header and table by hand.
            table.setupOrderBracketPanel(this);
        }

        public void setEntities(Collection<OrderData> entities) {
            orderList.setEntities(entities);
        }

        /**
         * setPanelSize reads this from the slave order table as the width of the whole panel.
         */
        public int getPanelWidth() {
            return table.getPreferredSize().width;
        }
    }

    /**
     * Execution table sorted newest first by EXEC_TIME. Its column specification is first filtered
     * for the context's permissions, so the shown columns can vary by user.
     */
    private static class ExecutionPanel extends JPanel {
        @NonNls
        private static final String TDA_COLUMNS =
            "ACCOUNT:80," +
            "EXEC_TIME:100," +
            "SPREAD:65," +
            "LEG_SIDE:30," +
            "LEG_QTY:45," +
            "LEG_POS_EFFECT:55," +
            "I.SYMBOL_SPC:50," +
            "I.EXPIRATION:45," +
            "I.STRIKE:40," +
            "I.TYPE:40," +
            ExecutionEntityColumn.Code.LEG_PRICE + ":120," +
            ExecutionEntityColumn.Code.NET_PRICE + ":125," +
            "<arrow>::F";

        private final ArrayEntityList<ExecutionDataNode> executionList = new ArrayEntityList<>();
        private final TosNodeTable<ExecutionDataNode> table;

        private ExecutionPanel(ContextDescriptor cd) {
            TosColumnList columnList = TosColumnListFactory.createColumnList(
                ExecutionEntityColumn.getColumns(), ExecutionEntityColumn.checkColumnsForPermissions(cd, TDA_COLUMNS));
            NodeTableModel<ExecutionDataNode> model = new TosNodeTableModel<>(cd, executionList, columnList);
            table = UIName.set(new TosNodeTable<>(cd, ActionGroup.ORDER, model), "ViewAllocationGroupPanel.4");
            table.setRowSelectionAllowed(false);
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            table.getSortingModel().setSorting(ExecutionEntityColumn.getColumn("EXEC_TIME"), SortingMode.DESC);
            table.getTableHeader().setReorderingAllowed(false);

            // The table is not wrapped in its own JScrollPane, which in Swing is what normally
            // shows a table header, so the header is added at the top explicitly.
            setLayout(new BorderLayout());
            add(table.getTableHeader(), BorderLayout.NORTH);
            add(table, BorderLayout.CENTER);
        }

        public void setEntities(Collection<ExecutionDataNode> entities) {
            executionList.setEntities(entities);
        }
    }

    /**
     * Called after each updateEntities, once the new preferred size has been set.
     */
    public interface ResizeListener {
        void resized();
    }
}
