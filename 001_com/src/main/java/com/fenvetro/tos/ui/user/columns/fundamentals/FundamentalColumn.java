/*
 * Declares one method that returns a data subscription for a given symbol.
 */
package com.fenvetro.tos.ui.user.columns.fundamentals;

import com.fenvetro.tos.qd.QDSubscription;

public interface FundamentalColumn {
    QDSubscription getSubscription(String symbol);
}
