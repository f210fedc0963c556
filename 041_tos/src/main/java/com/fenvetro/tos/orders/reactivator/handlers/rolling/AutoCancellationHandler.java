/*
 * Puts covered-call rolling strategies that can no longer be rolled into REJECTED or
 * PENDING_CANCEL. process walks every strategy in the context and skips four kinds: non-rolling
 * ones, final ones, pending cancel or replace ones, and ones already acted on. It then looks up
 * the account position for the parent symbol of the rolled instrument. A strategy with no position
 * is rejected at once. The rest are collected as questionable, with their positions grouped by
 * account, and each position goes through a projected-account eligibility resolver fed by
 * StrategyActivationContext. Every questionable strategy the resolver does not return is set to
 * PENDING_CANCEL, and all status changes go into one ReactivationResult.
 */
package com.fenvetro.tos.orders.reactivator.handlers.rolling;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.orders.reactivator.ReactivationContext;
import com.fenvetro.tos.orders.reactivator.ReactivationHandler;
import com.fenvetro.tos.orders.reactivator.ReactivationResult;
import com.fenvetro.tos.orders.strategy.roller.CCREligiblePositionResolver;
import com.fenvetro.tos.orders.strategy.roller.Comment;
import com.fenvetro.tos.orders.strategy.roller.StrategiesProvider;
import com.fenvetro.tos.orders.strategy.roller.StrategyIndex;
import com.fenvetro.util.IntHashMap;
import com.fenvetro.util.IntMap;
import com.fenvetro.util.LongHashSet;
import com.fenvetro.util.LongSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AutoCancellationHandler implements ReactivationHandler {

    private static final Logging log = Logging.getLogging(AutoCancellationHandler.class);

    @Override
    public ReactivationResult process(ReactivationContext context) {
        ReactivationResult result = new ReactivationResult();

        // The resolver gets its working strategies and orders through StrategyActivationContext,
        // which reads the updated data of the context's locked accounts.
        CCREligiblePositionResolver eligibilityResolver = CCREligiblePositionResolver.createProjectedAccountResolver(
            new StrategyActivationContext(context)
        );
        StrategyIndex strategyIndex = context.getStrategyIndex();

        // Uses a Set per account, so a Position added again by another strategy is kept once if it
        // is equal, and the resolver then runs once for it.
        IntMap<Set<Position>> positionsByAccount = new IntHashMap<>();
        // Holds strategies that have a position but are not yet proven eligible. Whatever is left
        // after removing eligible ids gets cancelled.
        LongSet questionableIds = new LongHashSet();

        for (long strategyId : context.getAllStrategyIds()) {
            OrderStrategy strategy = context.getUpdatedStrategy(strategyId);
            if (!(strategy instanceof CCRollingStrategy)) {
                continue;
            }
            int strategyAccountId = strategy.getAccountId();
            // Strategies already final or with a pending cancel or replace are left alone, so no
            // second status change is issued for them.
            if (strategy.getStatus().isFinal() || strategy.getStatus() == OrderStatus.PENDING_CANCEL || strategy.getStatus() == OrderStatus.PENDING_REPLACE) {
                continue;
            }
            // Assumes the strategy's account is in the index, because the result is used without a
            // null check.
            Account account = strategyIndex.getAccount(strategyAccountId);

            // не ngoms аккаунт: пропускаем стратегию, если по ней уже есть исполненный ордер.
            // ngoms аккаунт: пропускаем стратегию, если у неё уже есть внешний ордер
            if (!account.isNgOmsAccount()) {
                // One FILLED order among the strategy's updated orders is enough to leave the
                // strategy untouched.
                boolean orderFilled = false;

                for (OrderData order : strategyIndex.getUpdatedOrders(strategy)) {
                    if (order.getStatus() == OrderStatus.FILLED) {
                        orderFilled = true;
                        break;
                    }
                }

                if (orderFilled) {
                    continue;
                }
            } else if (strategy.getExternalOrderId() != 0) {
                continue;
            }

            // The entry is created before the position lookup. An account whose remaining
            // strategies all lack positions therefore gets an empty set, and the second pass does
            // nothing for it.
            Set<Position> positions = positionsByAccount.get(strategyAccountId);
            if (positions == null) {
                positions = new HashSet<>();
                positionsByAccount.put(strategyAccountId, positions);
            }

            Position position = findPosition(strategy, account);

            // With no position on the root symbol there is nothing to roll. The strategy is
            // rejected directly and never enters questionableIds, so it cannot also be cancelled.
            if (position == null) {
                rejectStrategy(result, strategy.getStrategyId(), context);
            } else {
                questionableIds.add(strategy.getStrategyId());
                positions.add(position);
            }
        }

        LongHashSet eligibleStrategyIds = new LongHashSet();

        // The second pass unions the ids the resolver returns for each (account, position) pair at
        // the context's action time. Those ids may include strategies that were never
        // questionable.
        for (Integer accountId : positionsByAccount.keySet()) {
            Set<Position> positions = positionsByAccount.get(accountId);

            for (Position position : positions) {
                Account account = strategyIndex.getAccount(accountId);
                List<CCRollingStrategy> strategies = eligibilityResolver.filterEligibleStrategiesForRolling(account, position,
                    context.getActionTime());

                for (CCRollingStrategy rollingStrategy : strategies) {
                    eligibleStrategyIds.add(rollingStrategy.getStrategyId());
                }
            }
        }

        // Set difference. For example, questionable {11, 12, 13} with eligible {12, 20} leaves
        // {11, 13}, and both are cancelled. The 20 has no effect because it was not present.
        questionableIds.removeAll(eligibleStrategyIds);

        for (Long strategyId : questionableIds) {
            cancelIneligible(result, strategyId, context);
        }

        if (!questionableIds.isEmpty()) {
            log.info("CCRStrategies will be cancelled: " + questionableIds);
        }

        return result;
    }

    /**
     * Final REJECTED status with the INELIGIBLE comment. The resulting activity is added to the
     * caller's result, and subclasses may override this.
     */
    protected void rejectStrategy(ReactivationResult result, long strategyId, ReactivationContext context) {
        result.addActivity(context.changeStrategyStatus(strategyId, OrderStatus.REJECTED, Comment.INELIGIBLE.getString()));
    }

    /**
     * Uses PENDING_CANCEL rather than a final status, with the same INELIGIBLE comment as
     * rejection.
     */
    private static void cancelIneligible(ReactivationResult result, long strategyId, ReactivationContext context) {
        result.addActivity(context.changeStrategyStatus(strategyId, OrderStatus.PENDING_CANCEL, Comment.INELIGIBLE.getString()));
    }

    /**
     * The cast holds because process calls this only after its instanceof CCRollingStrategy check.
     * The position is keyed by the symbol of the rolled instrument's parent.
     */
    private static Position findPosition(OrderStrategy strategy, Account account) {
        CCRollingStrategy rollingStrategy = (CCRollingStrategy) strategy;
        Instrument rootInstrument = rollingStrategy.getRolledInstrument().getParentInstrument();

        return account.getPosition(rootInstrument.getSymbol());
    }

    /**
     * Adapter that gives the eligibility resolver the working strategies and orders of the locked
     * accounts, filtered to one account.
     */
    static class StrategyActivationContext implements StrategiesProvider {
        private final ReactivationContext context;

        StrategyActivationContext(ReactivationContext context) {
            this.context = context;
        }

        @Override
        public List<OrderStrategy> getWorkingStrategies(Account account) {
            // Each call scans every strategy id of the locked accounts and keeps those that are
            // working and belong to the given account.
            long[] allStrategyIds = context.getLockedAccounts().getAllStrategyIds();
            List<OrderStrategy> orderStrategies = new ArrayList<>(allStrategyIds.length);

            for (int i = 0; i < allStrategyIds.length; i++) {
                long strategyId = allStrategyIds[i];
                OrderStrategy updatedStrategy = context.getLockedAccounts().getUpdatedStrategy(strategyId);

                if (OrderBook.isWorking(updatedStrategy) && updatedStrategy.getAccountId() == account.getAccountId()) {
                    orderStrategies.add(updatedStrategy);
                }
            }

            return orderStrategies;
        }

        @Override
        public Collection<OrderData> getWorkingOrders(Account account, Instrument underlying) {
            long[] allOrderIds = context.getLockedAccounts().getAllOrderIds();
            List<OrderData> orders = new ArrayList<>(allOrderIds.length);

            for (int i = 0; i < allOrderIds.length; i++) {
                long orderId = allOrderIds[i];
                OrderData updatedOrder = context.getLockedAccounts().getUpdatedOrder(orderId);

                // Drops cancel orders, non-working orders, and orders that already have an active
                // or successful cancel, so they do not count toward the projected state.
                if (!updatedOrder.isCancel() && OrderBook.isWorking(updatedOrder)
                    && !context.getOrderIndex().hasActiveOrSuccesfulCancel(updatedOrder)) {
                    Instrument orderUnderlying = updatedOrder.getUnderlyingInstrument();

                    // Orders without an underlying are skipped. The rest must match the requested
                    // underlying by instrument id and belong to the account.
                    if (orderUnderlying != null && underlying.getInstrumentId() == orderUnderlying.getInstrumentId()
                        && updatedOrder.getAccountId() == account.getAccountId()) {
                        orders.add(updatedOrder);
                    }
                }
            }

            return orders;
        }
    }
}
