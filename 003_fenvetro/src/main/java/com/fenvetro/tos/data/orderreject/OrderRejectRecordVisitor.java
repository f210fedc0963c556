/*
 * Turns each incoming order-reject record into an OrderReject and adds it to a queue supplied by
 * the caller, where a reader such as getNextReject can take it. The account key comes from the
 * record's regional symbol, and the order id comes from its reject-id field.
 */
package com.fenvetro.tos.data.orderreject;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.DataRecordHelper;
import com.fenvetro.tos.qdext.records.OrderRejectRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;

import java.util.Queue;

public class OrderRejectRecordVisitor extends RecordVisitor {
  private final Queue<OrderReject> orderRejects;

  public OrderRejectRecordVisitor(Queue<OrderReject> orderRejects) {
    this.orderRejects = orderRejects;
  }

  @Override
  public void visitOrderRejectRecord(OrderRejectRecord rec, RecordCursor cur) {
    OrderReject.Builder builder = new OrderReject.Builder();
    orderRejects.add(builder
    .setAccountKey(DataRecordHelper.getRegionalSymbol(rec, cur))
    .setOrderId(rec.getOrderRejectId(cur)).build());
    // After queueing, the record is still handed to the base visitor.
    super.visitOrderRejectRecord(rec, cur);
  }
}
