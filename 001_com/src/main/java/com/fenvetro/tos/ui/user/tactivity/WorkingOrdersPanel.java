/*
 * Shows an account's orders whose book category is WORKING in a table, and keeps a full-quote
 * subscription for those same orders so the table is told to refresh when non-visual quote data
 * arrives. updateActivity picks the working orders out of everything OrderAgent returns and passes
 * them to setEntities. setEntities first resubscribes the quote agent if the set changed, then
 * hands the list to the base panel. The panel registers itself as the quote agent's listener in
 * the constructor. The table is built from a column spec string, with order bracket support,
 * newest-first sorting and a notes column that depends on the context.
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
import com.fenvetro.tos.enums.OrderBookCategory;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.bracket.GroupStructureEntityList;
import com.fenvetro.tos.ui.user.bracket.OrderBracketTable;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.columns.ExecutionEntityColumn;
import com.fenvetro.tos.ui.user.columns.OrderEntityColumn;
import com.fenvetro.tos.ui.user.columns.order.OrderColumnCode;
import com.fenvetro.tos.ui.user.ieditor.InstructionsMouseListener;
import com.fenvetro.tos.ui.user.pstate.grouping.MoveSymbolActionRegistrar;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.traderlog.UserNotesCommon;
import com.fenvetro.tos.ui.user.util.PositionsSubgroupUiUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.NonNls;

public class WorkingOrdersPanel extends EntityActivityPanel<OrderData>
    implements FullQuoteListener
{
    /**
     * Column spec entries shared by the order column lists, each a column code with an optional
     * ":" width (SELLOUT has none). The trailing comma lets COMMON_TAIL be appended straight after
     * it.
     */
    @NonNls
    private static final String COMMON =
        "SELLOUT," +
        "TIME_PLACED:100," +
        "SPREAD:65," +
        "LEG_SIDE:30," +
        OrderColumnCode.LINKED_QTY + ":45," +
        "LEG_POS_EFFECT:55," +
        "I.SYMBOL_SPC:50," +
        "I.EXPIRATION:45," +
        "I.STRIKE:40," +
        "I.TYPE:40," +
        "LINK_LABELED_PRICE:75," +
        "INSTR:40,";
    /**
     * Last part of the column spec, ending the string without a trailing comma.
     */
    @NonNls
    private static final String COMMON_TAIL =
        OrderColumnCode.MARK_PRICE + ":45," +
        "STATUS:80," +
        "DETAILS," +
        "<arrow>::F";

    /**
     * Full column spec: NOTES first, then COMMON, then COMMON_TAIL. createTable drops the NOTES
     * column again when notes on trades are not allowed for the context.
     */
    @NonNls
    public static final String ORDER_COLUMNS =
        "NOTES," +
        COMMON +
        COMMON_TAIL;

    private static final String WORKING_ORDERS =
        LocalizerHook.getString_u("userbase.tactivity.WorkingOrdersPanel.WorkingOrders", "Working Orders");
    /**
     * Preference node name, kept separate from WORKING_ORDERS, which is localized display text.
     */
    @NonNls
    private static final String WORKING_ORDERS_NODE = "WORKING_ORDERS";
    private static final String ORDER = LocalizerHook.getString_u("userbase.tactivity.WorkingOrdersPanel.Order", "order");
    private static final String ORDERS = LocalizerHook.getString_u("userbase.tactivity.WorkingOrdersPanel.Orders", "orders");
    /**
     * Code used to find the default sort column; it must match a code in the spec, as
     * TIME_PLACED:100 in COMMON does.
     */
    @NonNls
    private static final String TIME_PLACED = "TIME_PLACED";

    private final FullQuoteAgent fullQuoteAgent;

    /**
     * The quote agent is bound to the same context as the panel. The move-symbol action is
     * registered only when the context uses the new positions view.
     */
    public WorkingOrdersPanel(ContextDescriptor cd, int preferredWidth) {
        super(cd, preferredWidth);
        fullQuoteAgent = new FullQuoteAgent(cd);
        fullQuoteAgent.setListener(this);

        if (PositionsSubgroupUiUtils.isNewView(cd)) {
            MoveSymbolActionRegistrar.KEY.getValue(cd).register(cd, this);
        }
    }

    @Override
    public String getPanelName() {
        return WORKING_ORDERS;
    }

    @Override
    public String getPreferenceNodeName() {
        return WORKING_ORDERS_NODE;
    }

    @Override
    public String getTitleText(Account account) {
        // The count is the size of the entity list, so the title reflects the last setEntities
        // call; ORDER and ORDERS are the singular and plural words passed along with it.
        return createTitleText(WORKING_ORDERS, ORDER, ORDERS, getEntityList().size());
    }

    @Override
    protected TosColumnList createColumnList(ContextDescriptor cd) {
        // The spec passes through checkColumnsForDisplayPositionEffect with the context before the
        // factory builds the columns, so the context can alter which columns are used.
        return TosColumnListFactory.createColumnList(
            OrderEntityColumn.getColumns(),
            ExecutionEntityColumn.checkColumnsForDisplayPositionEffect(cd, ORDER_COLUMNS));
    }

    @Override
    protected ArrayEntityList<OrderData> createEntityList() {
        return new GroupStructureEntityList<OrderData>();
    }

    @Override
    protected TosNodeTable<OrderData> createTable(ContextDescriptor cd, EntityList<OrderData> entityList, TosColumnList columnList) {
        // The notes column is removed before the model is created, so the model and table are
        // built without it.
        if (!UserNotesCommon.isNotesOnTradeAllowed(cd))
            UserNotesCommon.removeNotesColumn(columnList);

        NodeTableModel<OrderData> model = new TosNodeTableModel<OrderData>(cd, entityList, columnList);
        OrderBracketTable<OrderData> table = UIName.set(new OrderBracketTable<OrderData>(cd, ActionGroup.ORDER, model), "WorkingOrdersPanel.1");
        table.setRowSelectionAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Sorting descending by time placed puts the most recently placed working order at the
        // top.
        table.getSortingModel().setSorting((EntityColumn) OrderEntityColumn.getColumns().get(TIME_PLACED), SortingMode.DESC);
        table.getTableHeader().setReorderingAllowed(false);

        table.addEntityMouseListener(new InstructionsMouseListener(cd));
        // Links the bracket table to this panel.
        table.setupOrderBracketPanel(this);

        return table;
    }

    @Override
    public void fullQuotesUpdated(final FullQuoteUpdateType update_type, Map<String, FullQuote> updates) {
        // Visual and subscription updates are ignored. Any other update type fires a list-changed
        // event with a null argument on the unchanged entity list, so its listeners re-read the
        // current orders with the new quote data.
        if (update_type.isVisual())
            return;
        if (update_type == FullQuoteUpdateType.SUBSCRIPTION)
            return;

        entityList.fireEntityListChanged(null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setEntities(Collection<OrderData> entities) {
        // resubscribe compares the incoming orders with the current list, so it runs before the
        // base class receives the new entities and the comparison still sees the previous
        // contents.
        resubscribe(entities);
        super.setEntities(entities);
    }

    private void resubscribe(Collection<OrderData> entities) {
        // The agent's subscription is replaced only when the incoming collection is not equal to a
        // copy of the current entities. The agent gets its own ArrayList copy, so later changes to
        // the caller's collection do not reach the subscription.
        if (!entityList.getCopyList().equals(entities)) {
            Collection<OrderData> subscription = new ArrayList<OrderData>(entities);
            fullQuoteAgent.setSubscription(subscription);
        }
    }

    @Override
    protected void updateActivity(ContextDescriptor cd, Account account) {
        // Keeps OrderAgent's ordering of orders. An account with no working orders yields an empty
        // list, which still goes through setEntities so the table and subscription are emptied.
        List<OrderData> workingOrders = new ArrayList<OrderData>();

        Collection<OrderData> orders = OrderAgent.getAllOrders(cd, account);
        for (OrderData order : orders) {
            if (order.getOrderBookCategory() == OrderBookCategory.WORKING)
                workingOrders.add(order);
        }

        setEntities(workingOrders);
    }
}
