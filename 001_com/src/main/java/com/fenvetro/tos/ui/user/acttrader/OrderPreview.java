/*
 * Holds the state of the order preview shown under the mouse in the active-trader table: the
 * hovered price, side, order type and whether that price is out of the market. drawOrderPreview
 * maps a point to a cell. The ask-size column selects a sell preview, the bid-size column a buy
 * preview, and any other column clears it. The row under the point is then announced to the entity
 * list as changed. setup must be called first, because drawOrderPreview and update use its table
 * and viewport. update repeats the last drawOrderPreview only while the table's window is active.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.nodetable.AbstractEntityList;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.util.CommonFormatters;

import java.awt.Point;
import java.awt.Window;
import java.util.Collections;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;

public class OrderPreview {

    public static final String SELL = LocalizerHook.getString_u("userbase.acttrader.OrderPreview.Sell", "Sell");
    public static final String BUY = LocalizerHook.getString_u("userbase.acttrader.OrderPreview.Buy", "Buy");

    private double selectedPrice;
    private boolean isPriceOutOfMarket;
    private OrderType selectedOrderType;
    private OrderSide baseOrderDirection;
    private Point lastMousePosition;
    private Point lastViewPosition;
    private ActiveTraderTable table;
    private JViewport viewport;

    public void setup(ActiveTraderTable table, JViewport viewport) {
        this.table = table;
        this.viewport = viewport;
    }

    protected OrderSide getBaseOrderDirection() {
        return baseOrderDirection;
    }

    boolean isBasePreview(IRange priceStat, OrderSide filter) {
        // A null filter accepts either side; otherwise the side must match as well.
        return (filter == null || filter == baseOrderDirection) && isBasePreview(priceStat);
    }

    boolean isBasePreview(IRange priceStat) {
        // Only a row matching the selected price counts, and only while that price is in the
        // market.
        return priceStat.isCorresponding(getSelectedPrice()) && !isPriceOutOfMarket;
    }

    void updateState(int row, OrderSide direction, OrderType type, NodeTableModel<PriceStat> model) {
        // Row -1 clears everything, including the remembered positions, so update stops repeating.
        // The model is not read on this path, which is why removeOrderPreview can pass null.
        if (row == -1) {
            selectedPrice = Double.NaN;
            selectedOrderType = null;
            lastMousePosition = null;
            lastViewPosition = null;
        } else {
            PriceStat entry = model.getEntity(row);
            updateStateByPrice(entry.price(), direction, type, entry.isOutFromMarket());
        }
    }

    public void updateStateByPrice(double price, OrderSide direction, OrderType type) {
        // This public entry always treats the price as in the market.
        updateStateByPrice(price, direction, type, false);
    }

    void updateStateByPrice(double price, OrderSide direction, OrderType type, boolean isPriceOutOfMarket) {
        this.isPriceOutOfMarket = isPriceOutOfMarket;
        selectedPrice = price;
        baseOrderDirection = direction;
        selectedOrderType = type;
    }

    public double getSelectedPrice() {
        return selectedPrice;
    }

    String getBasePreview(int qty) {
        // Needs an active preview: baseOrderDirection and selectedOrderType are null after a
        // clear. The quantity is multiplied by the side's multiplier before formatting.
        return String.format("%s %s %s", isAskSelected() ? SELL : BUY,
            CommonFormatters.formatQuantity(getBaseOrderDirection().getMultiplier() * qty),
            selectedOrderType.getGuiName());
    }

    public boolean isAskSelected() {
        return baseOrderDirection == OrderSide.SELL;
    }

    public Point getLastMousePosition() {
        return lastMousePosition;
    }

    public Point getLastViewPosition() {
        return lastViewPosition;
    }

    protected void removeOrderPreview() {
        updateState(-1, null, null, null);
    }

    protected OrderType drawOrderPreview(Point point) {
        // The positions are stored before hit testing, so a point that misses every cell still
        // updates them. That miss returns null and keeps the previous selection.
        lastMousePosition = point;
        lastViewPosition = viewport.getViewPosition();
        int row = table.rowAtPoint(point);
        if (row < 0) {
            return null;
        }
        int col = table.columnAtPoint(point);
        if (col < 0) {
            return null;
        }
        NodeTableModel<PriceStat> nodeTableModel = table.getModel();
        ActiveTraderColumn c = (ActiveTraderColumn) table.getEntityColumn(col);
        ContextDescriptor cd = table.getContextDescriptor();
        OrderType orderType = null;
        if (c.getCode() == ActiveTraderColumn.Code.ASKSIZE) {
            orderType = table.getEntity(row).getOrderType(true, cd);
            updateState(row, OrderSide.SELL, orderType, nodeTableModel);
        } else if (c.getCode() == ActiveTraderColumn.Code.BIDSIZE) {
            orderType = table.getEntity(row).getOrderType(false, cd);
            updateState(row, OrderSide.BUY, orderType, nodeTableModel);
        } else {
            // Any other column clears the preview, which also nulls the lastMousePosition just
            // stored.
            updateState(-1, null, null, nodeTableModel);
        }
        @SuppressWarnings("unchecked")
        AbstractEntityList<PriceStat> entityList = (AbstractEntityList<PriceStat>) nodeTableModel.getEntityList();
        // The change is fired for the row under the point even when the preview was cleared, so
        // that row is redrawn either way.
        entityList.fireEntityListChanged(Collections.singletonList(table.getEntity(row)));
        return orderType;
    }

    public void update() {
        if (lastMousePosition != null) {
            Window wnd = SwingUtilities.getWindowAncestor(table);
            // Redraws only when the table has a window ancestor and that window is active, reusing
            // the last stored point.
            if (wnd != null && wnd.isActive()) {
                drawOrderPreview(lastMousePosition);
            }
        }
    }

    public boolean isPriceOutOfMarket() {
        return isPriceOutOfMarket;
    }
}
