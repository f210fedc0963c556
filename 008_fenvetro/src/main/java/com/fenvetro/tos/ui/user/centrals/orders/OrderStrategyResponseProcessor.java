/*
 * Strategy-specific version of the generic trading response listener. It maps the base class's
 * hooks onto OrderBookDiffCalculator strategy calls, and on newly reached NOT_SENT or REJECTED
 * states it fires failure events or plays the reject sound. It also tracks pending cancels.
 * addCancelingStrategies marks strategies as canceling in their own account's calculator and in
 * the calculator under id -1. processFailedCancelStrategies removes those marks when a cancel
 * request fails, and then decides whether to warn or fire a failure event.
 */
package com.fenvetro.tos.ui.user.centrals.orders;

import com.fenvetro.tos.api.OrderRejectedException;
import com.fenvetro.tos.data.DefaultSound;
import com.fenvetro.tos.data.OrderBookDiffCalculator;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderBookEntityInfo;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.enums.ErrorCategory;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageCenter;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageInfoLine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OrderStrategyResponseProcessor extends TradingRequestListener<OrderStrategy> {

    public OrderStrategyResponseProcessor(ContextDescriptor cd, OrderCentral orderCentral) {
        super(cd, orderCentral);
    }

    @Override
    public boolean processEntity(OrderBookEntity entity) {
        if (entity instanceof OrderStrategy) {
            OrderStrategy strategy = (OrderStrategy) entity;
            processEntityStateChange(strategy, findOldStrategyStatus(strategy));
            return true;
        }
        return false;
    }

    protected OrderStatus findOldStrategyStatus(OrderStrategy strategy) {
        OrderBookDiffCalculator calculator = findDiffCalculator(strategy.getAccountId());
        return calculator.findOldStrategyStatus(strategy);
    }

    @Override
    public void processEntityStateChange(OrderStrategy strategy, OrderStatus oldStatus) {
        OrderBookDiffCalculator.fixOrderStrategyCloseTime(strategy);
        // Each transition fires once: only when the status has just become NOT_SENT from a known,
        // different status; a null old status fires nothing.
        if (strategy.getStatus() == OrderStatus.NOT_SENT && oldStatus != OrderStatus.NOT_SENT && oldStatus != null) {
            processCancelEntity(strategy);
            fireEntitiesFailed(Collections.singletonList(strategy), false, false);
        }
        // The reject sound plays only on the transition into REJECTED from a known, different
        // status.
        if (strategy.getStatus() == OrderStatus.REJECTED && oldStatus != OrderStatus.REJECTED && oldStatus != null) {
            processCancelEntity(strategy);
            orderCentral.getSoundAgent().playSound(DefaultSound.REJECT);
        }
    }

    @Override
    protected final void addEntityMessage(OrderStrategy strategy) {
        MessageCenter.addMessage(cd, new MessageInfoLine(new OrderBookEntityInfo(strategy)));
    }

    @Override
    protected void processCancelEntity(OrderStrategy cancelEntity) {}

    /**
     * Strategies whose account has no calculator are skipped, including the -1 calculator update.
     * Listeners are notified even when no account changed.
     */
    public void addCancelingStrategies(Collection<OrderStrategy> orderStrategies) {
        Set<Integer> changedAccountIds = new HashSet<>();
        for (OrderStrategy strategy : orderStrategies) {
            OrderBookDiffCalculator calculator = findDiffCalculator(strategy.getAccountId());
            if (calculator == null) {
                continue;
            }
            calculator.addCancelingStrategy(strategy.getStrategyId());
            changedAccountIds.add(strategy.getAccountId());

            // Each marked strategy is also marked in the calculator registered under -1, and -1 is
            // then reported as a changed account id.
            OrderBookDiffCalculator totalCalculator = findDiffCalculator(-1L);
            if (totalCalculator != null) {
                totalCalculator.addCancelingStrategy(strategy.getStrategyId());
                changedAccountIds.add(-1);
            }
        }

        orderCentral.fireOrdersChanged(changedAccountIds);
    }

    public Set<Integer> processFailedCancelStrategies(Collection<OrderStrategy> failedEntities, Request request) {
        // Empty input returns an empty set without any warning or event.
        if (failedEntities.isEmpty()) {
            return Collections.emptySet();
        }
        // A rejected cancel rolls back its marks silently, with no warning and no failure event.
        boolean rejected = request.getError() instanceof OrderRejectedException;
        Set<Integer> changedAccountIds = new HashSet<>();
        List<OrderStrategy> entities = new ArrayList<>();
        for (OrderStrategy strategy : failedEntities) {
            OrderBookDiffCalculator calculator = findDiffCalculator(strategy.getAccountId());
            if (calculator == null) {
                continue;
            }

            boolean result = calculator.removeCancelingStrategy(strategy.getStrategyId());
            // Strategies that were not marked as canceling are neither reported as changed nor
            // passed to listeners.
            if (!result) {
                continue;
            }
            changedAccountIds.add(strategy.getAccountId());
            entities.add(strategy);

            OrderBookDiffCalculator totalCalculator = findDiffCalculator(-1L);
            if (totalCalculator != null) {
                totalCalculator.removeCancelingStrategy(strategy.getStrategyId());
                changedAccountIds.add(-1);
            }
        }
        if (!rejected) {
            // Security errors show a warning instead of firing the failure event; otherwise the
            // event fires, even if no strategy was found marked.
            if (request.getErrorCategory() == ErrorCategory.SECURITY) {
                showSecurityWarning(request);
            } else {
                fireCancelStrategiesFailed(entities);
            }
        }
        return changedAccountIds;
    }

    @Override
    protected OrderStatus addEntity(OrderStrategy entity, OrderBookDiffCalculator calculator) {
        return calculator.addStrategy(entity);
    }

    @Override
    protected OrderStrategy removeEntity(Long entityId, OrderBookDiffCalculator calculator) {
        return calculator.removeStrategy(entityId);
    }

    @Override
    protected boolean isEntityReportable(OrderStrategy strategy, long startOfDay) {
        return OrderBookDiffCalculator.isStrategyReportable(strategy, startOfDay);
    }

    @Override
    protected void fireEntitiesFailed(List<OrderStrategy> failedEntities, boolean forced,
        boolean createProjectedStrategy)
    {
        // Only the forced flag is passed on; strategy failures carry no projected-strategy flag.
        orderCentral.fireStrategiesFailed(failedEntities, forced);
    }

    protected void fireCancelStrategiesFailed(List<OrderStrategy> failedEntities) {
        orderCentral.fireCancelStrategiesFailed(failedEntities);
    }
}
