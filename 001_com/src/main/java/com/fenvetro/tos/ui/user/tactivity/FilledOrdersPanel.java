/*
 * Lists an account's filled executions, one row per execution wrapped together with its order
 * book. The table is built through the base constructor hooks. It uses a permission-checked column
 * spec, drops notes when they are not allowed, and sorts newest first on execution time. Because
 * the table sits directly in the panel rather than in a scroll pane, the constructor adds its
 * header above it. The title counts both distinct orders and individual fills.
 */
package com.fenvetro.tos.ui.user.tactivity;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.bracket.OrderBracketTable;
import com.fenvetro.tos.ui.user.columns.ExecutionDataNode;
import com.fenvetro.tos.ui.user.columns.ExecutionEntityColumn;
import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.traderlog.UserNotesCommon;

import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.NonNls;

public class FilledOrdersPanel extends EntityActivityPanel<ExecutionDataNode> {

    /**
     * NOTES comes first so that createTable can drop it; EXEC_TIME here is also the default sort
     * column.
     */
    @NonNls
    private static final String COLUMNS = "NOTES,SELLOUT," +
            "EXEC_TIME:100," +
            "SPREAD:65," +
            "LEG_SIDE:30," +
            "LEG_QTY:45," +
            "LEG_POS_EFFECT:55," +
            "I.SYMBOL_SPC:50," +
            "I.EXPIRATION:45," +
            "I.STRIKE:40," +
            "I.TYPE:40," +
            "LEG_PRICE:120," +
            "NET_PRICE:125," +
            "ORDER_TYPE:60," +
            "<arrow>::F";

    private static final String FILLED_ORDERS = LocalizerHook.getString_u(
            "userbase.tactivity.FilledOrdersPanel.FilledOrders", "Filled Orders");

    @NonNls
    private static final String FILLED_ORDERS_NODE = "FILLED_ORDERS";

    /**
     * Positional placeholders let a translation reorder the orders part and the fills part.
     */
    private static final String FILLED_ORDERS_WITH_NUMBERS = LocalizerHook.getString_u(
            "userbase.tactivity.FilledOrdersPanel.FilledOrdersWithNumbers", "Filled Orders: %1$s, %2$s");

    /**
     * Each singular and plural form carries its own count placeholder, filled by String.format in
     * getTitleText.
     */
    private static final String ORDER = LocalizerHook.getString_u("userbase.tactivity.FilledOrdersPanel.Order", "%d order");
    private static final String ORDERS = LocalizerHook.getString_u("userbase.tactivity.FilledOrdersPanel.Orders", "%d orders");
    private static final String FILL = LocalizerHook.getString_u("userbase.tactivity.FilledOrdersPanel.Fill", "%d fill");
    private static final String FILLS = LocalizerHook.getString_u("userbase.tactivity.FilledOrdersPanel.Fills", "%d fills");

    @NonNls
    private static final String EXEC_TIME = "EXEC_TIME";

    public FilledOrdersPanel(ContextDescriptor cd, int prefferedWidth) {
        // super has already built table, so it can be placed here.
        super(cd, prefferedWidth);
        setLayout(new BorderLayout());
        // A JTable shows its header automatically only inside a JScrollPane, so the header is
        // added here by hand in the NORTH slot.
        add(table.getTableHeader(), BorderLayout.NORTH);
        add(table, BorderLayout.CENTER);
    }

    @Override
    public String getPanelName() {
        return FILLED_ORDERS;
    }

    @NonNls
    @Override
    public String getPreferenceNodeName() {
        return FILLED_ORDERS_NODE;
    }

    @Override
    public String getTitleText(Account account) {
        List<ExecutionData> filledExecutions = account.getOrderBook().getFilledExecutions();
        // Several fills of one order share an id, so the set yields the number of distinct orders;
        // for example, fills for orders 7, 7 and 9 give 2 orders and 3 fills.
        Set<Long> ids = new HashSet<Long>();
        for (ExecutionData ed : filledExecutions)
            ids.add(ed.getOrderId());

        int orderCount = ids.size();
        int executionCount = filledExecutions.size();

        // This holds only for an empty list, since any execution adds at least one id; the bare
        // title is shown then.
        if (orderCount <= 0 && executionCount <= 0)
            return FILLED_ORDERS;

        // Use plural form if there is more than 1 order/execution. Plural form is used also if there are no orders.
        String orders = String.format(orderCount == 1 ? ORDER : ORDERS, orderCount);
        String fills = String.format(executionCount == 1 ? FILL : FILLS, executionCount);
        // With the default strings, the example above gives "Filled Orders: 2 orders, 3 fills".
        return String.format(FILLED_ORDERS_WITH_NUMBERS, orders, fills);
    }

    @Override
    protected TosColumnList createColumnList(final ContextDescriptor cd) {
        // The spec first goes through a permission check against the context, then its codes are
        // looked up among the execution columns.
        return TosColumnListFactory.createColumnList(
                ExecutionEntityColumn.getColumns(),
                ExecutionEntityColumn.checkColumnsForPermissions(cd, COLUMNS)
        );
    }

    @Override
    protected ArrayEntityList<ExecutionDataNode> createEntityList() {
        return new ArrayEntityList<ExecutionDataNode>();
    }

    @Override
    protected TosNodeTable<ExecutionDataNode> createTable(ContextDescriptor cd, EntityList<ExecutionDataNode> entityList, TosColumnList columnList) {
        if (!UserNotesCommon.isNotesOnTradeAllowed(cd)) UserNotesCommon.removeNotesColumn(columnList);

        TosNodeTableModel<ExecutionDataNode> tableModel = new TosNodeTableModel<ExecutionDataNode>(cd, entityList, columnList);

        OrderBracketTable<ExecutionDataNode> table = UIName.set(new OrderBracketTable<ExecutionDataNode>(cd, ActionGroup.ORDER, tableModel),
            "FilledOrdersPanel.1");

        OrderEntityColumnUtil.configureTable(table);

        // Rows are not selectable; newest executions are shown first
        table.setRowSelectionAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A raw cast, because the execution column lookup is not typed to ExecutionDataNode.
        table.getSortingModel().setSorting((EntityColumn)
                ExecutionEntityColumn.getColumns().get(EXEC_TIME), SortingMode.DESC);
        table.getTableHeader().setReorderingAllowed(false);

        return table;
    }

    @Override
    protected void updateActivity(ContextDescriptor cd, Account account) {
        OrderBook book = account.getOrderBook();
        // Executions are wrapped as nodes together with their book before loading, while
        // getTitleText reads the same executions unwrapped.
        setEntities(ExecutionDataNode.wrap(book.getFilledExecutions(), book));
    }

}
