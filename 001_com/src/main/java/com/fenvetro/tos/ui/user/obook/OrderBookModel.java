/*
 * Builds the rows of an order book table for the account named by the current account property.
 * showActivity rebuilds the rows in full when that account, the symbol property or the show mode
 * changes, when the account's orders change, or on a hard reset of that account. A rebuild
 * combines local order strategies (only when showStrategy is set), local orders and the account's
 * order book entities. Each one passes through addIfMatch, which drops hidden or technical
 * entries, wraps executions with their orders and appends any virtual part. isValidCategory
 * filters by the current OrderBookMode, and the collected rows replace the table contents before
 * listeners are notified.
 */
package com.fenvetro.tos.ui.user.obook;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.data.VirtualOrder;
import com.fenvetro.tos.enums.LinkedQuantityState;
import com.fenvetro.tos.enums.OrderBookCategory;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderChangeListener;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;
import com.fenvetro.tos.ui.user.columns.ExecutionDataNode;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.slide.orderentry.DetachedOrderEntryLayout;
import com.fenvetro.tos.util.OrderEditingModelHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class OrderBookModel extends TosNodeTableModel<OrderBookEntity> implements
    PropertyListener,
    AccountListener,
    OrderChangeListener
{
    /**
     * addIfMatch hides inactive conditional cancels only when this is the USERGUI module.
     */
    private static final UIModule CURRENT_MODULE = CurrentModuleUtils.getCurrentModule();

    private final ContextDescriptor cd;

    /**
     * Mode filter applied by isValidCategory; setShowMode rebuilds the rows at once.
     */
    private OrderBookMode showMode = OrderBookMode.ALL_ORDERS;
    /**
     * When false, strategies are neither collected from local data nor shown from the order book.
     */
    private final boolean showStrategy;
    /**
     * Underlying symbol of the instrument, which is {@link SymbolProperty#KEY contained in cd}.
     * Used for CURRENT_SYMBOL mode.
     */
    private String selectedUnderlying;

    public OrderBookModel(ContextDescriptor cd, TosColumnList column_list, boolean showStrategy) {
        super(cd, new ArrayEntityList(), column_list);
        this.cd = cd;
        this.showStrategy = showStrategy;
        // The account agent reports only accounts that the current account property refers to.
        // This model is its listener and also the order agent's update listener.
        SingleAccountAgent accountAgent = new SingleAccountAgent(
            cd, it -> CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(it.getAccountKey()));
        OrderAgent orderAgent = new OrderAgent(cd);
        accountAgent.setListener(this);
        orderAgent.setUpdateListener(this);
        // addAndFireListener calls propertyFired immediately, so the rows and selectedUnderlying
        // are filled during construction. cd and showStrategy are assigned first because that call
        // already reads them.
        cd.addAndFireListener(CurrentAccountProperty.KEY, this);
        cd.addAndFireListener(SymbolProperty.KEY, this);
    }

    public OrderBookMode getShowMode() {
        return showMode;
    }

    public void setShowMode(OrderBookMode showMode) {
        this.showMode = showMode;
        showActivity();
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == CurrentAccountProperty.KEY) {
            showActivity();
        } else if (key == SymbolProperty.KEY) {
            // An unknown symbol yields null, which makes CURRENT_SYMBOL mode let every entity
            // through.
            Instrument instrument = InstrumentAgent.getInstrument(cd, SymbolProperty.KEY.getValue(cd));
            selectedUnderlying = instrument == null ? null : instrument.getUnderlyingSymbol();
            showActivity();
        }
    }

    @Override
    public void accountChanged(boolean hard_reset, Account account, Set<String> affected_symbols) {
        // Only a hard reset of the account that the current property refers to triggers a rebuild;
        // soft updates are ignored here.
        if (hard_reset && CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey()))
            showActivity();
    }

    @Override
    public void ordersChanged(Collection<Integer> accounts) {
        // Accounts are matched by id; changes for other accounts leave the rows as they are.
        if (accounts.contains(CurrentAccountProperty.KEY.getAccountId(cd)))
            showActivity();
    }

    // initiates soft reload of table data based on last hard loaded data
    private void showActivity() {
        // With no current account, the existing rows are left untouched rather than cleared.
        Account account = AccountAgent.getCurrentAccount(cd);
        if (account == null)
            return;
        OrderBook book = account.getOrderBook();

        // use hard loaded data - order book
        List<OrderBookEntity> entities = book.getValidEntities();

        List<OrderBookEntity> to_show = new ArrayList<>();

        // Local maps are keyed by order id. They supply rows and are also used to skip book
        // entities that duplicate them.
        Map<Long, OrderData> localOrders = OrderAgent.getAllOrders(cd, account.getAccountId());
        Map<Long, OrderStrategy> localStrategies = Collections.emptyMap();
        if (showStrategy) {
            localStrategies = OrderAgent.getAllOrderStrategies(cd, account.getAccountId());
            for (OrderStrategy order_strategy : localStrategies.values())
                addIfMatch(to_show, order_strategy, account, localOrders, book);
        }

        for (OrderData order_data : localOrders.values())
            addIfMatch(to_show, order_data, account, localOrders, book);

        // A WORKING book entity with id 42 is skipped when a local order or strategy 42 exists,
        // but a FILLED entity with id 42 is still added.
        for (OrderBookEntity entity : entities) {
            // local orders and strategies take priority over order book entities, except fills
            if (entity.getOrderBookCategory() != OrderBookCategory.FILLED &&
                (localOrders.containsKey(entity.getOrderId()) || localStrategies.containsKey(entity.getOrderId())))
                continue;
            addIfMatch(to_show, entity, account, localOrders, book);
        }

        // The list is replaced in one step, and a single data-changed event covers the whole
        // table.
        entityList.clear();
        entityList.addAll(to_show);

        fireTableDataChanged();
    }

    /**
     * A cancel counts as technical only when the order it refers to is in localOrders with
     * BASE_ACTIVATED linked-quantity state; a cancel whose target is not local is kept.
     */
    private static boolean isLinkedQtyCancelOrder(OrderData order, Map<Long, OrderData> localOrders) {
        if (order.isCancel()) {
            OrderData canceledOrder = localOrders.get(order.getRefOrderId());
            if (canceledOrder != null && canceledOrder.getLinkedQtyState() == LinkedQuantityState.BASE_ACTIVATED)
                return true;
        }
        return false;
    }

    private void initOrderPositionBalance(OrderData order) {
        // A position balance is set only on non-final orders linked to a position percentage that
        // need activated linked quantity. It is computed from the account found by the order's own
        // account key and stored on the order object.
        if (order.getQuantityLink() == QuantityLink.POSITION_PERCENT && !order.isFinal() && order.isNeedActivatedLinkedQty()) {
            Account account = AccountAgent.getAccount(cd, order.getAccountKey());
            order.setPositionBalance(OrderEditingModelHelper.getPositionBalance(order, account));
        }
    }

    // soft data loading
    private void addIfMatch(List<OrderBookEntity> to_show, OrderBookEntity entity, Account account,
                            Map<Long, OrderData> localOrders, OrderBook book) {
        // Checks run in order: invalid category, hidden strategies, then type-specific checks. An
        // entity rejected by them adds neither itself nor its virtual part.
        OrderBookCategory category = entity.getOrderBookCategory();
        if (category == OrderBookCategory.INVALID)
            return;
        if (entity instanceof OrderStrategy && !showStrategy)
            return;
        // Raw executions are wrapped with their parent order from the order book, and entries
        // already wrapped pass through. An execution whose order is absent is dropped.
        if (entity instanceof ExecutionData && !(entity instanceof ExecutionDataNode)) {
            OrderData order = account.getOrderBook().getOrder(entity.getOrderId());
            if (order == null) // skip executions without orders
                return;
            entity = new ExecutionDataNode((ExecutionData) entity, order);
        } else if (entity instanceof OrderData) {
            OrderData order = (OrderData) entity;

            initOrderPositionBalance(order);

            if (isLinkedQtyCancelOrder(order, localOrders))
                return; // hide technical cancel order

            // Only in the USERGUI module are conditional cancels hidden once they are no longer
            // active, unless they ended in CANCEL_SUCCESS.
            if (CURRENT_MODULE == UIModule.USERGUI && order.isCancelWithConditions() && !order.getStatus().isActive()
                && order.getStatus() != OrderStatus.CANCEL_SUCCESS)
                return; // hide inactive conditional cancels in the order book table
        }
        if (isValidCategory(entity)) { // add main order
            to_show.add(entity);
        }

        // The virtual part is checked against the mode on its own, so it can appear even when the
        // mode filtered out the main order.
        if (entity instanceof OrderData) { // virtual part, if exists
            VirtualOrder virtualOrder = book.getVirtualOrder(entity.getOrderId());
            if (virtualOrder != null && isValidCategory(virtualOrder)) {
                to_show.add(virtualOrder);
            }
        }
    }

    /**
     * Checks whether this {@code OrderBookEntity} can be displayed in the current mode.
     *
     * @return Checking result.
     */
    private boolean isValidCategory(OrderBookEntity entity) {
        OrderBookCategory category = entity.getOrderBookCategory();
        // Evaluated for every entity, though only the CURRENT_SYMBOL branch uses it.
        boolean isDetachedOrderEditor = DetachedOrderEntryLayout.isDetachedFrame(cd);

        switch (showMode) {
        case ALL_ORDERS: {
            return true;
        }
        case FILLS_ONLY: {
            return category == OrderBookCategory.FILLED;
        }
        case WORKING_ONLY: {
            return category == OrderBookCategory.WORKING;
        }
        case WORKING_AND_FILLS: {
            return category == OrderBookCategory.WORKING || category == OrderBookCategory.FILLED;
        }
        case CURRENT_SYMBOL: {
            // CURRENT_SYMBOL outside a detached frame throws instead of filtering, so that mode
            // may only be set where the model backs a detached order entry.
            if (!isDetachedOrderEditor)
                throw new IllegalArgumentException("Order Editor is not detached, but was selected " + showMode);

            // With selected underlying XYZ, entities whose symbol is XYZ pass, and those with
            // another symbol or none are hidden. With no selected underlying, every entity passes.
            return selectedUnderlying == null || Objects.equals(getEntitySymbol(entity), selectedUnderlying);
        }
        default:
            throw new IllegalArgumentException("Invalid OrderBookMode " + showMode);
        }
    }

    /**
     * Returns the symbol associated with the entity.
     * @param entity an entity
     * @return symbol or null if there are no symbol associated with this entity
     */
    private static String getEntitySymbol(OrderBookEntity entity) {
        // An execution takes the underlying of its first leg and yields null when it has no legs.
        // Entity types other than the three checked give null.
        String symbol = null;
        if (entity instanceof OrderData) {
            OrderData orderData = (OrderData)entity;
            symbol = orderData.getUnderlyingSymbol();
        } else if (entity instanceof ExecutionData) {
            ExecutionData executionData = (ExecutionData)entity;
            symbol = executionData.getLegsCount() == 0 ? null : executionData.getLeg(0).getInstrument().getUnderlyingSymbol();
        } else if (entity instanceof CCRollingStrategy) {
            CCRollingStrategy strategy = (CCRollingStrategy)entity;
            symbol = strategy.getRolledInstrument().getUnderlyingSymbol();
        }
        return symbol;
    }


    private static boolean isCancelOrder(OrderBookEntity entity) {
        return entity instanceof OrderData && ((OrderData) entity).isCancel();
    }

    @Override
    public Object getValueAt(int row, int column) {
        EntityColumn<OrderBookEntity> entityColumn = getEntityColumn(column);
        // Cancel orders show an empty arrow column; every other cell comes from the column as
        // usual.
        if (entityColumn instanceof ArrowColumn && isCancelOrder(getEntity(row))) {
            return null;
        }
        return super.getValueAt(row, column);
    }
}
