/*
 * An entity list for the allocation table that hands entity replacement to the
 * OrderAllocationAgent instead of swapping entries itself.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.nodetable.ArrayEntityList;

public class OrderAllocationEntityList extends ArrayEntityList<OrderAllocationEntity> {
    private final OrderAllocationAgent orderAllocationAgent;

    OrderAllocationEntityList(OrderAllocationAgent orderAllocationAgent) {
        this.orderAllocationAgent = orderAllocationAgent;
    }

    @Override
    public void replaceEntity(OrderAllocationEntity previousEntity, OrderAllocationEntity newEntity) {
        // The previous entity is ignored and super is not called. The list's contents therefore
        // change only if the agent changes them.
        orderAllocationAgent.replaceEntity(newEntity);
    }
}
