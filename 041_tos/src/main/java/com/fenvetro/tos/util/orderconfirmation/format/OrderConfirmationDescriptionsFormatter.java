/*
 * Adds the order-description rows of the confirmation table: an optional day-trade warning, then
 * for each order a description row and, when present, rows for its conditions and cancel
 * conditions. When there are several orders, it numbers new OrderData objects built from the input
 * orders as 1..n and remaps trigger links to those numbers. It then fills in prices that are
 * linked to a base order's price by walking up the trigger chain, before formatting. Rows are
 * appended to the given row model in the order the orders appear.
 */
package com.fenvetro.tos.util.orderconfirmation.format;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.util.DataFormatters;
import com.fenvetro.tos.util.orderconfirmation.OrderConfirmationUtil;
import com.fenvetro.tos.util.orderconfirmation.context.OrderConfirmationInput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderConfirmationDescriptionsFormatter {
    @NotNull
    private final DataFormatters dataFormatters;
    @Nullable
    private final UserPassport userPassport;

    public OrderConfirmationDescriptionsFormatter(@NotNull DataFormatters dataFormatters,
                                                  @Nullable UserPassport userPassport) {
        this.dataFormatters = dataFormatters;
        this.userPassport = userPassport;
    }

    public void buildDescriptions(OrderConfirmationInput input, OrderConfirmationRowModel rowModel) {
        // when there are several orders, each copy gets a sequential temporary id (1, 2, ...)
        // and trigger links are remapped to these ids, so the descriptions are numbered
        // in a human-readable way even if the original ids coincide.
        List<OrderData> orders = new ArrayList<>(input.getTotalOrders());
        
        // A single order keeps its own id, so it is labelled with that id when the id is positive,
        // or with no prefix at all.
        if (orders.size() > 1) {
            final Map<Long, Integer> fakeToTemp = new HashMap<>();
            
            // assign fake ids
            final int n = orders.size();
            for (int i = 0; i < n; i++) {
                // The new objects, not the input's own orders, receive the temporary ids, and each
                // replaces its source in the local list.
                final OrderData newOrder = new OrderData(orders.get(i));
                
                // The map is keyed by the old id, so if two orders share an id, the later index
                // wins; for example, ids 7 and 7 both map to 2.
                fakeToTemp.put(newOrder.getOrderId(), i + 1);
                newOrder.setOrderId(i + 1);
                
                orders.set(i, newOrder);
            }
            
            // adjust older ids in triggers, if needed
            for (int i = 0, n1 = orders.size(); i < n1; i++) {
                final OrderData order = orders.get(i);
                
                // Zero means the order has no trigger; a trigger id that is not among these orders
                // is left unchanged.
                if (order.getTriggerOrderId() != 0) {
                    final Integer tempId = fakeToTemp.get(order.getTriggerOrderId());
                    
                    if (tempId != null) {
                        setFakeTriggerOrderId(order, tempId);
                    }
                }
            }
        }

        // Both lines share the label cell: the second row uses an empty label, so it reads as a
        // continuation of the Important Note.
        if (!input.isSinglePMAccount() && input.isNeedDayTradeCheck()) {
            rowModel.addRow(OrderConfirmationMessages.IMPORTANT_NOTE, OrderConfirmationMessages.IMPORTANT_NOTE_VALUE_1, -1);
            rowModel.addRow("", OrderConfirmationMessages.IMPORTANT_NOTE_VALUE_2, -1);
        }

        Collection<OrderData> ordersForBuildingDescription = getOrdersForBuildingDescription(orders);
        for (OrderData order : ordersForBuildingDescription) {
            // For example, an order numbered 2 gets the prefix "#2 ", which is put in front of
            // each of its row labels.
            String idPrefix = order.getOrderId() > 0 ? ("#" + order.getOrderId() + " ") : "";

            // Gives -1, 0 or 1 from the sign of the quantity, and this value is passed as the
            // description row's third argument; condition rows always pass 0.
            int direction = Double.compare(order.getQuantity(), 0);
            StringBuilder description = dataFormatters.appendOrderDescriptionWithoutConditions(new StringBuilder(), order,
                    OrderConfirmationUtil.isSkipPositionEffect(userPassport), false, true);
            rowModel.addRow(idPrefix + OrderConfirmationMessages.ORDER_DESCRIPTION_NAME, description.toString(), direction);
            if (order.getConditionCount() > 0) {
                rowModel.addRow(idPrefix + OrderConfirmationMessages.ORDER_CONDITION_NAME, dataFormatters.appendOrderConditions(new StringBuilder(), order).toString(), 0);
            }
            if (!order.getCancelConditions().isEmpty()) {
                rowModel.addRow(idPrefix + OrderConfirmationMessages.ORDER_CANCEL_CONDITION_NAME,
                        dataFormatters.appendCancelConditions(new StringBuilder(), order.getCancelConditions()).toString(), 0);
            }
        }
    }

    /**
     * NG OMS orders store the temporary id as the external trigger id; other orders overwrite
     * their trigger id.
     */
    private static void setFakeTriggerOrderId(OrderData order, Integer tempId) {
        if (order.isNgOms()) {
            order.setExternalTriggerOrderId(tempId);
        } else {
            order.setTriggerOrderId(tempId);
        }
    }

    /**
     * Calculates final prices and stop prices for conditional orders with "baseOrderPrice" price link
     * @param baseOrders orders list from input
     * @return list of order copies with calculated price/stopPrice
     */
    private static Collection<OrderData> getOrdersForBuildingDescription(Collection<OrderData> baseOrders) {
        // ordersById indexes the orders by their current id, after any renumbering, so trigger
        // lookups use the same ids the descriptions show.
        List<OrderData> result = new ArrayList<>();
        Map<Long, OrderData> ordersById = new HashMap<>();
        for (OrderData baseOrder : baseOrders) {
            ordersById.put(baseOrder.getOrderId(), baseOrder);
        }
        for (OrderData baseOrder : baseOrders) {
            // The order is kept as is when it has no trigger, when its trigger is not in the set,
            // when neither of its prices is linked to the base order, or when the base price can't
            // be resolved.
            if (baseOrder.getTriggerOrderId() == 0) {
                result.add(baseOrder);
                continue;
            }
            OrderData triggerOrder = ordersById.get(baseOrder.getTriggerOrderId());
            if (triggerOrder == null) {
                result.add(baseOrder);
                continue;
            }
            if (baseOrder.getPriceLink() != PriceLink.BASE_ORDER_PRICE &&
                    baseOrder.getStopPriceLink() != PriceLink.BASE_ORDER_PRICE) {
                result.add(baseOrder);
                continue;
            }
            double triggerOrderPrice = getTriggerOrderPrice(triggerOrder, ordersById);
            // NaN signals that the chain did not end in a manual price, so the stored price is
            // shown unchanged.
            if (Double.isNaN(triggerOrderPrice)) {
                result.add(baseOrder);
                continue;
            }
            // Only the copy receives the computed prices, so the orders in ordersById keep their
            // stored values.
            OrderData copyOrder = new OrderData(baseOrder);
            if (copyOrder.getPriceLink() == PriceLink.BASE_ORDER_PRICE) {
                // For example, a trigger limit at a manual price of 100 and an offset of -2 give
                // 98.
                copyOrder.setPrice(triggerOrderPrice + copyOrder.getPriceOffset());
            }
            if (copyOrder.getStopPriceLink() == PriceLink.BASE_ORDER_PRICE) {
                copyOrder.setStopPrice(triggerOrderPrice + copyOrder.getStopPriceOffset());
            }
            result.add(copyOrder);
        }
        return result;
    }

    /**
     * Resolves the price an order sees from its trigger by following BASE_ORDER_PRICE links until
     * a manual price is found, adding each link's offset on the way back. For example, a manual
     * stop at 100, then a linked order with offset +1, gives 101 for the next order down. Returns
     * NaN for any other link type or a missing parent.
     */
    private static double getTriggerOrderPrice(OrderData triggerOrder, Map<Long, OrderData> ordersById) {
        // For STOP orders the stop price and its link and offset are used; for every other type,
        // the limit price and its link and offset are used.
        PriceLink priceLinkToCheck = triggerOrder.getType() == OrderType.STOP ? triggerOrder.getStopPriceLink() : triggerOrder.getPriceLink();
        double triggerOrderPrice = triggerOrder.getType() == OrderType.STOP ? triggerOrder.getStopPrice() : triggerOrder.getPrice();
        double triggerOrderPriceOffset = triggerOrder.getType() == OrderType.STOP ? triggerOrder.getStopPriceOffset() : triggerOrder.getPriceOffset();
        if (priceLinkToCheck == PriceLink.MAN) {
            return triggerOrderPrice;
        } else if (priceLinkToCheck == PriceLink.BASE_ORDER_PRICE && ordersById.containsKey(triggerOrder.getTriggerOrderId())) {
            return getTriggerOrderPrice(ordersById.get(triggerOrder.getTriggerOrderId()), ordersById) + triggerOrderPriceOffset;
        } else {
            return Double.NaN;
        }
    }

}
