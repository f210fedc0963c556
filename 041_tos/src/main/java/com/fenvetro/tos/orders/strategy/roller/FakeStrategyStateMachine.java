/*
 * Drives rolling strategies through a scripted sequence of statuses read per account from the
 * rolling configuration, instead of deciding from market data. processWaitTrg and processWorking
 * both run executeScript, which walks comma-separated steps, adds each step's seconds onto the
 * strategy's time, and picks the first step whose cumulative deadline is still after the context's
 * action time. That step schedules the next activation and sets the strategy's status and comment
 * through updateStatus, and it may run an Action that places a single-leg order for the rolled
 * instrument. Each status change and placed order is recorded as an activity on the shared
 * ReactivationResult.
 */
package com.fenvetro.tos.orders.strategy.roller;

import com.fenvetro.enumerable.EnumerableNotFoundException;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.tags.OrderTag;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.orders.reactivator.ReactivationContext;
import com.fenvetro.tos.orders.reactivator.ReactivationResult;
import com.fenvetro.tos.util.GenericTestHelper;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class FakeStrategyStateMachine implements IStrategyStateMachine {
    private static final Logging LOG = Logging.getLogging(FakeStrategyStateMachine.class);

    /**
     * Shared with Action constants through stateMachine.result; it collects activities and the
     * next activation time across calls.
     */
    private final ReactivationResult result;
    private final RollingConfiguration rollingConfiguration;
    private final ReactivationContext context;

    public FakeStrategyStateMachine(ReactivationResult result,
                                    RollingConfiguration rollingConfiguration,
                                    ReactivationContext context)
    {
        this.result = result;
        this.rollingConfiguration = rollingConfiguration;
        this.context = context;
    }

    /**
     * Sets a fixed account key. Orders built through the Action path have it replaced by the
     * strategy's key in initOrderParams.
     */
    public static OrderData createOrder(Spread spread,
                                        OrderType orderType,
                                        double price,
                                        List<OrderLeg> legs,
                                        long orderId)
    {
        OrderData order = new OrderData(spread, orderType, legs);
        order.setOrderId(orderId);
        order.setAccountKey(AccountKey.createById(100));
        order.setPrice(price);
        return order;
    }

    public static OrderLeg createOrderLeg(Instrument instrument, double quantity, boolean autoPositionEffect) {
        OrderLeg orderLeg = new OrderLeg(instrument, quantity);
        orderLeg.setAutoPositionEffect(autoPositionEffect);
        return orderLeg;
    }

    @Override
    public void updateStatus(CCRollingStrategy strategy, OrderStatus status, @Nullable String comment) {
        strategy.setStatus(status);
        strategy.setComments(comment);
        result.addActivity(context.changeStrategyStatus(strategy.getStrategyId(), status, comment));
    }

    // script steps are "seconds:status:comment[:action[:params]]", separated by commas
    private ProcessResult executeScript(CCRollingStrategy strategy) {
        String script = rollingConfiguration.getActivationScript(strategy.getAccountId());
        if (script == null || script.isEmpty()) {
            updateStatus(strategy, OrderStatus.REJECTED, "activation script is null or empty");
            return null;
        }
        // With limit 10, at most ten elements result, and any further steps stay inside the tenth
        // element, joined by commas.
        String[] steps = script.split(",", 10);
        // Deadlines accumulate from the strategy time. With script "5:A:x,10:B:y" and time T, the
        // step deadlines are T+5000 and T+15000, so an action time of T+7000 selects the second
        // step.
        long delay = strategy.getTime();
        for (String step: steps) {
            // Blank entries, such as those left by a trailing comma, are skipped.
            if (step.trim().isEmpty()) continue;
            // With limit 5, the params field may itself contain colons.
            String[] stepParams = step.split(":", 5);
            if (stepParams.length < 3) {
                updateStatus(strategy, OrderStatus.REJECTED, "illegal script step:" + step);
                return null;
            }
            try {
                // The seconds are widened to long before multiplying, which avoids int overflow.
                // Negative seconds parse, but a non-positive cumulative deadline is thrown into
                // the same handler as an unparsable number.
                delay += Integer.parseInt(stepParams[0]) * 1000L;
                if (delay <= 0) throw new NumberFormatException();
            } catch (NumberFormatException e) {
                updateStatus(strategy, OrderStatus.REJECTED, "illegal script step time duration:" + stepParams[0]);
                return null;
            }
            // Steps whose deadline is at or before the action time are passed over. The next
            // activation is set before the status is parsed, so it is recorded even when the step
            // is then rejected.
            if (context.getActionTime() < delay) {
                result.setNextActivationTime(strategy.getAccountId(), delay);
                OrderStatus newStatus;
                try {
                    newStatus = OrderStatus.find(stepParams[1]);
                } catch (EnumerableNotFoundException e) {
                    updateStatus(strategy, OrderStatus.REJECTED, "illegal script step status:" + stepParams[1]);
                    return null;
                }
                String comment = stepParams[2];
                // Repeated activations before the same deadline land on the same step. When the
                // status and comment already match, nothing is re-applied, so the step's action
                // runs only once. For this comparison, an empty script comment is treated as null.
                if (strategy.getStatus() == newStatus && TosMath.equals(comment.isEmpty() ? null : comment, strategy.getComments())) {
                    return null;
                }
                Action action;
                try {
                    // A missing or empty action field means no action. Otherwise the name must
                    // match an Action constant exactly, or the strategy is rejected.
                    action = stepParams.length > 3 && !stepParams[3].isEmpty() ? Action.valueOf(stepParams[3]) : null;
                } catch (IllegalArgumentException e) {
                    updateStatus(strategy, OrderStatus.REJECTED, "illegal script step action:" + stepParams[3]);
                    return null;
                }
                return new ProcessResult(newStatus, comment, action, stepParams.length > 4 ? stepParams[4] : "");
            }
        }
        // Reached when every step deadline has passed, or the script has no non-blank step.
        updateStatus(strategy, OrderStatus.CANCELED, "too late");
        return null;
    }

    @Override
    public void processWaitTrg(CCRollingStrategy strategy) {
        // Waiting for a trigger is handled the same way as working.
        processWorking(strategy);
    }

    @Override
    public void processWorking(CCRollingStrategy strategy) {
        ProcessResult result = executeScript(strategy);
        LOG.info("processWorking result=" + result);
        if (result == null) return;
        // The status is applied before the action runs, so the action sees the strategy in its new
        // state.
        updateStatus(strategy, result.getStatus(), result.getComment());
        if (result.getAction() != null) {
            result.getAction().execute(context, this, strategy, result.getActionParams());
        }
    }

    /**
     * One parsed script step: the target status, comment, optional action and its raw parameter
     * text.
     */
    private static class ProcessResult {
        private final OrderStatus status;
        private final String comment;
        private final Action action;
        private final String actionParams;

        private ProcessResult(OrderStatus status, String comment, Action action, String actionParams) {
            this.status = status;
            this.comment = comment;
            this.action = action;
            this.actionParams = actionParams;
        }

        public OrderStatus getStatus() {
            return status;
        }

        public String getComment() {
            return comment;
        }

        public Action getAction() {
            return action;
        }

        public String getActionParams() {
            return actionParams;
        }

        @Override
        public String toString() {
            return "ProcessResult{" +
                    "status=" + status +
                    ", comment='" + comment + '\'' +
                    ", action=" + action +
                    ", actionParams='" + actionParams + '\'' +
                    '}';
        }
    }

    private static OrderData createSingleLegOrder(Spread spread, OrderType orderType, double price,
                                           OrderLeg orderLeg)
    {
        // The leg is wrapped in Collections.singletonList, which is immutable.
        return createOrder(spread, orderType, price, Collections.singletonList(orderLeg),
                GenericTestHelper.getNextLong());
    }

    enum Action {
        PLACE_MARKET_ORDER {
            @Override
            public void execute(ReactivationContext context, FakeStrategyStateMachine stateMachine, CCRollingStrategy strategy, String actionParams) {
                // Market order with NaN price for the strategy's full quantity, with automatic
                // position effect off.
                OrderData newOrder = createSingleLegOrder(Spread.SINGLE, OrderType.MARKET, Double.NaN,
                        createOrderLeg(strategy.getRolledInstrument(), strategy.getQuantity(), false));
                // Replaces the fixed account key and stamps the routing, TTL, exchange, tag and
                // status fields.
                newOrder = initOrderParams(newOrder, strategy);
                stateMachine.result.addActivity(context.placeNewOrders(newOrder));
            }
        },
        PLACE_LIMIT_ORDER {
            @Override
            public void execute(ReactivationContext context, FakeStrategyStateMachine stateMachine, CCRollingStrategy strategy, String actionParams) {
                // The limit price is the rolled instrument's price plus one; a price of 2.50 gives
                // 3.50.
                OrderData newOrder = createSingleLegOrder(Spread.SINGLE, OrderType.LIMIT,
                        strategy.getRolledInstrument().getPrice() + 1.0,
                        createOrderLeg(strategy.getRolledInstrument(), strategy.getQuantity(), false));
                newOrder = initOrderParams(newOrder, strategy);
                stateMachine.result.addActivity(context.placeNewOrders(newOrder));
            }
        },
        REPLACE_STRATEGY {
            @Override
            public void execute(ReactivationContext context, FakeStrategyStateMachine stateMachine,
                                CCRollingStrategy strategy, String actionParams)
            {
                //todo: implement
            }
        },
        CANCEL_ORDER {
            @Override
            public void execute(ReactivationContext context, FakeStrategyStateMachine stateMachine,
                                CCRollingStrategy strategy, String actionParams)
            {
                //todo: implement
            }
        };

        /**
         * Mutates the given order and returns that same object.
         */
        protected OrderData initOrderParams(OrderData order, CCRollingStrategy strategy) {
            order.setAccountKey(strategy.getAccountKey());
            order.setRouting(Routing.DEFAULT);
            order.setStrategyId(strategy.getStrategyId());
            order.setStatus(OrderStatus.SUBMITTING);
            order.setTTL(OrderTTL.DAY);
            order.setExchange(Exchange.BEST);
            order.setTag(OrderTag.ROLLER.getTagString());
            return order;
        }

        public void execute(ReactivationContext context, FakeStrategyStateMachine stateMachine,
                            CCRollingStrategy strategy, String actionParams)
        {
        }
    }
}
