package com.fenvetro.tos.enums;

import com.fenvetro.tos.data.OrderData;

public class UiOrderHelper {

    /**
     * Only orders with exactly one leg are editable.
     */
    public static boolean isEditable(OrderData order) {

        //Special case: order has no legs
        if (order.getLegsCount() == 0 )
            return false;

        //Special case: order has more than 1 leg
        if (order.getLegsCount() > 1 ) {
            return false;
        }
        return true;
    }

}
