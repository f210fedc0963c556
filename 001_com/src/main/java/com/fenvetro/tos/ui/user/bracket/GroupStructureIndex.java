package com.fenvetro.tos.ui.user.bracket;

import com.fenvetro.tos.data.OrderData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Index describing the structure of order groups based on triggers.
 */
public final class GroupStructureIndex<T extends OrderData> {
  private final List<OrderUnion<T>> unions = new ArrayList<>();
  private final Map<T, OrderUnion<T>> orderToUnion = new HashMap<>();
  private List<T> orders;
  private int orderGroupsNum;

  public GroupStructureIndex(List<T> orders) {
    setOrders(orders);
  }

  public void setOrders(List<? extends T> orders) {
    // The list is copied, so later changes to the caller's list have no effect until setOrders is
    // called again.
    this.orders = new ArrayList<>(orders);
    rebuild();
  }

  /**
   * Returns the union containing the given order, or null if there is none.
   */
  public OrderUnion<T> get(T order) {
    return orderToUnion.get(order);
  }

  public boolean contains(T order) {
    return get(order) != null;
  }

  /**
   * Returns a list of unions.
   */
  public List<OrderUnion<T>> getUnions() {
    return Collections.unmodifiableList(unions);
  }

  public boolean hasOrderGroups() {
    return orderGroupsNum > 0;
  }

  private void rebuild() {
    Map<Long, T> idToOrderMap = new HashMap<>();
    Map<Long, List<T>> orderGroups = new HashMap<>(); // [order group id, [orders in this group]].
    Map<Long, List<List<T>>> triggerHierarchy = new HashMap<>();

    for (T order : orders) {
      // If two orders share an id, the later one wins.
      idToOrderMap.put(order.getOrderId(), order);
      long orderGroupId = order.getOrderGroupId();
      // An order group id of zero means the order is in no group and gets no union.
      if (orderGroupId != 0)
        orderGroups.computeIfAbsent(orderGroupId, k -> new ArrayList<>()).add(order);
    }

    // Count all order groups before the triggered ones are moved out.
    orderGroupsNum = orderGroups.size();

    // Build trigger hierarchy.
    for (Iterator<List<T>> it = orderGroups.values().iterator(); it.hasNext(); ) {
      List<T> orderDatas = it.next();
      // Only the first order's trigger id is read, so all orders in a group are taken to share one
      // trigger.
      long triggerOrderId = orderDatas.get(0).getTriggerOrderId();
      // A group whose trigger order is not in the list stays a standalone union.
      if (triggerOrderId != 0 && idToOrderMap.containsKey(triggerOrderId)) {
        triggerHierarchy.computeIfAbsent(triggerOrderId, k -> new ArrayList<>()).add(orderDatas);
        // Removing through the iterator takes the group out of orderGroups, so it is not added
        // again as a standalone union below.
        it.remove();
      }
    }

    unions.clear();
    for (Map.Entry<Long, List<List<T>>> entry : triggerHierarchy.entrySet()) {
      unions.add(new OrderUnion<>(idToOrderMap.get(entry.getKey()), entry.getValue()));
    }

    for (List<T> group : orderGroups.values()) {
      unions.add(new OrderUnion<>(group));
    }

    orderToUnion.clear();
    for (OrderUnion<T> union : unions) {
      for (T order : union.getAll()) {
        orderToUnion.put(order, union);
      }
    }
  }
}
