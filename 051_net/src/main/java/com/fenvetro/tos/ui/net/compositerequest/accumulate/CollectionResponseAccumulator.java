/*
 * Joins the tos and ng-oms result collections into one, reusing an input as it is when the other
 * is null or empty.
 */
package com.fenvetro.tos.ui.net.compositerequest.accumulate;

import java.util.ArrayList;
import java.util.Collection;

public class CollectionResponseAccumulator {

  private CollectionResponseAccumulator() {
    // not called
  }

  public static <T> Collection<T> accumulate(Collection<T> tos, Collection<T> ngoms) {
    // When both inputs are null or empty, ngoms is returned as given, so the result can itself be
    // null.
    if (tos == null || tos.isEmpty()) return ngoms;
    if (ngoms == null || ngoms.isEmpty()) return tos;
    Collection<T> result = new ArrayList<>();
    result.addAll(tos);
    result.addAll(ngoms);
    return result;
  }
}
