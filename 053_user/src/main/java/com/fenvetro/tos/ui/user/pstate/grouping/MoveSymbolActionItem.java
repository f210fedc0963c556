/*
 * Builds the "move to group" context menu for a positions view, choosing between two variants per
 * context. The newer variant turns the clicked row data (balance entity, position header, order or
 * execution node, or a list of them) into one TradeInfo holding its account, order ids, transfer
 * ids, opening transfer ids and net per-symbol adjustments. It then lists the account's positions
 * subgroups as move targets plus an item for adding a subgroup, and disables the target when the
 * trade already sits in exactly that one subgroup. The older variant works on the custom acceptors
 * of a PositionGroupManager, offering existing symbol groups, dialogs that create a symbol or
 * order group, a default-group item and a spread item. Any row data that cannot be converted, or
 * that spans several accounts, makes the newer menu return null instead of a menu.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.BalanceAdjustment;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.validator.EmptyTextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TooLongTextValidator;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsAgent;
import com.fenvetro.tos.ui.user.columns.ExecutionDataNode;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.ui.user.pstate.PositionHeaderEntity;
import com.fenvetro.tos.ui.user.pstate.PositionHeaderEntityImpl;
import com.fenvetro.tos.ui.user.pstate.SubgroupPositionHeaderEntity;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.accountitems.AddSubgroupMenuItem;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.accountitems.MoveToSubgroupMenuItem;
import com.fenvetro.tos.ui.user.textdialog.TextDialog;
import com.fenvetro.tos.ui.user.util.PositionsSubgroupUiUtils;
import com.fenvetro.tos.ui.user.util.text.Buttons;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.tos.util.SymbolUtil;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class MoveSymbolActionItem extends AbstractActionItem {

    /**
     * Localized texts with English fallbacks; the %d and %s placeholders in the order and symbol
     * group texts are filled with String.format in the older menu.
     */
    private static final String MOVE_TO_GROUP = LocalizerHook.getString_u(
            "usermonitor.pstate.grouping.MoveSymbolActionItem.MoveToGroup", "Move to group");

    private static final String DEFAULT_GROUP = LocalizerHook.getString_u(
            "usermonitor.pstate.grouping.MoveSymbolActionItem.DefaultGroup", "Default Group");

    private static final String ORDER_GROUP_ID = LocalizerHook.getString_u(
            "usermonitor.pstate.grouping.MoveSymbolActionItem.OrderGroupId", "Order Group (id: %d)...");

    private static final String CREATE_NEW_GROUP_FOR_ORDER = LocalizerHook.getString_u(
            "usermonitor.pstate.grouping.MoveSymbolActionItem.CreateNewGroupForOrder", "Create New Group for Order %d");

    private static final String GROUP_WITH_SAME_NAME_ALREADY_EXISTS = LocalizerHook.getString_u(
            "usermonitor.pstate.grouping.MoveSymbolActionItem.GroupWithSameNameAlreadyExists",
            "Group with same name already exists");

    private static final String NAME_OF_NEW_GROUP_OPTIONAL = LocalizerHook.getString_u(
            "usermonitor.pstate.grouping.MoveSymbolActionItem.NameOfNewGroupOptional",
            "Name of new group (optional)");

    private static final String SYMBOL_GROUP = LocalizerHook.getString_u(
            "usermonitor.pstate.grouping.MoveSymbolActionItem.SymbolGroup", "Symbol Group (%s)...");

    private static final String CREATE_NEW_SYMBOL_GROUP = LocalizerHook.getString_u(
            "usermonitor.pstate.grouping.MoveSymbolActionItem.CreateNewSymbolGroup", "Create New Symbol Group");

    private static final String NAME_OF_NEW_GROUP = LocalizerHook.getString_u(
            "usermonitor.pstate.grouping.MoveSymbolActionItem.NameOfNewGroup", "Name of new group");

    /**
     * Anchors the group-name dialogs; their bounds are derived from this component's width and
     * height.
     */
    private final Component popupOwner;
    private final ContextDescriptor cd;

    /**
     * Creates an item for the given context and popup owner; the new instance is not stored by
     * this method.
     */
    public static void register(final ContextDescriptor cd, final Component popupOwner) {
        new MoveSymbolActionItem(cd, popupOwner);
    }

    public MoveSymbolActionItem(ContextDescriptor cd, final Component popupOwner) {
        // MOVE_TO_GROUP is passed as the item's name, and both menu builders label their JMenu
        // with this.name.
        super(cd, OrderActionItem.CUSTOM_ORDER_GROUPS, MOVE_TO_GROUP);
        this.popupOwner = popupOwner;
        this.cd = cd;
    }

    /**
     * The context decides which variant is built; either variant may return null, meaning no menu
     * is offered.
     */
    public JMenuItem createActionMenu(final ActionContext actionContext) {
        if (PositionsSubgroupUiUtils.isNewView(cd)) {
            return createNewActionMenu(actionContext);
        }
        
        return createOldActionMenu(actionContext);
    }

    /**
     * Returns null when there are no symbols, when the first symbol is null or a forex symbol,
     * when the row data yields no usable trade, when there is no account key, or when subgroup
     * access is not allowed; only the first symbol is checked.
     */
    public JMenuItem createNewActionMenu(ActionContext actionContext) {
        if (actionContext.getSymbols().isEmpty()) {
            return null;
        }

        String symbol = actionContext.getSymbols().get(0);
        if (symbol == null || SymbolUtil.isForexSymbol(symbol)) {
            return null;
        }

        TradeInfo tradeInfo = getTradeInfo(cd, actionContext);
        if (tradeInfo.isUndefined()) {
            return null;
        }

        // The menu is built before the account-key and access checks, so on those early returns it
        // is simply discarded.
        JMenu menu = UIName.set(new JMenu(this.name), "MoveSymbolActionItem.2");

        AccountKey accountKey = actionContext.getAccountKey();
        if (accountKey == null) {
            return null;
        }

        if (!PositionsSubgroupUiUtils.isAccessToSubgroupsAllowed(cd)) {
            return null;
        }

        // All transfer ids go to the add-subgroup item, while only the opening transfers and the
        // orders are used to find the subgroups the trade currently belongs to.
        List<Long> transfersIds = tradeInfo.getTransfersIds();
        Set<Long> openTransfersIds = tradeInfo.getOpenTransfersIds();
        List<Long> ordersIds = tradeInfo.getOrdersIds();

        List<PositionsSubgroup> subgroups = PositionsGroupsAgent.getPositionsSubgroups(cd, accountKey);
        Set<PositionsSubgroup> contextSubgroups = getContextSubgroups(cd, openTransfersIds, ordersIds,
                accountKey.getAccountId(), actionContext);

        // Existing subgroups come first, then a separator only if any subgroup item was added,
        // then the item that creates a subgroup for these transfers and orders.
        addExistingGroupsMenuItems(tradeInfo, menu, cd, subgroups, contextSubgroups, accountKey);
        addMenuSeparator(menu);
        menu.add(UIName.set(new AddSubgroupMenuItem(cd, new GroupsSelectionModel(cd), accountKey, transfersIds, ordersIds, false), "MoveSymbolActionItem.5"));

        return menu;
    }

    /**
     * Single row data is converted directly, while list data needs every element to convert and is
     * then merged. An empty list, or any element that converts to UNDEFINED, yields UNDEFINED. For
     * example, two live orders 10 and 11 on account 5 merge into one trade on account 5 with
     * orders [10, 11].
     */
    private static TradeInfo getTradeInfo(ContextDescriptor cd, ActionContext actionContext) {
        if (!(actionContext.getData() instanceof List)) {
            return convertToTrade(cd, actionContext.getData());
        }

        List<?> list = (List<?>) actionContext.getData();
        if (list.isEmpty()) {
            return TradeInfo.UNDEFINED;
        }

        List<TradeInfo> trades = new ArrayList<>();
        for (Object data: list) {
            TradeInfo trade = convertToTrade(cd, data);
            if (trade == TradeInfo.UNDEFINED) {
                return TradeInfo.UNDEFINED;
            }

            trades.add(trade);
        }

        return mergeTrades(trades);
    }

    /**
     * Merges on the account id of the first trade, and any trade on another account makes the
     * whole result UNDEFINED. Order and transfer id lists are concatenated, so duplicates stay,
     * while opening transfer ids are collapsed in a set. Adjustments are summed per symbol, e.g.
     * {AAPL: 100} and {AAPL: -40, MSFT: 10} give {AAPL: 60, MSFT: 10}.
     */
    private static TradeInfo mergeTrades(List<TradeInfo> trades) {
        if (trades.isEmpty()) {
            return TradeInfo.UNDEFINED;
        }

        int accountId = trades.get(0).getAccountId();
        List<Long> ordersIds = new ArrayList<>();
        List<Long> transfersIds = new ArrayList<>();
        Set<Long> openTransfersIds = new HashSet<>();
        Map<String, Double> symbolsToAdjustments = new HashMap<>();
        for (TradeInfo trade: trades) {
            if (trade.getAccountId() != accountId) {
                return TradeInfo.UNDEFINED;
            }

            ordersIds.addAll(trade.getOrdersIds());
            transfersIds.addAll(trade.getTransfersIds());
            openTransfersIds.addAll(trade.getOpenTransfersIds());

            for (Map.Entry<String, Double> entry: trade.getSymbolsToAdjustments().entrySet()) {
                updateTotalAdjustment(symbolsToAdjustments, entry.getKey(), entry.getValue());
            }
        }

        return new TradeInfo(accountId, ordersIds, transfersIds, openTransfersIds, symbolsToAdjustments);
    }

    /**
     * Any row type other than the four handled here yields UNDEFINED, which removes the newer
     * menu.
     */
    private static TradeInfo convertToTrade(ContextDescriptor cd, Object data) {
        if (data instanceof BalanceEntity) {
            return convertBalanceEntityToTrade((BalanceEntity) data);
        }

        if (data instanceof PositionHeaderEntity) {
            return convertPositionHeaderEntityToTrade(cd, (PositionHeaderEntity) data);
        }

        if (data instanceof OrderData) {
            return convertOrderDataToTrade((OrderData) data);
        }

        if (data instanceof ExecutionDataNode) {
            return convertExecutionDataNode(cd, (ExecutionDataNode) data);
        }

        return TradeInfo.UNDEFINED;
    }

    private static TradeInfo convertBalanceEntityToTrade(BalanceEntity balanceEntity) {
        List<Balance> balances = balanceEntity.getBalances();
        return convertBalancesToTrade(balances);
    }

    /**
     * Account, transfers and adjustments come from the balances of every position under the
     * header. Working orders on the same underlying symbols replace the order list, which
     * convertBalancesToTrade always returns empty.
     */
    private static TradeInfo convertPositionHeaderEntityToTrade(ContextDescriptor cd, PositionHeaderEntity phe) {
        List<Position> positions = phe.getPositions();
        List<Balance> allBalances = new ArrayList<>();
        List<String> underlyingSymbols = new ArrayList<>();
        for (Position position: positions) {
            allBalances.addAll(position.getAllBalances());
            underlyingSymbols.add(position.getUnderlyingSymbol());
        }

        List<Long> workingOrdersIds = getWorkingOrdersIdsForSymbols(cd, phe, underlyingSymbols);
        TradeInfo trades = convertBalancesToTrade(allBalances);

        return new TradeInfo(trades.getAccountId(), workingOrdersIds, trades.getTransfersIds(),
                trades.getOpenTransfersIds(), trades.getSymbolsToAdjustments());
    }

    /**
     * Collects ids of the account's working orders whose underlying symbol matches one of the
     * positions; orders without an underlying symbol are skipped, and an unresolved account gives
     * an empty list.
     */
    private static List<Long> getWorkingOrdersIdsForSymbols(ContextDescriptor cd,
        PositionHeaderEntity phe, List<String> underlyingSymbols) {
        Account account = getAccount(cd, phe);
        if (account == null) {
            return Collections.emptyList();
        }

        List<OrderData> workingOrders = account.getOrderBook().getWorkingOrders();
        List<Long> result = new ArrayList<>();
        for (OrderData workingOrder: workingOrders) {
            String underlyingSymbol = workingOrder.getUnderlyingSymbol();
            if (underlyingSymbol != null && underlyingSymbols.contains(underlyingSymbol)) {
                result.add(workingOrder.getOrderId());
            }
        }
        return result;
    }

    /**
     * Resolves the account in three steps: through the subgroup for subgroup headers, then the
     * account held by a PositionHeaderEntityImpl, and finally the entity's own getAccount(cd)
     * lookup. Each step is used only when the earlier ones produced no account.
     */
    private static Account getAccount(ContextDescriptor cd, PositionHeaderEntity phe) {
        if (phe instanceof SubgroupPositionHeaderEntity) {
            SubgroupPositionHeaderEntity sphe = (SubgroupPositionHeaderEntity) phe;
            Account spheAccount = sphe.getAccount();
            PositionsSubgroup subgroup = sphe.getSubgroup();

            // When the header has no account, or isSubgroupOfAccount reports true for it, the
            // account is fetched from AccountAgent by the subgroup's own account id before the
            // subgroup's account is looked up.
            if (spheAccount == null || PositionsSubgroup.isSubgroupOfAccount(subgroup, spheAccount.getAccountId())) {
                spheAccount = AccountAgent.getAccount(cd, subgroup.getAccountId());
            }

            Account account = PositionsGroupsAgent.getAccountOfSubgroup(cd, spheAccount, subgroup);

            if (account != null) {
                return account;
            }
        }

        if (phe instanceof PositionHeaderEntityImpl) {
            Account account = ((PositionHeaderEntityImpl) phe).getAccount();
            if (account != null) {
                return account;
            }
        }

        return phe.getAccount(cd);
    }

    /**
     * Only orders still in a live state are movable. A zero account or order id also counts as
     * unusable, and a valid order gives a trade with just that one order id and no transfers or
     * adjustments.
     */
    private static TradeInfo convertOrderDataToTrade(OrderData data) {
        OrderStatus status = data.getStatus();
        if (isStatusUnaceptable(status)) {
            return TradeInfo.UNDEFINED;
        }

        int accountId = data.getAccountId();
        long orderId = data.getOrderId();
        if (accountId == 0 || orderId == 0) {
            return TradeInfo.UNDEFINED;
        } else {
            return new TradeInfo(accountId, Collections.singletonList(orderId), Collections.<Long>emptyList(),
                    Collections.<Long>emptySet(), Collections.<String, Double>emptyMap());
        }
    }

    /**
     * True for filled, canceled, rejected, expired, not-sent and cancel-success orders; every
     * other status, including null, is accepted.
     */
    private static boolean isStatusUnaceptable(OrderStatus status) {
        return status == OrderStatus.FILLED
            || status == OrderStatus.CANCELED
            || status == OrderStatus.REJECTED
            || status == OrderStatus.EXPIRED
            || status == OrderStatus.NOT_SENT
            || status == OrderStatus.CANCEL_SUCCESS;
    }

    /**
     * Closing executions, an unknown account and an account with no position in the underlying
     * symbol all yield UNDEFINED. The position's adjustments since opening are then scanned per
     * balance.
     */
    private static TradeInfo convertExecutionDataNode(ContextDescriptor cd, ExecutionDataNode data) {
        if (data.getPositionEffect() == PositionEffect.CLOSING) {
            return TradeInfo.UNDEFINED;
        }

        Account account = AccountAgent.getAccount(cd, data.getAccountKey());
        if (account == null) {
            return TradeInfo.UNDEFINED;
        }

        Position position = account.getPosition(data.getUnderlyingInstrument().getSymbol());
        if (position == null) {
            return TradeInfo.UNDEFINED;
        }

        List<Balance> allBalances = position.getAllBalances();
        List<Long> transferIds = new ArrayList<>();
        Set<Long> openTransfersIds = new HashSet<>();
        Map<String, Double> symbolsToAdjustments = new HashMap<>();

        for (Balance balance: allBalances) {
            List<BalanceAdjustment> adjustments = balance.getAllAdjustmentsSinceOpening();
            double balanceValue = balance.getBalance();

            for (BalanceAdjustment adjustment: adjustments) {
                // The kept adjustments are this execution's own ones plus any that do not grow the
                // balance. For example, with a balance of 100 built from +60 by execution 7 and
                // +40 by execution 8, a node for execution 7 keeps +60 and skips +40, giving an
                // adjustment of 60 and execution 7's transfer as the opening one.
                boolean refersToExecutionDataNode = adjustment.getExecutionId() == data.getExecutionId();

                // skip opening trades of other executions
                if (refersToExecutionDataNode || !isOpenTrade(balanceValue, adjustment)) {
                    updateTotalAdjustment(symbolsToAdjustments, balance.getSymbol(), adjustment.getAmount());
                    transferIds.add(adjustment.getTransferId());
                    addOpenTransferId(openTransfersIds, balanceValue, adjustment);
                }
            }
        }

        // The filter trims transferIds in place, so the TradeInfo built below only carries
        // transfers from the opening transfers' subgroup.
        if (!filterTransferIdsForExecutionNode(cd, transferIds, openTransfersIds)) {
            return TradeInfo.UNDEFINED;
        }

        return new TradeInfo(account.getAccountId(), Collections.<Long>emptyList(), transferIds,
             openTransfersIds, symbolsToAdjustments);
    }

    // Keeps only transfers from the subgroup of the open transfers; fails if they span several subgroups.
    private static boolean filterTransferIdsForExecutionNode(ContextDescriptor cd,
        List<Long> transferIds, Set<Long> openTransfersIds) {
        // Each opening transfer is mapped to its subgroup, and more than one distinct subgroup
        // makes the execution node unusable.
        Set<PositionsSubgroup> relatedSubgroups = new HashSet<>();
        for (Long openTransferId: openTransfersIds) {
            PositionsSubgroup subgroup = PositionsGroupsAgent.getSubgroupForTransfer(cd, openTransferId);
            relatedSubgroups.add(subgroup);
        }

        if (relatedSubgroups.size() > 1) {
            return false;
        } else if (relatedSubgroups.isEmpty()) {
            // With no opening transfers, only transfers whose subgroup lookup equals
            // PositionsSubgroup.UNDEFINED survive the filter below.
            relatedSubgroups.add(PositionsSubgroup.UNDEFINED);
        }

        List<Long> idsToRemove = new ArrayList<>();
        for (Long transferId: transferIds) {
            PositionsSubgroup forTransfer = PositionsGroupsAgent.getSubgroupForTransfer(cd, transferId);
            if (!relatedSubgroups.contains(forTransfer)) {
                idsToRemove.add(transferId);
            }
        }

        // Ids are collected first and removed afterwards, because removing them while iterating
        // transferIds would break the loop's iterator.
        transferIds.removeAll(idsToRemove);
        return true;
    }

    /**
     * Balances with a virtual transfer are skipped entirely. The account id is taken from the
     * first adjustment seen, and any adjustment from another account makes the result UNDEFINED.
     * If no adjustment is read, the account id stays 0, and the order list is always empty here.
     */
    private static TradeInfo convertBalancesToTrade(Collection<Balance> balances) {
        List<Long> transferIds = new ArrayList<>();
        Set<Long> openTransfersIds = new HashSet<>();
        int accountId = 0;
        Map<String, Double> symbolsToAdjustments = new HashMap<>();

        for (Balance balance: balances) {
            if (hasVirtualTransfer(balance)) {
                continue;
            }

            int adjustmentCount = balance.getAdjustmentCount();
            double balanceValue = balance.getBalance();

            for (int i = 0; i < adjustmentCount; i++) {
                BalanceAdjustment adjustment = balance.getAdjustment(i);

                // Zero serves as the "not yet set" marker for the account id.
                if (accountId == 0) {
                    accountId = adjustment.getAccountId();
                }

                if (accountId != adjustment.getAccountId()) {
                    return TradeInfo.UNDEFINED;
                }

                updateTotalAdjustment(symbolsToAdjustments, balance.getSymbol(), adjustment.getAmount());
                transferIds.add(adjustment.getTransferId());
                addOpenTransferId(openTransfersIds, balanceValue, adjustment);
            }
        }

        return new TradeInfo(accountId, Collections.<Long>emptyList(), transferIds, openTransfersIds,
            symbolsToAdjustments);
    }

    // A zero transfer id marks a virtual transfer.
    private static boolean hasVirtualTransfer(Balance balance) {
        return balance.getAdjustments().stream()
            .map(BalanceAdjustment::getTransferId)
            .anyMatch(transferId -> transferId == 0);
    }

    /**
     * Finds the subgroups the trade currently sits in. With neither transfers nor orders, the
     * defined subgroups attached to the action context are used. Otherwise each transfer and order
     * is looked up, and one without a defined subgroup counts as the account's unallocated
     * subgroup. For example, one transfer in subgroup A and one unallocated give a set of two, so
     * no menu item gets disabled.
     */
    private static Set<PositionsSubgroup> getContextSubgroups(
        ContextDescriptor cd, Collection<Long> transfersIds, Collection<Long> ordersIds, int accountId,
        ActionContext actionContext) {

        if (transfersIds.isEmpty() && ordersIds.isEmpty()) {
            List<PositionsSubgroup> positionsSubgroups = actionContext.getPositionsSubgroups();

            Set<PositionsSubgroup> result = new HashSet<>();
            for (PositionsSubgroup subgroup: positionsSubgroups) {
                if (PositionsSubgroup.isDefined(subgroup)) {
                    result.add(subgroup);
                }
            }

            return result;
        }

        Set<PositionsSubgroup> currentSubgroups = new HashSet<>();
        for (Long transferId : transfersIds) {
            PositionsSubgroup subgroup = PositionsGroupsAgent.getSubgroupForTransfer(cd, transferId);
            if (PositionsSubgroup.isDefined(subgroup)) {
                currentSubgroups.add(subgroup);
            } else {
                currentSubgroups.add(PositionsSubgroup.createUnallocatedSubgroup(accountId));
            }
        }

        for (Long orderId : ordersIds) {
            PositionsSubgroup subgroup = PositionsGroupsAgent.getSubgroupForOrder(cd, orderId);
            if (PositionsSubgroup.isDefined(subgroup)) {
                currentSubgroups.add(subgroup);
            } else {
                currentSubgroups.add(PositionsSubgroup.createUnallocatedSubgroup(accountId));
            }
        }

        return currentSubgroups;
    }

    /**
     * Sorts a copy, so the list returned by PositionsGroupsAgent keeps its order. The subgroup
     * sharing UNDEFINED's id is never offered. The current subgroup is disabled only when the
     * context lies in exactly one subgroup, since a trade spread over several can still be moved
     * into any of them.
     */
    private static void addExistingGroupsMenuItems(TradeInfo tradeInfo, JMenu menu, ContextDescriptor cd,
        List<PositionsSubgroup> subgroups, Set<PositionsSubgroup> contextSubgroups, AccountKey accountKey) {
        List<PositionsSubgroup> subgroupsCopy = new ArrayList<>(subgroups);
        Collections.sort(subgroupsCopy, PositionsGroupsAgent.getCustomOrderComparator(cd));
        boolean singleContextSubgroup = contextSubgroups.size() == 1;

        for (PositionsSubgroup subgroup : subgroupsCopy) {
            if (subgroup.getSubgroupId() == PositionsSubgroup.UNDEFINED.getSubgroupId()) {
                continue;
            }

            MoveToSubgroupMenuItem item = UIName.set(new MoveToSubgroupMenuItem(cd, subgroup, accountKey, tradeInfo), "MoveSymbolActionItem.1");

            menu.add(item);

            if (singleContextSubgroup && contextSubgroups.contains(subgroup)) {
                item.setEnabled(false);
            }
        }
    }

    /**
     * Avoids a leading separator when no existing-group items were added.
     */
    private static void addMenuSeparator(JMenu menu) {
        if (menu.getItemCount() != 0) {
            menu.addSeparator();
        }
    }

    /**
     * Adds the amount to the symbol's running total, starting from the amount itself when the
     * symbol is new; e.g. 100 then -40 for one symbol stores 60.
     */
    private static void updateTotalAdjustment(Map<String, Double> symbolsToAdjustments, String symbol, double adjustment) {
        Double oldTotalAdjustment = symbolsToAdjustments.get(symbol);
        if (oldTotalAdjustment != null) {
            adjustment += oldTotalAdjustment;
        }
        symbolsToAdjustments.put(symbol, adjustment);
    }

    /**
     * A transfer opens the position when its amount has the same sign as the current balance. For
     * example, a balance of -50 with amount -50 gives 2500 > 0 and counts as opening, while amount
     * +30 gives -1500 and does not. A zero balance or zero amount never counts.
     */
    private static void addOpenTransferId(Set<Long> openTransfersIds, double balanceValue, BalanceAdjustment adjustment) {
        if (TosMath.compare(balanceValue * adjustment.getAmount(), 0.0) > 0) {
            openTransfersIds.add(adjustment.getTransferId());
        }
    }

    /**
     * Same sign test as addOpenTransferId, used as a predicate when filtering execution
     * adjustments.
     */
    private static boolean isOpenTrade(double balanceValue, BalanceAdjustment adjustment) {
        return TosMath.compare(balanceValue * adjustment.getAmount(), 0.0) > 0;
    }

    /**
     * An order id is taken only when the row data is a list whose first element is a
     * BalanceEntity, and a spread only when the first composite is an OrderData. Symbol groups are
     * offered in the acceptors' natural order, skipping non-symbol acceptors and the one already
     * holding this symbol.
     */
    private JMenuItem createOldActionMenu(final ActionContext actionContext) {
        if (actionContext.getSymbols().isEmpty())
            return null;
        final String symbol = actionContext.getSymbols().get(0);
        if (symbol == null || SymbolUtil.isForexSymbol(symbol))
            return null;

        final long order_id;
        if (actionContext.getData() instanceof List && ((List)actionContext.getData()).get(0) instanceof BalanceEntity)
            order_id = ((BalanceEntity)((List)actionContext.getData()).get(0)).getOrderID();
        else
            order_id = 0;

        Spread spread = null;
        if (!actionContext.getComposites().isEmpty() && actionContext.getComposites().get(0) instanceof OrderData)
            spread = ((Composite) actionContext.getComposites().get(0)).getSpread();

        JMenu menu = UIName.set(new JMenu(this.name), "MoveSymbolActionItem.3");

        final PositionGroupManager manager = PositionGroupManager.lookup(cd);

        List<CustomAcceptor> acceptors = new ArrayList<CustomAcceptor>(manager.getCustomAcceptors());
        PositionAcceptor acceptor_for_symbol = manager.getCustomAcceptor(symbol);
        // The order acceptor is looked up only for a nonzero order id; it decides below whether
        // creating an order group is still offered.
        PositionAcceptor acceptor_for_order = order_id != 0 ? manager.getCustomAcceptor(order_id) : null;

        Collections.sort(acceptors);
        for (final CustomAcceptor acceptor : acceptors) {
            if (acceptor == acceptor_for_symbol)
                continue;
            if (acceptor.getType() != CustomAcceptor.Type.SYMBOLS)
                continue;
            JMenuItem item = UIName.set(new JMenuItem(acceptor.getName()), "MoveSymbolActionItem.7");
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    manager.moveSymbolToCustomAcceptor(symbol, acceptor);
                }
            });
            menu.add(item);
        }

        // Only separates the existing symbol-group items from the creation items when there are
        // any.
        if (menu.getItemCount() != 0)
            menu.addSeparator();

        menu.add(getNewSymbolGroupItem(symbol, cd, manager));
        // The order-group item appears only for a nonzero order id that has no acceptor yet;
        // getNewOrderIdGroupItem would return null for zero.
        if (acceptor_for_order == null && order_id != 0)
            menu.add(getNewOrderIdGroupItem(symbol, order_id, cd, manager));

        // Moving back to the default group is offered only when the symbol is in a custom group,
        // and passing null as the acceptor performs that move.
        if (acceptor_for_symbol != null) {
            JMenuItem to_default = UIName.set(new JMenuItem(DEFAULT_GROUP), "MoveSymbolActionItem.8");
            to_default.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    manager.moveSymbolToCustomAcceptor(symbol, null);
                }
            });
            menu.add(to_default);
        }

        // A spread item is added only when the order has a spread with no spread acceptor yet, and
        // only if createSpreadMenuItem returns an item.
        if (spread != null && manager.getSpreadAcceptor(spread) == null) {
            JMenuItem item = SetupSpreadGroupsActionItem.createSpreadMenuItem(manager, spread, false);
            if (item != null)
                menu.add(item);
        }

        return menu;
    }

    /**
     * Returns null for a zero order id. The dialog accepts an empty name, since there is no
     * empty-text validator, but caps it at 50 characters. The symbol is moved into the new
     * ORDER_ID acceptor only after the manager accepts it; a rejected duplicate name shows an
     * error and makes applyText return false.
     */
    private JMenuItem getNewOrderIdGroupItem(final String symbol, final long order_id, final ContextDescriptor cd,
        final PositionGroupManager manager) {
        JMenuItem create_order_group = null;
        if (order_id != 0) {
            create_order_group = UIName.set(new JMenuItem(String.format(ORDER_GROUP_ID, order_id)), "MoveSymbolActionItem.6");
            create_order_group.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    TextDialog d = new TextDialog(cd, String.format(CREATE_NEW_GROUP_FOR_ORDER, order_id), "",
                            new TextDialog.TextDialogAction() {
                        @Override
                        public boolean applyText(String s, Component parent) {
                            CustomAcceptor acceptor = new CustomAcceptor(CustomAcceptor.Type.ORDER_ID, s);
                            acceptor.setOrderId(order_id);
                            if (!manager.addCustomAcceptor(acceptor)) {
                                Dialogs.showError(parent, GROUP_WITH_SAME_NAME_ALREADY_EXISTS);
                                return false;
                            }
                            manager.moveSymbolToCustomAcceptor(symbol, acceptor);
                            return true;
                        }
                    }, false);
                    d.addTextValidator(new TooLongTextValidator(TextDialog.NAME_IS_TOO_LONG, 50));
                    d.setMaxTextLength(50);
                    d.setNameHint(NAME_OF_NEW_GROUP_OPTIONAL);
                    d.setOkButtonText(Buttons.OKAY);
                    // The dialog bounds start at the origin with a quarter of the owner's size,
                    // e.g. an 800 by 600 owner gives 200 by 150.
                    d.show(popupOwner, new Rectangle(0, 0, popupOwner.getWidth() / 4, popupOwner.getHeight() / 4));
                }
            });
        }
        return create_order_group;
    }

    /**
     * The label shows the symbol with its default namespace dropped, resolved through instrument
     * lookup, while the move itself uses the full symbol.
     */
    private JMenuItem getNewSymbolGroupItem(final String symbol, final ContextDescriptor cd,
        final PositionGroupManager manager) {
        final String strippedSymbol = FutureUtil.dropDefaultNamespace(symbol, s -> InstrumentAgent.getInstrument(cd, s));
        JMenuItem create_new = UIName.set(new JMenuItem(String.format(
                SYMBOL_GROUP, strippedSymbol)), "MoveSymbolActionItem.4");
        create_new.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TextDialog d = new TextDialog(cd, CREATE_NEW_SYMBOL_GROUP, "",
                        new TextDialog.TextDialogAction() {
                    @Override
                    public boolean applyText(String s, Component parent) {
                        CustomAcceptor acceptor = new CustomAcceptor(CustomAcceptor.Type.SYMBOLS, s);
                        // A duplicate name is rejected by the manager; the error is shown and the
                        // symbol stays where it was.
                        if (!manager.addCustomAcceptor(acceptor)) {
                            Dialogs.showError(parent, GROUP_WITH_SAME_NAME_ALREADY_EXISTS);
                            return false;
                        }
                        manager.moveSymbolToCustomAcceptor(symbol, acceptor);
                        return true;
                    }
                }, false);
                // Unlike order groups, a symbol group needs a non-empty name, also capped at 50
                // characters.
                d.addTextValidator(new EmptyTextValidator(TextDialog.ENTER_NAME));
                d.addTextValidator(new TooLongTextValidator(TextDialog.NAME_IS_TOO_LONG, 50));
                d.setMaxTextLength(50);
                d.setNameHint(NAME_OF_NEW_GROUP);
                d.setOkButtonText(Buttons.OKAY);
                d.show(popupOwner, new Rectangle(0, 0, popupOwner.getWidth() / 4, popupOwner.getHeight() / 4));
            }
        });
        return create_new;
    }
}
