package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.allocation.OrderAllocationGroup;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.columns.ExecutionDataNode;
import com.fenvetro.util.IntHashSet;
import com.fenvetro.util.IntSet;

import java.util.Collection;

/**
 * Provider for orders and executions that belong to an allocation group.
 * <p>
 * Calls {@link #update()} once on creation and again on every hard reset of an account
 * of the master or slave orders.
 */
public abstract class AllocationOrdersProvider {
    protected final ContextDescriptor cd;
    protected final OrderAllocationGroup allocationGroup;
    protected final Listener listener;

    protected AllocationOrdersProvider(ContextDescriptor cd, OrderAllocationGroup allocationGroup, Listener listener) {
        this.cd = cd;
        this.allocationGroup = allocationGroup;
        this.listener = listener;
        // Subscribes before the first update. update() runs from this constructor, before subclass
        // field initializers, so it must not depend on them.
        subscribeToChanges();
        update();
    }

    private void subscribeToChanges() {
        // Master and slave accounts go into one set, so an account shared by several orders is
        // counted once.
        IntSet accountIds = new IntHashSet();
        accountIds.add(allocationGroup.getMasterOrder().getAccountId());
        allocationGroup.getSlaveOrders().forEach(order -> accountIds.add(order.getAccountId()));
        new SingleAccountAgent(cd, account -> accountIds.contains(account.getAccountId())).setListener(
            (hardReset, account, affectedSymbols) -> {
                // Only hard resets of the group's accounts trigger an update. Incremental changes
                // are ignored here.
                if (hardReset && accountIds.contains(account.getAccountId())) {
                    update();
                }
            }
        );
    }

    protected abstract void update();

    public interface Listener {
        /**
         * Called when the provided orders or executions change.
         *
         * @param orders             orders of the allocation group
         * @param executions         executions of the allocation group
         * @param otherOrders        other orders of the same accounts
         * @param otherExecutions    other executions of the same accounts
         */
        void changed(
            Collection<OrderData> orders,
            Collection<ExecutionDataNode> executions,
            Collection<OrderData> otherOrders,
            Collection<ExecutionDataNode> otherExecutions
        );
    }
}
