/*
 * Read-only view of a margined entity: its order, strategy name, quantity, margin, BP effect and
 * indexed legs, plus the multicurrency contract it extends.
 */
package com.fenvetro.tos.math;

import com.fenvetro.margining.MarginableOrder;
import com.fenvetro.tos.multicurrency.MulticurrencyEntity;

public interface AbstractMarginEntity extends MulticurrencyEntity {
  MarginableOrder getOrder();

  String getStrategyName();

  double getQuantity();

  double getMargin();

  double getBPEffect();

  int getLegsCount();

  MarginGroupingLeg getLeg(int legIndex);
}
