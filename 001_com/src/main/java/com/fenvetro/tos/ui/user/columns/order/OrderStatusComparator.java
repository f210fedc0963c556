/*
 * Sorts book entities by the natural order of their GUI status objects, fetching both with the
 * argument true.
 */
package com.fenvetro.tos.ui.user.columns.order;

import com.fenvetro.tos.data.OrderBookEntity;

import java.util.Comparator;

/**
 * Compare orders by status.
 */
public class OrderStatusComparator<T extends OrderBookEntity> implements Comparator<T> {

    @Override
    public int compare(T o1, T o2) {
        return o1.getGUIStatusObject(true).compareTo(o2.getGUIStatusObject(true));
    }

}
