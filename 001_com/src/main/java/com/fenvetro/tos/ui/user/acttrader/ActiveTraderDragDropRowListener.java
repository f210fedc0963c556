/*
 * Lets the user drag the orders shown in one price row of an active trader table onto another row,
 * then sends replacement orders at that row's price. A press records the draggable orders under
 * the pointer, and the first drag with a non-empty list turns on dragging mode. A release on a
 * different row confirms or sends the replacements, then resets. While dragging, the table's
 * painting code uses paintDraggingOrder, adjustDraggingOrders and adjustUpperLowerDraggingOrders
 * to show the dragged orders at the target row. updateDraggingOrders swaps in fresh order objects
 * when order data changes, and Escape or an empty drag list cancels the drag.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.tags.OrderTag;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.acttrader.PriceStat.OrdersPosition;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderPricing;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorAdapter;
import com.fenvetro.tos.ui.user.oeditor.OrderGroupEntity;
import com.fenvetro.tos.ui.user.util.MSOMessageManager;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.OrderReplaceActionItem;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import static com.fenvetro.tos.ui.user.acttrader.ActiveTraderTable.NO_ORDERS;
import static java.util.Collections.emptyList;
import static java.util.function.Function.identity;
import static java.util.stream.Collectors.toMap;

class ActiveTraderDragDropRowListener extends MouseAdapter implements ComponentListener, KeyListener {
    private final ContextDescriptor cd;
    private final ActiveTraderTable table;

    private boolean draggingRow;
    /**
     * A non-empty list only means orders were picked up; draggingRow turns true only on the first
     * mouseDragged.
     */
    private List<OrderData> dragOrder = NO_ORDERS;
    /**
     * This is the last seen table y location, which updateYCoordinate uses to shift dragY when the
     * table component moves.
     */
    private int lastY;
    private int dragX;
    private int dragY;
    private int lastPressedRow = -1;
    /**
     * This is the row the dragged orders are shown at and dropped onto; it starts at the pressed
     * row and only moves to rows where every dragged order can be replaced.
     */
    private int paintedRow = -1;

    public ActiveTraderDragDropRowListener(ContextDescriptor cd, ActiveTraderTable table) {
        this.cd = cd;
        this.table = table;
    }

    public void paintDraggingOrder() {
        if (draggingRow) {
            updateYCoordinate();
            // The target moves only to a visible row under the drag point, and only if every
            // dragged order can be replaced at its price; otherwise the previous target stays.
            int row = table.rowAtPoint(new Point(dragX, dragY));
            if (row == -1 || row == paintedRow || OrderColumnRenderer.shouldHideRow(table, row))
                return;

            PriceStat priceStat = table.getEntity(row);
            for (OrderData order : dragOrder) {
                // One order that cannot be replaced at this price keeps paintedRow unchanged for
                // all of them.
                if (OrderReplaceActionItem.getReplacingOrder(cd, priceStat.price(), order) == null)
                    return;
            }
            paintedRow = row;
        }
    }

    /**
     * At the target row the dragged orders come first, followed by the row's other orders, and at
     * a row holding all dragged orders they are removed. Example: with dragOrder [A] and the
     * target elsewhere, a row [A,B] becomes [B], while a target row [C] becomes [A,C].
     */
    public List<OrderData> adjustDraggingOrders(PriceStat priceStat) {
        List<OrderData> orders = priceStat.getOrders();
        if (!draggingRow)
            return orders;
        PriceStat current = table.getEntity(paintedRow);
        if (!priceStat.getOrders().containsAll(dragOrder) && priceStat != current)
            return orders;

        List<OrderData> nonDraggedOrders = new ArrayList<>(orders);
        orders = new ArrayList<>();
        if (priceStat == current)
            orders.addAll(dragOrder);
        nonDraggedOrders.removeAll(dragOrder);
        orders.addAll(nonDraggedOrders);
        return orders;
    }

    public void updateDraggingOrders(Collection<OrderData> orders) {
        // Fresh copies are matched by external order id when it is non-zero, and by order id
        // otherwise. A duplicate id within either group makes toMap throw IllegalStateException.
        Map<Long, OrderData> orangeOrderMap = orders.stream()
            .filter(order -> order.getExternalOrderId() == 0)
            .collect(toMap(OrderData::getOrderId, identity()));
        Map<Long, OrderData> greenOrdersMap = orders.stream()
            .filter(order -> order.getExternalOrderId() != 0)
            .collect(toMap(OrderData::getExternalOrderId, identity()));
        List<OrderData> updatedOrders = new ArrayList<>();

        // Dragged orders with no fresh copy are dropped, and if none remain, an active drag is
        // cancelled.
        for (OrderData order : dragOrder) {
            OrderData updatedOrder = order.getExternalOrderId() != 0 ?
                greenOrdersMap.get(order.getExternalOrderId()) : orangeOrderMap.get(order.getOrderId());
            if (updatedOrder != null)
                updatedOrders.add(updatedOrder);
        }

        dragOrder = updatedOrders;
        if (dragOrder.isEmpty() && draggingRow) {
            resetDragging();
        }
    }

    public List<OrderData> adjustUpperLowerDraggingOrders(List<OrderData> orders) {
        // This changes the caller's list in place and returns it, so the list must be modifiable.
        if (draggingRow)
            orders.removeAll(dragOrder);
        return orders;
    }

    public boolean containsDragging(List<OrderData> orders) {
        // The result is false when nothing is picked up, since dragOrder is then NO_ORDERS.
        for (OrderData order : dragOrder) {
            if (orders.contains(order))
                return true;
        }
        return false;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        dragX = e.getX();
        updateYCoordinate();
        table.repaint();
    }

    @Override
    public void componentResized(ComponentEvent e) { }

    @Override
    public void componentMoved(ComponentEvent e) {
        updateYCoordinate();
    }

    @Override
    public void componentShown(ComponentEvent e) { }

    @Override
    public void componentHidden(ComponentEvent e) { }

    @Override
    public void keyTyped(KeyEvent e) { }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE && draggingRow)
            resetDragging();
    }

    @Override
    public void keyReleased(KeyEvent e) { }

    @Override
    public void mousePressed(MouseEvent e) {
        Point startDragPoint = e.getPoint();
        // Every press reads the draggable orders again, and getDraggableOrders also sets
        // paintedRow to the pressed row when it finds any.
        lastPressedRow = table.rowAtPoint(startDragPoint);
        dragOrder = getDraggableOrders(startDragPoint);
        // A drag still marked active is reset when the new press picks up nothing.
        if (dragOrder.isEmpty() && draggingRow) {
            resetDragging();
        }
    }

    /**
     * Fields are cleared at once, but the table updates are deferred through Threads.invokeLater;
     * paintedRow is not touched here.
     */
    private void resetDragging() {
        draggingRow = false;
        dragOrder = NO_ORDERS;
        Threads.invokeLater(() -> {
            table.setDragging(false);
            table.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            table.repaint();
        });
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // A press on orders without any drag only clears the picked-up orders and repaints.
        if (!draggingRow) {
            if (!dragOrder.isEmpty()) {
                dragOrder = NO_ORDERS;
                paintedRow = -1;
                table.repaint();
            }
            return;
        }

        // The drop target is the last accepted paintedRow, not necessarily the row under the
        // release point.
        int row = paintedRow;
        PriceStat entry = table.getEntity(row);
        double newPrice = entry.price();
        if (needReplace(newPrice, e.getPoint())) {
            List<OrderDataNode> replacingOrders = new ArrayList<>();
            // With auto-send off the user confirms, and an allocation master order below forces
            // confirmation even with auto-send on.
            boolean confirmAndSend = !OrderSetupPanel.isAutoSend(cd);
            String tag = OrderSetupPanel.isAutoSend(cd) ? OrderTag.AT_LADDER_AS.getTagString() : OrderTag.AT_LADDER.getTagString();

            for (OrderData order : dragOrder) {
                // A sellout non-cancellable order is skipped with a message, while the other
                // orders are still replaced.
                if(OrderAgent.isSelloutNonCancellableOrder(cd,order)) {
                    MSOMessageManager.showMessage(e);
                    continue;
                }

                OrderDataNode replacingOrder = OrderReplaceActionItem.getReplacingOrder(cd, newPrice, order);
                // If any order cannot be replaced at the new price, the whole drop is dropped and
                // nothing is sent.
                if (replacingOrder == null) {
                    resetDragging();
                    return;
                }
                replacingOrder.setTag(tag);
                replacingOrders.add(replacingOrder);
                if (OrderData.isAllocationMasterOrder(order)) confirmAndSend = true;
            }

            // Confirmation treats the replacements as independent orders with an empty group.
            if (confirmAndSend)
                ActionRegistry.executeAction(cd, OrderActionItem.CONFIRM_AND_SEND, replacingOrders, new OrderEditorAdapter() {
                    @Override
                    public OrderGroupMarker getGroupMarker() {
                        return OrderGroupMarker.INDEPENDENT;
                    }

                    @Override
                    public OrderGroupEntity getOrderGroup(boolean stopEditingFirst) {
                        return new OrderGroupEntity(OrderGroupMarker.INDEPENDENT, emptyList());
                    }
                });
            else
                OrderAgent.sendOrders(cd, replacingOrders, true);
        }

        // This is cleared here because resetDragging leaves paintedRow as it is.
        paintedRow = -1;
        resetDragging();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Only the table's flag is cleared; draggingRow stays set, so mouseMoved back over the
        // table turns the flag on again.
        table.setDragging(false);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        dragX = e.getX();
        dragY = e.getY();
        assert dragOrder != null;
        // A drag that began on no draggable order never enters dragging mode.
        if (dragOrder.isEmpty())
            return;
        table.setDragging(true);
        draggingRow = true;
        table.repaint();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        table.setDragging(draggingRow);
    }

    /**
     * Example: the table moving from y=0 to y=-40 adds 40 to dragY, so the same screen point maps
     * to the content row now under it.
     */
    private void updateYCoordinate() {
        int y = table.getLocation().y;
        if (lastY != y) {
            dragY += lastY - y;
            lastY = y;
        }
    }

    /**
     * This returns NO_ORDERS when the point is outside every column, holds no orders position, or
     * OrdersPosition.isDraggable rejects the orders.
     */
    private List<OrderData> getDraggableOrders(Point tablePoint) {
        int column = table.columnAtPoint(tablePoint);
        if (column == -1)
            return NO_ORDERS;

        OrdersPosition ordersPosition = table.getOrdersPosition(tablePoint);
        if (ordersPosition == null)
            return NO_ORDERS;

        List<OrderData> dragOrder = ordersPosition.getOrders();
        if (!OrdersPosition.isDraggable(cd, dragOrder))
            return NO_ORDERS;

        paintedRow = table.rowAtPoint(tablePoint);
        return dragOrder;
    }

    /**
     * Nothing is replaced on a release over the pressed row, or when every dragged order's linked
     * price already equals newPrice under TosMath.equals.
     */
    private boolean needReplace(double newPrice, Point releasePoint) {
        int releaseRow = table.rowAtPoint(releasePoint);
        if (lastPressedRow == releaseRow)
            return false;
        for (OrderData order : dragOrder) {
            if (!TosMath.equals(newPrice, getPrice(order))) {
                return true;
            }
        }

        return false;
    }

    private double getPrice(OrderData dragOrder) {
        return OrderPricing.calculateLinkedPrice(cd, dragOrder);
    }
}
