package com.fenvetro.tos.orders.template;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderGroup;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/*
    Interface for a template orderGroup.
    Basically, template is a pattern for how orders for creation in an orderGroup should look like.
 */

public interface OrderGroupTemplateInterface<T extends OrderData> {

    /**
     * May return null. ComplexOrderGroupTemplate also returns OrderGroup.EMPTY when its orders
     * cannot be built.
     */
    @Nullable
    OrderGroup createOrderGroup(OrderTemplateContext context, List<? extends T> toAdd, boolean reverse);

    boolean isBasicTemplate();

    boolean isAvailableFor(Instrument instrument);

}
