// Stand-in for the chart engine (com.fenvetro.toschart): the orders and alerts a chart shows.
package com.fenvetro.toschart.facade;

import java.awt.event.MouseEvent;
import java.util.Collection;

public interface OrderAlertService {
    boolean deleteOrder(long chartedOrderId, MouseEvent me);

    boolean deleteAlert(long chartedAlertId);

    /**
     * Sends the changes the user made to charted orders by dragging them.
     */
    void updateChartedOrders(Collection<ChartedOrder> orders, MouseEvent me);

    String getDescription(ChartedOrder order);

    Collection<ChartedOrder> getChartedOrders(String symbol);

    void onOrderDragStarted(long orderId);

    void onAlertDragStarted(long alertId);

    void onOrderDragCanceled(long orderId);

    void onAlertDragCanceled(long alertId);

    void showCancelOrdersPopup(MouseEvent me, Collection<Long> orderIds);

    void showCancelAlertsPopup(MouseEvent me, Collection<Long> alertIds);
}
