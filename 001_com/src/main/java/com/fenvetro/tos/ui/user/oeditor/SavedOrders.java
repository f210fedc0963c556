package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.data.OrderData;

import java.util.Collection;

/**
 * Order editor that also exposes its saved orders grouped as OrderGroupEntity instances.
 */
public interface SavedOrders extends OrderEditor {

    /**
     * This method gets saved order groups
     * @param checked flag
     * @return groups
     */
    Collection<OrderGroupEntity> getOrderGroups(boolean checked);

    /**
     * This method gets OrderGroupEntity for specified order
     * @param order Specified OrderData
     * @return OrderGroupEntity for order
     */
    OrderGroupEntity getGroupByOrder(OrderData order);
}
