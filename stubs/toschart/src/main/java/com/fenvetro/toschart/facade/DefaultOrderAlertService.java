// Stand-in for the chart engine (com.fenvetro.toschart): no orders and alerts on charts.
package com.fenvetro.toschart.facade;

import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;

public class DefaultOrderAlertService implements OrderAlertService {
    @Override
    public boolean deleteOrder(long chartedOrderId, MouseEvent me) {
        return false;
    }

    @Override
    public boolean deleteAlert(long chartedAlertId) {
        return false;
    }

    @Override
    public void updateChartedOrders(Collection<ChartedOrder> orders, MouseEvent me) {
    }

    @Override
    public String getDescription(ChartedOrder order) {
        return order.getDescription();
    }

    @Override
    public Collection<ChartedOrder> getChartedOrders(String symbol) {
        return Collections.emptyList();
    }

    @Override
    public void onOrderDragStarted(long orderId) {
    }

    @Override
    public void onAlertDragStarted(long alertId) {
    }

    @Override
    public void onOrderDragCanceled(long orderId) {
    }

    @Override
    public void onAlertDragCanceled(long alertId) {
    }

    @Override
    public void showCancelOrdersPopup(MouseEvent me, Collection<Long> orderIds) {
    }

    @Override
    public void showCancelAlertsPopup(MouseEvent me, Collection<Long> alertIds) {
    }
}
