/*
 * Describes one validation warning: a warning code, optionally tied to an order and carrying
 * free-text comments. Instances come only from the static create methods. The code-only variant
 * reuses one cached instance per code, while the others build a new object on each call. Equality
 * and the precomputed hash use only the order and the code, so comments never distinguish two
 * warnings.
 */
package com.fenvetro.tos.math.validation;

import com.fenvetro.tos.data.OrderData;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class OrderWarning implements Serializable {

  private static final long serialVersionUID = 7196730382131566153L;

  /**
   * Cache for create(WarningCode) holding one order-less, comment-less instance per code, filled
   * on first request for that code.
   */
  private static final Map<WarningCode, OrderWarning> MAP = new EnumMap<>(WarningCode.class);

  private final OrderData order;
  private final WarningCode warningCode;
  private final String comments;
  private final int hashCode;

  public static OrderWarning create(WarningCode warningCode) {
    OrderWarning obj = MAP.get(warningCode);
    if (obj == null) {
      MAP.put(warningCode, obj = new OrderWarning(null, warningCode, null));
    }
    return obj;
  }

  public static OrderWarning create(WarningCode warningCode, String comments) {
    return new OrderWarning(null, warningCode, comments);
  }

  public static OrderWarning create(OrderData order, WarningCode warningCode) {
    return new OrderWarning(order, warningCode, null);
  }

  public static OrderWarning create(OrderData order, WarningCode warningCode, String comments) {
    return new OrderWarning(order, warningCode, comments);
  }

  private OrderWarning(@Nullable OrderData order, WarningCode warningCode, @Nullable String description) {
    this.warningCode = warningCode;
    this.order = order;
    // Null, empty or whitespace-only text is stored as null; e.g. "  " becomes null, while " x "
    // is kept unchanged with its spaces.
    this.comments = description == null || description.trim().length() <= 0 ? null :  description;
    // Computed once in the constructor; the fields it reads are final.
    this.hashCode = hashCode(this);
  }

  public OrderData getOrder() {
    return order;
  }

  public WarningCode getWarningCode() {
    return warningCode;
  }

  public String getComments() {
    return comments;
  }

  @Override
  public String toString() {
    return warningCode.toString();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof OrderWarning)) {
      return false;
    }
    OrderWarning that = (OrderWarning) obj;
    if ((order == null) ^ (that.order == null)) {
      return false; // only one of orders is null
    }
    if (order != null && order.getOrderId() != that.order.getOrderId()) {
      return false; // both orders are not null and don't have the same orderIds
    }
    if (warningCode != that.warningCode) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    return hashCode;
  }

  private static int hashCode(OrderWarning warning) {
    // Combines the order's hash (0 when there is no order) with the code's hash using the usual
    // multiplier of 31.
    int result = warning.order != null ? warning.order.hashCode() : 0;
    result = 31 * result + warning.warningCode.hashCode();
    return result;
  }
}
