/*
 * Basic one-order group template, shared through the SIMPLE instance; subclasses reuse its
 * trail-stop correction. createOrderGroup fills each order's default stop type and link and its
 * trail offset, then wraps the orders in a group.
 */
package com.fenvetro.tos.orders.template;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderGroup;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.util.OrderEditingModel;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.util.List;

public class OrderGroupTemplate implements OrderGroupTemplateInterface<OrderData> {

    public static final OrderGroupTemplate SIMPLE = new OrderGroupTemplate();

    protected OrderGroupTemplate() {
    }

    @Override
    public boolean isAvailableFor(Instrument instrument) {
        return true;
    }

    public int getOrdersCount() {
        return 1;
    }

    @Override
    public OrderGroup createOrderGroup(OrderTemplateContext context, List<? extends OrderData> toAdd, boolean reverse) {
        for (OrderData order : toAdd) {
            order.fillDefaultStopTypeAndLink();
            correctTrailStopOrder(order);
        }

        OrderGroupMarker marker = context.isPairTrading() ? OrderGroupMarker.PAIR : OrderGroupMarker.INDEPENDENT;
        // A single order gets no marker; two or more get PAIR when pair trading, else INDEPENDENT.
        return new OrderGroup(toAdd.size() > 1 ? marker : null, toAdd);
    }

    protected static void correctTrailStopOrder(OrderData order) {
        // Runs only for trail stops whose offset is NaN or zero; the sign is corrected last
        // because it works on the offset just set.
        if (order.getType().isTrailStop() && (Double.isNaN(order.getStopPriceOffset()) || order.getStopPriceOffset() == 0.)) {
            order.setStopPriceOffset(OrderEditingModel.getDefaultTrailOffset(order));
            order.setStopPriceLink(PriceLink.MARK);
            OrderEditingModel.correctTrailStopPriceSign(order);
        }
    }

    @Override
    public boolean isBasicTemplate() {
        return true;
    }
}
