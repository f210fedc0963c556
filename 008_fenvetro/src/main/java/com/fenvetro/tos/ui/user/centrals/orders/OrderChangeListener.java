/*
 * Callback that receives the ids of the accounts whose orders changed.
 */
package com.fenvetro.tos.ui.user.centrals.orders;

import java.util.Collection;

public interface OrderChangeListener {
    void ordersChanged(Collection<Integer> accountIds);
}
