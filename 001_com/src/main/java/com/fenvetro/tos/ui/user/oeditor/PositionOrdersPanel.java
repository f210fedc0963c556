/*
 * Shows a popup table of an account's working orders that match a set of underlying symbols or leg
 * instruments, sorted by placement time with the newest first. The constructor creates a child
 * context and fills the order list once through updateEntities. It then builds the column list,
 * model and bracket table, and subscribes to the current-account property, account changes and
 * full quotes for the filter's symbols and instruments. Each of those events calls updateEntities
 * again, which picks the subgroup's account or the current account and replaces the list with the
 * filtered working orders. destroy detaches the child context; the view-orders action calls it
 * when the popup closes.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.bracket.GroupStructureEntityList;
import com.fenvetro.tos.ui.user.bracket.OrderBracketTable;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.columns.OrderEntityColumn;
import com.fenvetro.tos.ui.user.columns.order.OrderColumnCode;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pstate.grouping.MoveSymbolActionRegistrar;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.traderlog.UserNotesCommon;
import com.fenvetro.tos.ui.user.util.AlertActionItem;
import com.fenvetro.tos.ui.user.util.DetailsTableUtil;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.OrderDataNodeFactory;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.NonNls;

/**
 * Displays working orders for a position
 */
public class PositionOrdersPanel extends JPanel implements PropertyListener, AccountListener, FullQuoteListener {

    /**
     * Comma-separated column spec handed to TosColumnListFactory together with OrderEntityColumn's
     * columns; two of its entries are built from OrderColumnCode constants.
     */
    @NonNls
    private static final String COLUMNS =
        "SELLOUT,TIME_PLACED:100,SPREAD:65,LEG_SIDE:30,LEG_QTY:45,I.SYMBOL_SPC:50,I.EXPIRATION:45,I.STRIKE:40,I.TYPE:40," +
        OrderColumnCode.LINK_LABELED_PRICE + ":75," +
        OrderColumnCode.INSTR + ":45,STATUS:80,DETAILS,<arrow>::F";

    /**
     * Chosen in the constructor only when UserNotesCommon allows notes on trades for this context,
     * adding NOTES as the first column.
     */
    @NonNls
    private static final String COLUMNS_WITH_NOTES = "NOTES," + COLUMNS;

    /**
     * Child context named "position-orders" under the caller's context; the agents and listeners
     * below are registered on it, and destroy detaches it.
     */
    private final ContextDescriptor cd;
    /**
     * Backing list of the table model; updateEntities replaces its whole content on every refresh
     * instead of patching rows.
     */
    private final ArrayEntityList<OrderDataNode> orderList; // the list of orders
    private final OrderFilter orderFilter;
    private final PositionsSubgroup subgroup;

    public PositionOrdersPanel(ContextDescriptor parentCd, OrderFilter orderFilter, PositionsSubgroup subgroup) {
        this.cd = new ContextDescriptor(parentCd, "position-orders");
        this.orderFilter = orderFilter;
        this.subgroup = subgroup;

        // The agent's predicate accepts only the account whose key the current-account property of
        // cd refers to.
        SingleAccountAgent account_agent = new SingleAccountAgent(cd,
            account -> CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey()));
        FullQuoteAgent full_quote_agent = new FullQuoteAgent(cd);
        setLayout(new BorderLayout());
        // Filled once here; afterwards rows are refreshed by account, property or quote events.
        orderList = new GroupStructureEntityList<>();
        // Must run before the table is built, because the bracket panel's height below is taken
        // from the table's row count.
        updateEntities();
        TosColumnList column_list = TosColumnListFactory.createColumnList(OrderEntityColumn.getColumns(),
            UserNotesCommon.isNotesOnTradeAllowed(cd) ? COLUMNS_WITH_NOTES : COLUMNS);
        TosNodeTableModel<OrderDataNode> model =
            new TosNodeTableModel<>(cd, orderList, column_list);

        final OrderBracketTable<OrderDataNode> table = UIName.set(new OrderBracketTable<>(cd, ActionGroup.ORDER, model), "PositionOrdersPanel.1");
        // Sorts TIME_PLACED descending, so the most recently placed order is the top row.
        table.getSortingModel().setSorting(OrderEntityColumn.getColumn("TIME_PLACED"), SortingMode.DESC);
        table.getTableHeader().setReorderingAllowed(false);
        table.setRowSelectionAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Height is row height times the row count capped at 15; for example, 20 orders with
        // 18-pixel rows give 18 * 15 = 270 pixels.
        table.setupOrderBracketPanel(this, table.getRowHeight() * Math.min(table.getRowCount(), 15));
        DetailsTableUtil.resizeTableByContent(table, true);

        // Two account triggers: this one fires when the context switches to another account, and
        // the agent listener fires when account data changes.
        cd.addListener(CurrentAccountProperty.KEY, this);
        account_agent.setListener(this);

        full_quote_agent.setListener(this);
        // Symbols (Strings) and Instruments share one untyped list, so quotes for both kinds
        // arrive in fullQuotesUpdated.
        List<Object> subscription = new ArrayList<>();
        subscription.addAll(orderFilter.symbols);
        subscription.addAll(orderFilter.instruments);
        full_quote_agent.setSubscription(subscription);

        // Registers this panel with the move-symbol registrar taken from cd, under a new context
        // built from the parent context.
        MoveSymbolActionRegistrar.KEY.getValue(cd).register(new ContextDescriptor(parentCd), this);

        // Places custom order groups and compose alert in the ORDER action group of this context,
        // and makes the regional quotes action visible.
        ActionRegistry.relocateAction(cd, OrderActionItem.CUSTOM_ORDER_GROUPS, ActionGroup.ORDER, OrderActionItem.CUSTOM_ORDER_GROUPS.getWeight());
        ActionRegistry.relocateAction(cd, AlertActionItem.COMPOSE_ALERT, ActionGroup.ORDER, 518);
        ActionRegistry.showHiddenAction(cd, OrderActionItem.REGIONAL_QUOTES);
    }

    @Override
    public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
        if (updateType.isVisual())
            return; // ignore visual updates
        // Every non-visual quote update rebuilds the whole list from the account's current working
        // orders.
        updateEntities();
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Only the current-account key triggers a refresh; any other property key is ignored.
        if (key == CurrentAccountProperty.KEY)
            updateEntities();
    }

    @Override
    public void accountChanged(boolean hard_reset, Account account, Set<String> affectedSymbols) {
        // Uses the same key test as the account agent's predicate, so changes to other accounts do
        // not trigger a refresh.
        if (CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey()))
            updateEntities();
    }

    public void destroy() {
        cd.detachFromParent();
    }

    private void updateEntities() {
        // A defined subgroup reads the orders of that subgroup's account; otherwise the context's
        // current account is used.
        final Account account = PositionsSubgroup.isDefined(subgroup) ?
            PositionsGroupsAgent.getAccountOfSubgroup(cd, subgroup) :
            AccountAgent.getCurrentAccount(cd);
        // With no account the list keeps its previous rows; on the first call from the constructor
        // it stays empty.
        if (account == null)
            return;
        List<OrderData> workingOrders = account.getOrderBook().getWorkingOrders();
        orderList.setEntities(orderFilter.getFilteredOrders(workingOrders));
    }

    /**
     * Keeps an order if its underlying symbol is in symbols, or otherwise if any leg's instrument
     * symbol matches the symbol of one of the instruments; null sets are treated as empty.
     */
    static class OrderFilter {
        Set<String> symbols;
        Set<Instrument> instruments;
        /**
         * Derived once in the constructor, so legs are matched by symbol string rather than by
         * Instrument equality.
         */
        Set<String> instrumentSymbols = new HashSet<>();

        OrderFilter(Set<String> symbols, Set<Instrument> instruments) {
            this.symbols = (symbols == null) ? Collections.emptySet() : symbols;
            this.instruments = (instruments == null) ? Collections.emptySet() : instruments;
            for (Instrument instrument: this.instruments) {
                instrumentSymbols.add(instrument.getSymbol());
            }
        }

        /**
         * Keeps the input order and adds each order at most once; for example, with symbols
         * {"XYZ"} and one instrument whose symbol is "XYZ_C", an order on underlying "QQQ" with
         * legs "XYZ_C" and "XYZ_P" is added once, at its first leg.
         */
        List<OrderDataNode> getFilteredOrders(List<OrderData> orders) {
            List<OrderDataNode> result = new ArrayList<>();
            for (OrderData order: orders) {
                if (symbols.contains(order.getUnderlyingSymbol())) {
                    result.add(OrderDataNodeFactory.fromOrder(order));
                    // Skips the leg scan so that an order matching by underlying is not added a
                    // second time.
                    continue;
                }

                List<OrderLeg> legs = order.getLegs();
                for (OrderLeg leg: legs) {
                    if (instrumentSymbols.contains(leg.getInstrument().getSymbol())) {
                        result.add(OrderDataNodeFactory.fromOrder(order));
                        // Stops after the first matching leg, so an order with several matching
                        // legs still yields one node.
                        break;
                    }
                }
            }
            return result;
        }
    }
}
