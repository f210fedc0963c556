/*
 * Writes one OrderFill into a record buffer as a new OrderFillRecord row keyed by its account key,
 * storing each enum as its ordinal so the reading side can map it back.
 */
package com.fenvetro.tos.data.orderfill;

import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.OrderFillRecord;

public class OrderFillRecordFiller {


    // ========== Instance Fields ==========

    private final OrderFillRecord RECORD = OrderFillRecord.getInstance();


    // ========== Public Methods ==========

    /**
     * Fill the passed data buffer with the record data.
     *
     * @param buffer buffer which will be filled
     * @param data order fill
     */
    public void fillBuffer(RecordBuffer buffer, OrderFill data) {
        RecordCursor cur = RECORD.add(buffer, data.getAccountKey());
        RECORD.setOrderId(cur, data.getOrderId());
        // The order type must be non-null; unlike the two enums below, it has no -1 fallback.
        RECORD.setOrderType(cur, data.getOrderType().ordinal());
        RECORD.setStopPrice(cur, data.getStopPrice());
        RECORD.setLimitPrice(cur, data.getLimitPrice());

        // -1 marks an absent price link base or offset mode, since an ordinal is never negative.
        if (data.getPriceLinkBase() != null)
            RECORD.setPriceLinkBase(cur, data.getPriceLinkBase().ordinal());
        else
            RECORD.setPriceLinkBase(cur, -1);

        if (data.getOffsetMode() != null)
            RECORD.setOffsetMode(cur, data.getOffsetMode().ordinal());
        else
            RECORD.setOffsetMode(cur, -1);

        RECORD.setStopPriceOffset(cur, data.getStopPriceOffset());
        RECORD.setWorkingQuantity(cur, data.getWorkingQuantity());
        RECORD.setFilledQuantity(cur, data.getFilledQuantity());
        RECORD.setLegs(cur, data.getLegs());
        RECORD.setTag(cur, data.getTag());
    }
}
