/*
 * Builds read-only order-book feed entries from one of four sources: an order, a strategy, an
 * execution, or a pair of orders linked as OCO. Each public constructor picks a category, either
 * through an evalOrderBookInfoType overload or as a fixed type. It builds the display text with an
 * eval*Message helper and then hands off to the private constructor, which copies the account code
 * and order id from the entity. Readers recover the kind of entry from executionId and underlying.
 * A nonzero execution id marks an execution entry. Otherwise a non-null underlying marks an order
 * entry, and a null one marks a strategy entry.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.ExecutionType;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.util.format.OrderFormatterFactory;

public class OrderBookEntityInfo {

    /**
     * Appended to sell-out order and execution messages. The leading newline puts the note on its
     * own line below the main text.
     */
    public static final String MSO_NOTIFICATION_MESSAGE_ENG
            = "\nThe execution was the result of a margin sell-out. Please contact our Trade Desk for more details.";
    /**
     * Takes two %d arguments: the id of the first order, then the id of the second.
     */
    public static final String ORDERS_LINKED_AS_OCO_NOTIFICATION_MESSAGE_ENG
            = "Order #%d and order #%d have been linked to form an OCO order.";
    private final OrderBookEntityType type;
    private final long time;
    private final String message;
    /**
     * Zero for every entry except one built from an execution, and the is*InfoMessage checks
     * depend on that.
     */
    private final long executionId;
    private final String accountCode;
    private final long orderId;
    /**
     * Null for strategy and OCO entries, and for execution entries whose order is null.
     */
    private final String underlying;

    /**
     * Same as the three-argument form with isSchwab set to false.
     */
    public OrderBookEntityInfo(OrderData order, boolean isSkipPositionEffect) {
        this(order, isSkipPositionEffect, false);
    }

    public OrderBookEntityInfo(OrderData order, boolean isSkipPositionEffect, boolean isSchwab) {
        this(order, evalOrderBookInfoType(order), evalOrderMessage(order, isSkipPositionEffect, isSchwab),
                order.getUnderlyingSymbol(), 0, order.getTime());
    }

    public OrderBookEntityInfo(OrderStrategy strategy) {
        // Strategies always get STRATEGY_NOT_FILLED and no underlying, so isStrategyInfoMessage is
        // true for them.
        this(strategy, OrderBookEntityType.STRATEGY_NOT_FILLED, evalStrategyMessage(strategy), null, 0, strategy.getTime());
    }

    public OrderBookEntityInfo(ExecutionData execution, OrderData order) {
        // order may be null here. execution may not, because its id and time are read without a
        // check.
        this(order, evalOrderBookInfoType(execution, order), evalExecutionMessage(execution, order),
             order == null ? null : order.getUnderlyingSymbol(), execution.getExecutionId(), execution.getTime());
    }

    public OrderBookEntityInfo(OrderData ocoOrder, OrderData newOcoOrder) {
        // Account code and order id come from the first order, but the timestamp comes from the
        // second.
        this(ocoOrder, OrderBookEntityType.ORDERS_LINKED_AS_OCO, evalOrdersLinkedAsOcoMessage(ocoOrder, newOcoOrder), null, 0,
                newOcoOrder.getTime());
    }

    private OrderBookEntityInfo(TradingEntity entity,
                                OrderBookEntityType type,
                                String message,
                                String underlying,
                                long executionId,
                                long time) {
        this.type = type;
        this.time = time;
        this.message = message;
        this.executionId = executionId;
        // entity is null only through the execution constructor with no order. In that case the
        // account code stays null and the order id stays 0.
        this.accountCode = entity == null ? null : entity.getAccountCode();
        this.orderId = entity == null ? 0 : entity.getOrderId();
        this.underlying = underlying;
    }

    public boolean isOrderInfoMessage() {
        return executionId == 0 && underlying != null;
    }

    public boolean isStrategyInfoMessage() {
        return executionId == 0 && underlying == null;
    }

    public boolean isExecutionInfoMessage() {
        return executionId != 0;
    }

    public OrderBookEntityType getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public String getMessage() {
        return message;
    }

    public long getOrderId() {
        return orderId;
    }

    public long getExecutionId() {
        return executionId;
    }

    public String getUnderlying() {
        return underlying;
    }

    /**
     * A rejected or canceled status is checked first. Next, an order with strategy id 0 is classed
     * as buy or sell by the sign of its quantity. Any other order becomes STRATEGY_NOT_FILLED. For
     * example, status FILLED with strategy 0 and quantity -100 gives ORDER_FILLED_SELL.
     */
    private static OrderBookEntityType evalOrderBookInfoType(OrderData order) {
        if (order.getStatus() == OrderStatus.REJECTED || order.getStatus() == OrderStatus.CANCELED)
            return OrderBookEntityType.ORDER_NOT_FILLED;

        if (order.getStrategyId() == 0)
            return decideByQuantity(order.getQuantity());

        return OrderBookEntityType.STRATEGY_NOT_FILLED;
    }

    private static OrderBookEntityType evalOrderBookInfoType(ExecutionData execution, OrderData order) {
        if (order == null) {
            return OrderBookEntityType.ANNOUNCEMENT;
        }

        if (order.getStrategyId() != 0) {
            // An exercise spread on a strategy order is reported as not filled, whatever the
            // quantity.
            return execution.getSpread().isExercise() ?
                    OrderBookEntityType.STRATEGY_NOT_FILLED :
                    decideByQuantityForStrategy(execution.getQuantity());
        } else {
            // A FILL is classed by sign before the order status is read. So a fill on an order
            // whose status is now CANCELED still reads as a buy or sell.
            if (execution.getType() == ExecutionType.FILL)
                return decideByQuantity(execution.getQuantity());
            OrderStatus status = order.getStatus();
            if (status == OrderStatus.REJECTED || status == OrderStatus.CANCELED)
                return OrderBookEntityType.ORDER_NOT_FILLED;
            return decideByQuantity(execution.getQuantity());
        }
    }

    /**
     * Only a strictly positive quantity counts as a buy. Zero and negative quantities both give
     * SELL.
     */
    private static OrderBookEntityType decideByQuantityForStrategy(double quantity) {
        return (quantity > 0) ?
                OrderBookEntityType.STRATEGY_FILLED_BUY :
                OrderBookEntityType.STRATEGY_FILLED_SELL;
    }

    /**
     * Same sign rule as for strategies: 0 gives ORDER_FILLED_SELL.
     */
    private static OrderBookEntityType decideByQuantity(double quantity) {
        return (quantity > 0) ?
                OrderBookEntityType.ORDER_FILLED_BUY :
                OrderBookEntityType.ORDER_FILLED_SELL;
    }

    private static String evalOrderMessage(OrderData order, boolean isSkipPositionEffect, boolean isSchwab) {
        // Null comments add nothing. Otherwise they get a ": " prefix, giving "status: comments
        // description".
        String comments = order.getGUIComments() == null ? "" : ": " + order.getGUIComments();
        // For a rejected order when isSchwab is set, the comment is replaced. The fractional test
        // runs first, so a fund order with quantity 2.5 (floor 2.0) gets the fractional text, not
        // the fund text.
        if (isSchwab && order.getStatus() == OrderStatus.REJECTED &&
                order.getQuantity() != Math.floor(order.getQuantity())) {
            comments = ": " + OrderDataUtil.NO_SCHWAB_FRACTIONAL_ORDERS;
        } else if (isSchwab && order.getStatus() == OrderStatus.REJECTED && order.getInstrument() != null &&
                order.getInstrument().getType() == InstrumentType.FUND) {
            comments = ": " + OrderDataUtil.NO_SCHWAB_MUTUAL_FUND_ORDERS;
        }
        String messageBody = order.getLocalizedGUIStatus() + comments + " " +
                order.getLocalizedGUIDescription(false, isSkipPositionEffect);
        // Only FILLED orders get the sell-out note.
        if (order.getStatus() == OrderStatus.FILLED && order.isSellout()) {
            messageBody += MSO_NOTIFICATION_MESSAGE_ENG;
        }
        return messageBody;
    }

    private static String evalOrdersLinkedAsOcoMessage(OrderData ocoOrder1, OrderData ocoOrder2) {
        // Both ids come from each order's formatter, in argument order.
        return String.format(ORDERS_LINKED_AS_OCO_NOTIFICATION_MESSAGE_ENG,
                             OrderFormatterFactory.getFormatter(ocoOrder1).getOrderId(), OrderFormatterFactory.getFormatter(ocoOrder2).getOrderId());
    }

    private static String evalStrategyMessage(OrderStrategy strategy) {
        String comments = strategy.getGUIComments() == null ? "" : ": " + strategy.getGUIComments();
        return strategy.getLocalizedGUIStatus() + comments + " " + strategy.getLocalizedGUIDescription(true);
    }

    private static String evalExecutionMessage(ExecutionData execution, OrderData order) {
        String messageBody = execution.getLocalizedGUIDescription(false, true);
        // Unlike the order message, this note does not depend on the order's status.
        if (order != null && order.isSellout()) {
            messageBody += MSO_NOTIFICATION_MESSAGE_ENG;
        }
        return messageBody;
    }
}
