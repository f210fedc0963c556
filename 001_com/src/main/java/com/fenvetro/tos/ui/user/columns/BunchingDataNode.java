/*
 * Extends bunching data, copied from another instance, with the order it belongs to, and derives a
 * position effect from that order's single leg.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.data.BunchingData;
import com.fenvetro.tos.data.OrderEssence;
import com.fenvetro.tos.enums.PositionEffect;

public class BunchingDataNode extends BunchingData {

  private OrderEssence order;

  public BunchingDataNode(OrderEssence order, BunchingData bunching) {
    super(bunching);
    this.order = order;
  }
 
  public PositionEffect getPositionEffect() {
    // No order gives UNDEFINED. A single leg gives that leg's effect, and any other leg count
    // gives null.
    if (order != null) {
      return order.getLegsCount() == 1 ? order.getLeg(0).getPositionEffect() : null;
    }
    return PositionEffect.UNDEFINED;
  }
  
  public OrderEssence getOrder() {
    return order;
  }

  public long getStrategyId() {
    // Requires a non-null order.
    return order.getStrategyId();
  }

}
