/*
 * Pairs one adjustment that stands for a group with the list of adjustments behind it; toComposite
 * wraps each adjustment in a composite whose only member is that adjustment itself.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.util.CollectionUtils;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class BalanceAdjustmentComposite {

  public static List<BalanceAdjustmentComposite> toComposite(List<BalanceAdjustment> adjustments){
    return adjustments.stream().map(BalanceAdjustmentComposite::new).collect(Collectors.toList());
  }

  private final BalanceAdjustment composite;
  private List<BalanceAdjustment> subadjustments;

  public BalanceAdjustmentComposite(BalanceAdjustment singleAdjustment){
    this(singleAdjustment, CollectionUtils.asConstList(singleAdjustment));
  }

  public BalanceAdjustmentComposite(BalanceAdjustment composite, List<BalanceAdjustment> subadjustments) {
    this.composite = composite;
    // A read-only view over the caller's list, so later changes to that list still show through.
    this.subadjustments = Collections.unmodifiableList(subadjustments);
  }

  public BalanceAdjustment getComposite() {
    return composite;
  }

  public List<BalanceAdjustment> getSubadjustments() {
    return subadjustments;
  }

  /**
   * Stores the list as given, without the read-only view the constructor applies.
   */
  public void setSubadjustments(List<BalanceAdjustment> subadjustments) {
    this.subadjustments = subadjustments;
  }
}
