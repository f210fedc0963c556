/*
 * Static helpers for changing an order's status together with its alerts. changeOrderStatus first
 * adjusts the alerts against the old status, then sets the new one. A final status also zeroes the
 * working quantity and stamps the close time. Alert messages go through the given sender's
 * sendAfterCommit rather than being sent at once.
 */
package com.fenvetro.tos.orders.reactivator;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.AlertStatus;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.messages.AlertMessage;

import org.jetbrains.annotations.NotNull;

public class ReactivationStrategy {
    private ReactivationStrategy() {}

    public static void updateOrderAlertsOnStatusChange(OrderData order, OrderStatus newStatus,
                                                       AfterCommitMessageSender messageSender) {
        boolean wait_cond_before = order.getStatus() == OrderStatus.WAIT_COND;
        boolean wait_cond_after = newStatus == OrderStatus.WAIT_COND;
        // Alerts change only when the order moves into or out of WAIT_COND. Moving from WAIT_COND
        // to ACCEPTED sends each condition alert as CANCELED with version 1. Moving from ACCEPTED
        // to WAIT_COND sends the alerts unchanged.
        if (wait_cond_before != wait_cond_after) {
            for (AlertData alert : order.getConditionAlerts()) {
                if (wait_cond_before) {
                    alert.setVersion(1);
                    alert.setStatus(AlertStatus.CANCELED);
                }
                messageSender.sendAfterCommit(new AlertMessage(alert));
            }
        }
        // The same rule applies to the single stop alert, using the order's own wait-stop status,
        // and a null stop alert is skipped.
        OrderStatus wait_stop_status = order.getWaitStopStatus();
        boolean wait_stop_before = order.getStatus() == wait_stop_status;
        boolean wait_stop_after = newStatus == wait_stop_status;
        if (wait_stop_before != wait_stop_after) {
            AlertData alert = order.getStopAlert();
            if (alert != null) {
                if (wait_stop_before) {
                    alert.setVersion(1);
                    alert.setStatus(AlertStatus.CANCELED);
                }
                messageSender.sendAfterCommit(new AlertMessage(alert));
            }
        }
    }

    @NotNull
    public static OrderData changeOrderStatus(OrderData order, OrderStatus status, long time,
                                              AfterCommitMessageSender messageSender) {
        // Must run before setStatus, because it compares against the order's current status.
        updateOrderAlertsOnStatusChange(order, status, messageSender);
        order.setStatus(status);
        // A final status zeroes the working quantity and records the given time as the close time.
        if (status.isFinal()) {
            order.setWorkingQuantity(0.0);
            order.setCloseTime(time);
        }
        return order;
    }
}
