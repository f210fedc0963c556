/*
 * Sorts order rows alphabetically by account code, ignoring case, so "abc" equals "ABC".
 */
package com.fenvetro.tos.ui.user.columns.order;

import com.fenvetro.tos.data.OrderData;

import java.util.Comparator;

public class AccComparator implements Comparator<OrderData> {
    @Override
    public int compare(OrderData o1, OrderData o2) {
        return o1.getAccountCode().compareToIgnoreCase(o2.getAccountCode());
    }
}
