package com.fenvetro.tos.ui.user.bracket;

import com.fenvetro.tos.data.OrderData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class GroupStructureSorter {

  private GroupStructureSorter() {}

  /**
   * Sorts a list of OrderDatas to display trigger groups as a time-sorted list.
   */
  public static <T extends OrderData> List<T> sort(List<T> sourceOrders) {
    // A descending map of time to orders; for a union
    // we are only taking the latest time among the components.
    SortedMap<Long, List<T>> ordersByTimeDesc = new TreeMap<>(Comparator.reverseOrder());

    GroupStructureIndex<T> index = new GroupStructureIndex<>(sourceOrders);

    // Each union is hosted in an arraylist and stored under the latest time of the union.
    for (OrderUnion<T> union : index.getUnions()) {
      List<T> unionOrders = new ArrayList<>();
      T triggerOrder = union.getTriggerOrder();
      if (triggerOrder != null)
        unionOrders.add(triggerOrder);
      for (List<T> group : union.getGroups()) {
        unionOrders.addAll(group);
      }

      // Unions with the same latest time share one bucket, in the order the index lists them.
      ordersByTimeDesc.merge(union.getLatestTime(), unionOrders, (l1, l2) -> {
        l1.addAll(l2);
        return l1;
      });
    }

    // Add all other orders.
    for (T order : sourceOrders) {
      // Orders outside any union are bucketed by their own time, after any union orders already in
      // that bucket.
      if (!index.contains(order))
        ordersByTimeDesc.computeIfAbsent(order.getTime(), k -> new ArrayList<>()).add(order);
    }

    // Newest buckets come first, and each bucket keeps its insertion order.
    return ordersByTimeDesc.values().stream()
        .flatMap(Collection::stream)
        .collect(Collectors.toList());
  }
}
