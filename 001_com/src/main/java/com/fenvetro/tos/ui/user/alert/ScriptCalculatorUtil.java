/*
 * Reports whether an order's script calculator subscription was dropped; fixed-price orders, and
 * contexts without a ScriptCalculatorCentral, never count.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

public class ScriptCalculatorUtil {

    public static boolean isLimitExceeded(ContextDescriptor cd, OrderDataNode order) {
        ScriptCalculatorCentral central = ScriptCalculatorCentral.lookup(cd);
        if (central == null) {
            return false;
        }
        return !order.isPriceFixed() && central.isSubscriptionDropped(order.getScriptCalculatorKey());
    }

}
