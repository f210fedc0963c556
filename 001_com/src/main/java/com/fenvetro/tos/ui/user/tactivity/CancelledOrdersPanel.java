/*
 * Shows an account's cancelled orders in a table that is built through the base panel's
 * constructor hooks. The column spec passes a context check before the column list is made. The
 * notes column is dropped when notes on trades are not allowed, and the table starts sorted by
 * cancel time, newest first. Each refresh reloads the rows from the order book's cancelled orders.
 */
package com.fenvetro.tos.ui.user.tactivity;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.bracket.GroupStructureEntityList;
import com.fenvetro.tos.ui.user.bracket.OrderBracketTable;
import com.fenvetro.tos.ui.user.columns.ExecutionEntityColumn;
import com.fenvetro.tos.ui.user.columns.OrderEntityColumn;
import com.fenvetro.tos.ui.user.columns.order.OrderColumnCode;
import com.fenvetro.tos.ui.user.ieditor.InstructionsMouseListener;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.traderlog.UserNotesCommon;

import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.NonNls;

public class CancelledOrdersPanel extends EntityActivityPanel<OrderData> {
    /**
     * Comma-separated column codes, most followed by a colon and a number; the linked-quantity
     * code is spliced in from the column-code constant.
     */
    @NonNls
    private static final String COMMON =
        "SELLOUT," +
            "TIME_CANCELLED:100," +
            "SPREAD:65," +
            "LEG_SIDE:30," +
            OrderColumnCode.LINKED_QTY + ":45," +
            "LEG_POS_EFFECT:55," +
            "I.SYMBOL_SPC:50," +
            "I.EXPIRATION:45," +
            "I.STRIKE:40," +
            "I.TYPE:40," +
            "LINK_LABELED_PRICE:120," +
            "INSTR:45," +
            "STATUS:80," +
            "DETAIL," +
            "<arrow>::F";

    /**
     * NOTES leads the list so that createTable can strip it when notes on trades are not
     * permitted.
     */
    @NonNls
    private static final String ORDER_COLUMNS = "NOTES," + COMMON;

    /**
     * Every build step runs inside super, before this body; those steps read only static
     * constants, which are already set.
     */
    public CancelledOrdersPanel(ContextDescriptor cd, int prefferedWidth) {
        super(cd, prefferedWidth);
    }

    @Override
    public String getPanelName() {
        return CANCELLED_ORDERS;
    }

    /**
     * These statics are ready before the base constructor calls back into this class, even though
     * they are declared after getPanelName.
     */
    private static final String CANCELLED_ORDERS = LocalizerHook.getString_u(
        "userbase.tactivity.CancelledOrdersPanel.CancelledOrders", "Cancelled Orders");

    private static final String ORDER = LocalizerHook.getString_u("userbase.tactivity.CancelledOrdersPanel.Order", "order");

    private static final String ORDERS = LocalizerHook.getString_u("userbase.tactivity.CancelledOrdersPanel.Orders", "orders");

    @NonNls
    private static final String TIME_CANCELLED = "TIME_CANCELLED";
    @NonNls
    private static final String CANCELLED_ORDERS_NODE = "CANCELLED_ORDERS";

    @NonNls
    @Override
    public String getPreferenceNodeName() {
        return CANCELLED_ORDERS_NODE;
    }

    @Override
    public String getTitleText(Account account) {
        // Counts rows in the entity list, not in the account passed in; for example, two loaded
        // orders give "Cancelled Orders: 2 orders".
        return createTitleText(CANCELLED_ORDERS, ORDER, ORDERS, getEntityList().size());
    }

    @Override
    protected TosColumnList createColumnList(ContextDescriptor cd) {
        // The spec goes through a context-dependent position-effect check before its codes are
        // looked up among the order columns.
        return TosColumnListFactory.createColumnList(OrderEntityColumn.getColumns(),
            ExecutionEntityColumn.checkColumnsForDisplayPositionEffect(cd, ORDER_COLUMNS));
    }

    @Override
    protected ArrayEntityList<OrderData> createEntityList() {
        return new GroupStructureEntityList<>();
    }

    @Override
    protected TosNodeTable<OrderData> createTable(ContextDescriptor cd, EntityList<OrderData> entityList,
        TosColumnList columnList) {

        // Done before the model is built from columnList, so the model is created from the trimmed
        // list.
        if (!UserNotesCommon.isNotesOnTradeAllowed(cd)) UserNotesCommon.removeNotesColumn(columnList);

        NodeTableModel<OrderData> model = new TosNodeTableModel<OrderData>(cd, entityList, columnList);
        OrderBracketTable<OrderData> table = UIName.set(
            new OrderBracketTable<OrderData>(cd, ActionGroup.ORDER, model), "CancelledOrdersPanel.1");
        table.setRowSelectionAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The default sort is descending by cancel time; the cast is needed because the column
        // lookup is not typed to OrderData.
        table.getSortingModel().setSorting((EntityColumn<OrderData>)
                OrderEntityColumn.getColumns().get(TIME_CANCELLED), SortingMode.DESC);
        table.getTableHeader().setReorderingAllowed(false);
        table.addEntityMouseListener(new InstructionsMouseListener(cd));
        table.setupOrderBracketPanel(this);

        return table;
    }

    @Override
    protected void updateActivity(ContextDescriptor cd, Account account) {
        // Takes the rows from the account argument on each refresh, not from any stored account.
        setEntities(account.getOrderBook().getCancelledOrders());
    }
}
