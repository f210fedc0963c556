/*
 * Rebuilds an OrderFill from each visited order-fill record and appends it to a caller-supplied
 * queue, reading order type, offset mode and price link base back from their ordinals through
 * getByOrdinal. The account key comes from the record's regional symbol. Legs must arrive as a
 * collection whose every element is an OrderFillLeg.
 */
package com.fenvetro.tos.data.orderfill;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.DataRecordHelper;
import com.fenvetro.tos.qdext.records.OrderFillRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Queue;
import java.util.stream.Collectors;

/**
 * {@code OrderFillRecordVisitor} converts {@code OrderFillRecord} instances into {@code OrderFill} instances.
 */
public class OrderFillRecordVisitor extends RecordVisitor {

    /**
     * Supplied by the caller; this visitor only appends to it.
     */
    private final Queue<OrderFill> orderFillData;

    public OrderFillRecordVisitor(Queue<OrderFill> orderFillData) {
        this.orderFillData = orderFillData;
    }

    @Override
    public void visitOrderFillRecord(OrderFillRecord rec, RecordCursor cur) {
        OrderFill.Builder builder = new OrderFill.Builder();
        orderFillData.add(builder
                .setAccountKey(DataRecordHelper.getRegionalSymbol(rec, cur))
                .setOrderId(rec.getOrderId(cur))
                .setOrderType(OrderType.getByOrdinal(rec.getOrderType(cur)))
                .setStopPrice(rec.getStopPrice(cur))
                .setLimitPrice(rec.getLimitPrice(cur))
                .setOffsetMode(OffsetMode.getByOrdinal(rec.getOffsetMode(cur)))
                .setPriceLinkBase(PriceLinkBase.getByOrdinal(rec.getPriceLinkBase(cur)))
                .setStopPriceOffset(rec.getStopPriceOffset(cur))
                .setWorkingQuantity(rec.getWorkingQuantity(cur))
                .setFilledQuantity(rec.getFilledQuantity(cur))
                .setLegs(getLegs(rec, cur))
                .setTag(rec.getTag(cur))
                .build()
        );
        // The inherited handler runs after the fill is queued, so whatever RecordVisitor does for
        // this record still happens.
        super.visitOrderFillRecord(rec, cur);
    }

    private static List<OrderFillLeg> getLegs(OrderFillRecord rec, RecordCursor cur) {
        Object object = rec.getLegs(cur);
        if (object instanceof Collection<?>) {
            // The copy lets the filtered count be compared with the original size; any element
            // that is not a leg, null included, makes the sizes differ.
            List<Object> items = new ArrayList<>((Collection<?>) object);
            List<OrderFillLeg> legs = items.stream()
                    .filter(obj -> obj instanceof OrderFillLeg)
                    .map(obj -> (OrderFillLeg) obj)
                    .collect(Collectors.toList());
            if (legs.size() == items.size()) {
                return legs;
            }
        }
        // Reached when the field is not a Collection, null included, or holds any non-leg element;
        // an empty collection passes and yields an empty list.
        throw new IllegalArgumentException("OrderFillRecord::getLeg did not return collection of OrderFilLData.Legs");
    }
}
