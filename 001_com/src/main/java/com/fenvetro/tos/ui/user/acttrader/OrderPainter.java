/*
 * Draws order pills for a price row. Orders are split by side, sell before buy, and each side
 * becomes either one aggregated pill or one pill per order, laid out from a starting x. Every
 * paintOrders overload funnels into the nine-argument one. The overloads that take a PriceStat
 * without an order list get their orders from the table's adjustDraggingOrders, so setTable must
 * have been called first. lookAndFeelUpdated must also run before any painting or measuring,
 * because every pill's gaps and radius come from the size scheme it stores.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartLookAndFeel;
import com.fenvetro.tos.ui.user.toslaf.scheme.control.size.OrderPillSizeScheme;
import com.fenvetro.tos.ui.user.toslaf.scheme.size.TosControlsSizeScheme;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.toschart.core.OrderGroupLogic;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.widgets.ActiveTraderRendererDirection;
import com.fenvetro.toschart.widgets.GraphicsPrimitives;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderPainter implements LAFAware {

    private ChartLookAndFeel chartLaf;
    private OrderPillSizeScheme orderPillSizeScheme;
    private ActiveTraderTable table;

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // The cast assumes the controls size scheme is a TosControlsSizeScheme; any other scheme
        // throws ClassCastException.
        this.chartLaf = new TosChartLookAndFeel(null, laf);
        this.orderPillSizeScheme = ((TosControlsSizeScheme) laf.getControlsSizeScheme()).getOrderPillSizeScheme();
    }

    public void setTable(ActiveTraderTable table) {
        this.table = table;
    }

    public int paintOrders(Graphics2D g, PriceStat priceStat, boolean showSell, boolean showBuy) {
        // Measuring overload: it starts at 0,0 with no cursor and no layout list, so its return
        // value is the total pill width.
        return paintOrders(g, priceStat, 0, 0, showSell, showBuy, null, null);
    }

    public int paintOrders(Graphics2D g, int x, int y, List<OrderData> orders, Point cursorPosition,
        List<PriceStat.OrdersPosition> orderLayout)
    {
        // With no PriceStat both sides are allowed, and each side is drawn as a single aggregated
        // pill.
        return paintOrders(g, null, x, y, true, true, orders, cursorPosition, orderLayout);
    }

    public int paintOrders(Graphics2D g, PriceStat priceStat, int x, int y, boolean showSell, boolean showBuy,
        Point cursorPosition, List<PriceStat.OrdersPosition> orderLayout)
    {
        return paintOrders(g, priceStat, x, y, showSell, showBuy, table.adjustDraggingOrders(priceStat),
            cursorPosition, orderLayout);
    }

    public int paintOrders(Graphics2D g, PriceStat priceStat, int x, int y, boolean showSell, boolean showBuy,
        List<OrderData> orders, Point cursorPosition, List<PriceStat.OrdersPosition> orderLayout)
    {
        boolean priceStatIsNull = priceStat == null;
        // A null PriceStat means aggregated pills on both sides.
        boolean showTogetherSell = priceStatIsNull || priceStat.isShowTogetherSell();
        boolean showTogetherBuy = priceStatIsNull || priceStat.isShowTogetherBuy();
        // Each side continues at the x where the previous one ended: a 40-wide sell pill drawn
        // from x=10 puts the buy pills at 50. A disabled side leaves x unchanged.
        x = showSell ? paintGroup(g, orders, OrderSide.SELL, x, y, cursorPosition, orderLayout, showTogetherSell) : x;
        x = showBuy ? paintGroup(g, orders, OrderSide.BUY, x, y, cursorPosition, orderLayout, showTogetherBuy) : x;
        return x;
    }
    private int paintGroup(
        Graphics2D g,
        List<OrderData> orders,
        OrderSide side,
        int x,
        int y,
        Point cursorPosition,
        List<PriceStat.OrdersPosition> orderLayout,
        boolean showTogether)
    {
        orders = filterOrders(orders, side);
        // In separate mode each order of this side gets its own single-order pill, in list order,
        // with x chained through each call.
        if (!showTogether) {
            // draw each order separately
            for (OrderData order : orders) {
                x = paintTogether(g, table, Collections.singletonList(order), orderLayout, side, x, y, cursorPosition);
            }
            return x;
        }
        return paintTogether(g, table, orders, orderLayout, side, x, y, cursorPosition);
    }

    /**
     * Draws one pill for the given orders.
     *
     * @param g              graphics to draw on.
     * @param table          table the orders belong to.
     * @param orders         orders to be drawn.
     * @param orderLayout    receives the {@link PriceStat.OrdersPosition} of the pill, may be null.
     * @param side           order side.
     * @param x              left position of the pill.
     * @param y              top position of the pill.
     * @param cursorPosition mouse position.
     * @return correspondent x position of renderer.
     */
    private int paintTogether(
        Graphics2D g,
        ActiveTraderTable table,
        List<OrderData> orders,
        List<PriceStat.OrdersPosition> orderLayout,
        OrderSide side,
        int x,
        int y,
        Point cursorPosition)
    {
        // With no orders of this side, nothing is drawn or recorded and x is returned unchanged.
        if (orders.isEmpty()) {
            return x;
        }
        ActiveTraderRendererDirection direction = getDirection(side);
        String message = formatOrders(orders);
        // More than one order switches the pill to its multi-pile look, which is also passed into
        // size and close-icon measuring.
        boolean isMultiPile = orders.size() > 1;
        Dimension pillSize = calcPillDimension(g, direction, message, isMultiPile);
        // The close-icon rectangle is computed relative to the pill origin, then shifted to the
        // pill's actual position.
        Rectangle closeIconRect = calcCloseIconRect(g, direction, message, isMultiPile);
        closeIconRect.x += x;
        closeIconRect.y += y;
        if (cursorPosition != null) {
            Rectangle bounds = new Rectangle(x, y, pillSize.width, pillSize.height);
            // Highlighting needs the cursor inside the pill and none of its orders being dragged.
            // The size was measured with the unhighlighted direction.
            if (bounds.contains(cursorPosition) && !table.containsDragging(orders)) {
                direction = highlightDirection(direction);
            }
        }

        GraphicsPrimitives.INSTANCE.paintOrder(g, x, y, GraphicsPrimitives.NO_ICONS,
            getPillParams(direction, message, isMultiPile, true), chartLaf, null);
        if (orderLayout != null) {
            // The bounds are inclusive: a pill 40 wide at x=10 is recorded as spanning 10 to 49.
            PriceStat.OrdersPosition position = new PriceStat.OrdersPosition(
                x, x + pillSize.width - 1, orders, y, y + pillSize.height - 1, closeIconRect);
            orderLayout.add(position);
        }
        // Returns the first free x after this pill, where the next pill starts.
        return x + pillSize.width;
    }

    public int paintOrder(Graphics2D g, ActiveTraderRendererDirection direction, int x, int y, String message) {
        // Preview-style pill: never multi-pile, without the delete icon and not recorded in any
        // layout. The painter's return value is passed through.
        return GraphicsPrimitives.INSTANCE.paintOrder(g, x, y, GraphicsPrimitives.NO_ICONS,
            getPillParams(direction, message, false, false), chartLaf, null);
    }

    public Dimension calcPillDimension(
        Graphics2D g,
        ActiveTraderRendererDirection direction,
        String message,
        boolean isMultiPile)
    {
        // Measured with the delete icon, like paintTogether, so the measured size matches the
        // drawn pill.
        return GraphicsPrimitives.INSTANCE.calcOrderWidth(g, GraphicsPrimitives.NO_ICONS,
            getPillParams(direction, message, isMultiPile, true), chartLaf);
    }

    public Rectangle calcCloseIconRect(
        Graphics2D g,
        ActiveTraderRendererDirection direction,
        String message,
        boolean isMultiPile)
    {
        // Uses the same pill parameters as paintTogether, so the close icon lines up with the
        // drawn pill.
        return GraphicsPrimitives.INSTANCE.calcCloseIconRect(g, GraphicsPrimitives.NO_ICONS,
            getPillParams(direction, message, isMultiPile, true), chartLaf);
    }

    /**
     * @param orders orders to aggregate
     *
     * @return pill message: aggregated quantity + order type abbreviations.
     */
    protected String formatOrders(List<OrderData> orders) {
        // Quantities are summed over all orders: orders of 100 and 200 give "300", followed by a
        // space and the type abbreviations the group appends.
        double quantity = 0;
        for (OrderData order : orders) {
            quantity += order.getQuantity();
        }
        // aggregate order types
        OrderGroupLogic.OrdersGroupMessage group = new OrderGroupLogic.OrdersGroupMessage();
        for (OrderData order : orders) {
            group.add(order.getType().getLocalizedGuiAbbreviation());
        }
        StringBuilder sb = new StringBuilder(CommonFormatters.formatQuantity(quantity));
        sb.append(' ');
        group.appendTypes(sb);
        return sb.toString();
    }

    /**
     * @param orders orders to filter
     * @param side   buy or sell
     * @return only orders with specified side.
     */
    protected List<OrderData> filterOrders(List<OrderData> orders, OrderSide side) {
        // Builds a new list in input order and leaves the input list untouched.
        List<OrderData> result = new ArrayList<>();
        for (OrderData order : orders) {
            if (order.getOrderSide() == side) {
                result.add(order);
            }
        }
        return result;
    }

    public ActiveTraderRendererDirection highlightDirection(ActiveTraderRendererDirection direction) {
        // Preview and regular directions map to their highlighted form; any other direction,
        // including one already highlighted, is returned as is.
        switch (direction) {
            case PRV_SELL:
            case SELL:
                return ActiveTraderRendererDirection.HIGH_SELL;
            case PRV_BUY:
            case BUY:
                return ActiveTraderRendererDirection.HIGH_BUY;
            default:
                return direction;
        }
    }

    public ActiveTraderRendererDirection getDirection(OrderSide side) {
        switch (side) {
            case SELL:
                return ActiveTraderRendererDirection.SELL;
            case BUY:
                return ActiveTraderRendererDirection.BUY;
            // Any side other than SELL or BUY maps to MIXED.
            default:
                return ActiveTraderRendererDirection.MIXED;
        }
    }

    protected GraphicsPrimitives.PillParams getPillParams(
        ActiveTraderRendererDirection direction,
        String message,
        boolean isMultiPile,
        boolean withDeleteIcon)
    {
        // Reads the size scheme stored by lookAndFeelUpdated, which must have run before this
        // call.
        return new GraphicsPrimitives.PillParams(direction, isMultiPile, withDeleteIcon, message,
            orderPillSizeScheme.getVerticalGapFs(), orderPillSizeScheme.getHorizontalGapFs(),
            orderPillSizeScheme.getBorderRadiusFs());
    }
}
