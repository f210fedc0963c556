/*
 * Shows order counts as a three-slice donut, one slice per FilterStatus with a fixed color.
 * accountChanged groups the incoming orders by FilterStatus.getStatus, counts each group and
 * passes the three counts to the donut in WORKING, FILLED, CANCELED order. That order matches the
 * slice order built in the constructor.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.orders;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.ui.user.homescreentab.widgets.donut.DonutColor;
import com.fenvetro.tos.ui.user.homescreentab.widgets.donut.DonutPanel;
import com.fenvetro.tos.ui.user.homescreentab.widgets.donut.DonutSlice;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JPanel;

class OrdersDonutView extends JPanel {
    private final DonutPanel donut;

    OrdersDonutView() {
        setLayout(new BorderLayout());
        // Slice order here must match the argument order of setValues in accountChanged.
        donut = UIName.set(new DonutPanel(Arrays.asList(
                new DonutSlice(DonutColor.YELLOW, FilterStatus.WORKING.getGuiName()),
                new DonutSlice(DonutColor.GREEN, FilterStatus.FILLED.getGuiName()),
                new DonutSlice(DonutColor.RED, FilterStatus.CANCELED.getGuiName())
            )), "OrdersDonutView.1");
        donut.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        add(donut);
    }

    public void accountChanged(List<OrderData> orderList) {
        // groupingBy rejects null keys, so every order here must have a status, which filtering
        // with FilterStatus.getFilteredOrders upstream provides. For example, two working orders
        // and one canceled order give WORKING=2, CANCELED=1, and the absent FILLED defaults to
        // zero below.
        Map<FilterStatus, Long> map = orderList.stream()
                .collect(Collectors.groupingBy(FilterStatus::getStatus, Collectors.counting()));
        int working = map.getOrDefault(FilterStatus.WORKING, 0L).intValue();
        int filled = map.getOrDefault(FilterStatus.FILLED, 0L).intValue();
        int canceled = map.getOrDefault(FilterStatus.CANCELED, 0L).intValue();

        donut.setValues(working, filled, canceled);
    }

    /**
     * Registers on both this panel and the inner donut, because clicks over the donut go to the
     * donut's own listeners and would not reach this panel.
     */
    @Override
    public synchronized void addMouseListener(MouseListener l) {
        super.addMouseListener(l);
        donut.addMouseListener(l);
    }

    @Override
    public synchronized void removeMouseListener(MouseListener l) {
        super.removeMouseListener(l);
        donut.removeMouseListener(l);
    }
}
