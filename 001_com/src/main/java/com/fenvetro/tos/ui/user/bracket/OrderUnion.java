/*
 * Holds connected order groups: either groups sharing one trigger order, or a single group with no
 * trigger. The flat member list and the latest order time are computed once at construction. The
 * trigger comes first in that flat list, followed by each group's orders in sequence.
 */
package com.fenvetro.tos.ui.user.bracket;

import com.fenvetro.tos.data.OrderData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A class describing connected order groups.
 */
public class OrderUnion<T extends OrderData> {

  private final T triggerOrder;
  private final List<List<T>> groups;
  private final List<T> all; // Cached all orders of the union.
  private final long latestTime;

  /**
   * Constructor without a trigger order.
   */
  public OrderUnion(List<T> group) {
    // Wraps the one group as the only entry of groups, with a null trigger.
    this(null, Collections.singletonList(group));
  }

  public OrderUnion(T triggerOrder, List<List<T>> groups) {
    this.triggerOrder = triggerOrder;
    // Only the outer list is copied; the inner group lists are the caller's own.
    this.groups = new ArrayList<>(groups);
    all = collectAll(triggerOrder, groups);
    latestTime = findLatestTime(all);
  }

  private List<T> collectAll(T triggerOrder, List<List<T>> groups) {
    List<T> result = new ArrayList<>();
    if (triggerOrder != null)
      result.add(triggerOrder);
    for (List<T> group : groups) {
      result.addAll(group);
    }
    return result;
  }

  private long findLatestTime(List<T> orders) {
    // With no orders the result is 0. For example, times 5, 9 and 7 give 9.
    return orders.stream().mapToLong(OrderData::getTime).max().orElse(0);
  }

  public long getLatestTime() {
    return latestTime;
  }

  public List<T> getAll() {
    return all;
  }

  public T getTriggerOrder() {
    return triggerOrder;
  }

  public List<List<T>> getGroups() {
    return groups;
  }
}
