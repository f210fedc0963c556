/*
 * Read-only snapshot of an order's live state: its id, version and incarnation, close time,
 * routing and exchange, status and reason, filled and working quantities, the price, stop price
 * and condition price, and flags for linked quantity and pending validation.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.LinkedQuantityState;
import com.fenvetro.tos.enums.OrderReason;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.Routing;

public interface OrderState {

    /**
     * Interface fields are implicitly public static final; this one is 0.
     */
    static final int ID_UNDEFINED = 0;

    long getOrderId();

    long getCloseTime();

    int getVersion();

    Routing getRouting();

    Exchange getExchange();

    OrderStatus getStatus();

    String getComments();

    String getBroker();

    double getFilledQuantity();

    double getWorkingQuantity();

    double getPrice();

    double getStopPrice();

    double getConditionPrice();

    int getIncarnation();

    int getUserNoteId();

    OrderReason getReason();

    LinkedQuantityState getLinkedQtyState();

    boolean isPendingValidation();

}
