package com.fenvetro.tos.ui.user.oeditor.ordermodificator;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.orders.modificator.OrderModificationContext;
import com.fenvetro.tos.orders.modificator.OrderModificationTask;
import com.fenvetro.tos.orders.modificator.TaskResultStatus;

import java.util.Collection;

/**
 * Removes {@link OrderLeg#getPositionEffect() PositionEffect} from legs of non-replace orders. {@code perform()} always
 * returns {@link TaskResultStatus#COMPLETED}.
 * <p>
 * Allowed in case there's no permission to change position effect for this context
 * ({@link OrderModificationContext#isEditPositionEffectAllowed() context.isEditPositionEffectAllowed() == false})
 */

public class PositionEffectClearTask implements OrderModificationTask {
    /**
     * Position effect is set to UNDEFINED in place on every leg of non-replace orders; replace
     * orders keep theirs. The collection size never changes, and an empty collection is fine.
     */
    @Override
    public TaskResultStatus perform(Collection<OrderData> orders, OrderModificationContext context) {
        orders.stream()
            .filter(o -> !o.isReplace())
            .flatMap(o -> o.getLegs().stream())
            .forEach(leg -> leg.setPositionEffect(PositionEffect.UNDEFINED));
        return TaskResultStatus.COMPLETED;
    }

    /**
     * Runs only when the user may not edit position effect, the same condition OrderLinkingTask
     * checks.
     */
    @Override
    public boolean isAllowed(OrderModificationContext context) {
        return !context.isEditPositionEffectAllowed();
    }
}
