package com.fenvetro.tos.data.orderreject;

import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.OrderRejectRecord;

/** This class provides method to fill the qd-buffer */
public class OrderRejectRecordFiller {
  private final OrderRejectRecord RECORD = OrderRejectRecord.getInstance();

  /**
   * Writes {@code OrderReject} to {@code RecordBuffer}
   */
  public void fillBuffer(RecordBuffer buffer, OrderReject data) {
    // Adds a record keyed by the account and writes the reject id through the returned cursor.
    RecordCursor cursor = RECORD.add(buffer, data.getAccountKey());
    RECORD.setOrderRejectId(cursor, data.getOrderRejectId());
  }
}
