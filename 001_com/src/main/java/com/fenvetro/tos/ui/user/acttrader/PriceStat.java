/*
 * Models one price row of the active-trader ladder. It holds bid/ask sizes, working orders, study
 * markers and the hit-test regions of the painted order groups, and it is linked to its neighbours
 * in a doubly linked list. `prev` is the lower price and `next` the higher one, and
 * `isCorresponding` treats a row as covering the interval (prevPrice, price]. Rows can be split or
 * merged to fit zoom steps, and `checkOnOutOfMarket` marks rows whose gap is not one zoomed
 * increment. Volume, P/L, position and order-type questions are answered by delegating to the
 * owning `ActiveTraderModel` with this row's price.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.acttrader.studymarkers.StudyPriceMarker;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;
import com.fenvetro.tos.widgets.ModifierKeysAdapter;
import com.torbevel.tos.ui.user.techchart.TosChartUtils;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Holds state for one table line
public class PriceStat implements IRange, Comparable<PriceStat> {
    /**
     * Marks a size with no data; sizes are built up from it lazily and shown as empty text.
     */
    private static final int NO_SIZE = -1;

    private int bidSize = NO_SIZE;
    private int askSize = NO_SIZE;
    private final double price;
    /**
     * Neighbour links; each setter also sets the back link on the other row.
     */
    private PriceStat prevStat;
    private PriceStat nextStat;
    private final ActiveTraderModel model;
    @NotNull
    private List<OrderData> orders = Collections.emptyList();
    /**
     * Both flags start true and are only ever toggled by the flip methods.
     */
    private boolean showTogetherBuy = true;
    private boolean showTogetherSell = true;
    /**
     * Hit-test regions of order groups, per column, as recorded when the row is painted.
     */
    private final Map<ActiveTraderColumn.Code, List<OrdersPosition>> orderGroups =
        new EnumMap<ActiveTraderColumn.Code, List<OrdersPosition>>(ActiveTraderColumn.Code.class);
    @NotNull
    private List<StudyPriceMarker> studyPriceMarkers = Collections.emptyList();
    // set when the gap to the next price differs from one zoomed price increment; hides bid/ask sizes
    private boolean isOutFromMarket;
    private boolean highlighted;

    /**
     * Returns an empty string while there is no position (`getPl` gives NaN); otherwise converts
     * the amount and formats it as money for the instrument.
     */
    @NotNull
    String getPLString(ContextDescriptor cd) {
        double pl = getPl();
        if (Double.isNaN(pl))
            return "";
        return ExtCommonFormatters.convertAndFormatMoney(pl, cd, model.getInstrument());
    }

    @Override
    public int compareTo(PriceStat ps) {
        // Sorts higher prices first, using exact comparison without tolerance.
        return this.price < ps.price ? 1 : this.price > ps.price ? -1 : 0;
    }

    /**
     * Painted area of one group of orders in a cell: an inclusive X/Y box plus the rectangle of
     * its close icon.
     */
    protected static class OrdersPosition {
        private final int fromX;
        private final int toX;
        private final List<OrderData> orders;
        private final int fromY;
        private final int toY;
        private final Rectangle closeIconRect;

        protected OrdersPosition(int fromX, int toX, List<OrderData> orders, int fromY, int toY, Rectangle closeIconRect) {
            if (orders == null)
                throw new NullPointerException("orders");
            this.fromX = fromX;
            this.toX = toX;
            this.orders = orders;
            this.fromY = fromY;
            this.toY = toY;
            this.closeIconRect = closeIconRect;
        }

        @NotNull
        public List<OrderData> getOrders() {
            return orders;
        }

        /**
         * All bounds are inclusive.
         */
        protected boolean isMatch(Point p) {
            return isMatchX(p.x) && isMatchY(p.y);
        }

        protected boolean isMatchX(int mx) {
            return fromX <= mx && mx <= toX;
        }

        protected boolean isMatchY(int my) {
            return fromY <= my && my <= toY;
        }

        /**
         * A point on the close icon gives a cancel context for a single order, or one price-adjust
         * context for several. Anywhere else, a cursor query over draggable orders gives a
         * hand-cursor context; all other cases give null.
         */
        @Nullable
        ActionContext getContextByOrderPosition(ContextDescriptor cd, MouseEvent me, Point p,
                ActiveTraderModel activeTraderModel, ActionReason actionReason) {
            if (isOverCloseIcon(p)) {
                List<OrderData> orders = getOrders(); // can contain one or many orders
                if (orders.size() == 1) {
                    // If we have a single order here - return the context of its cancel action
                    List<OrderData> theOnlyOrder = Collections.singletonList(orders.get(0));
                    return ActiveTraderAdjust.getCancelOrderActionProvider(cd, activeTraderModel.getRefSymbol(), theOnlyOrder).
                        getActionContext(me, null);
                }
                // Several orders on one price - use AT_PRICE_ADJUST context for them all
                return ActiveTraderTable.createContext(
                    cd, me, SymbolActionItem.AT_PRICE_ADJUST, activeTraderModel.getRefSymbol(), orders);
            } else {
                if (actionReason == ActionReason.CURSOR && isDraggable(cd, getOrders()))
                    return new ActionContext(
                        cd, null, SymbolActionItem.AT_HAND_CURSOR, null, null, null);
                return null;
            }
        }

        /**
         * Returns true for an empty list; one non-draggable order makes the whole group
         * non-draggable.
         */
        protected static boolean isDraggable(ContextDescriptor cd, List<OrderData> orders) {
            for (OrderData order : orders)
                if (!TosChartUtils.isDragEnabled(cd, order))
                    return false;
            return true;
        }

        protected boolean isOverCloseIcon(Point p) {
            return closeIconRect.contains(p);
        }
    }

    public PriceStat(double price, ActiveTraderModel model) {
        this.price = price;
        this.model = model;
    }

    public ActiveTraderModel getModel() {
        return model;
    }

    public PriceStat getPrevStat() {
        return prevStat;
    }

    /**
     * The mutual calls stop once both sides point at each other, so linking never recurses more
     * than one level.
     */
    public void setPrevStat(PriceStat prevStat) {
        this.prevStat = prevStat;
        if (prevStat != null && prevStat.getNextStat() != this) {
            // following calls will do nothing if next stat is already set
            prevStat.setNextStat(this);
        }
    }

    public PriceStat getNextStat() {
        return nextStat;
    }

    public void setNextStat(PriceStat nextStat) {
        this.nextStat = nextStat;
        if (nextStat != null && nextStat.getPrevStat() != this) {
            // following calls will do nothing if next stat is already set
            nextStat.setPrevStat(this);
        }
    }

    /**
     * Unlinks this row: the next row takes over this row's previous link and is cleared for
     * refilling. Returns null when there is no next row.
     */
    public PriceStat joinWithNext() {
        if (nextStat == null)
            return null;
        nextStat.setPrevStat(prevStat);
        nextStat.clear();
        return nextStat;
    }

    public PriceStat splitByPrice(double newPrice) {
        // Only a price strictly inside (prevPrice, price] and not equal to this price can split
        // the row.
        if (TosMath.equals(price, newPrice) || !isCorresponding(newPrice))
            return null;
        // The new lower row is put between the old previous row and this one; this row is then
        // cleared, because its contents belonged to the wider range.
        PriceStat newStat = new PriceStat(newPrice, model);
        newStat.setPrevStat(prevStat);
        newStat.setNextStat(this);
        clear();
        return newStat;
    }

    public void clear() {
        clearBidAskSize();
        orders = Collections.emptyList();
        orderGroups.clear();
    }

    public double price() {
        return price;
    }

    /**
     * The first update turns `NO_SIZE` into 0 so the sizes add up. The double is added to an int
     * field, and Java's compound assignment converts the sum back to int.
     */
    public void updateBidSize(double bidSize) {
        if (this.bidSize == NO_SIZE)
            this.bidSize = 0;
        this.bidSize += bidSize;
    }
    public void updateAskSize(double askSize) {
        if (this.askSize == NO_SIZE)
            this.askSize = 0;
        this.askSize += askSize;
    }

    public void clearBidAskSize() {
        bidSize = NO_SIZE;
        askSize = NO_SIZE;
    }

    /**
     * Out-of-market rows report no size even when sizes were added; `toString` still shows the raw
     * values.
     */
    public int getBidSize() {
        return !isOutFromMarket ? bidSize : NO_SIZE;
    }

    public int getAskSize() {
        return !isOutFromMarket ? askSize : NO_SIZE;
    }

    public void setOrders(@NotNull List<OrderData> orders) {
        this.orders = orders;
    }

    @NotNull
    public List<OrderData> getOrders() {
        return orders;
    }

    /**
     * Stored as an unmodifiable view, so the getter cannot be used to change the list.
     */
    public void setStudyPriceMarkers(@NotNull List<StudyPriceMarker> studyPriceMarkers) {
        this.studyPriceMarkers = Collections.unmodifiableList(studyPriceMarkers);
    }

    @NotNull
    public List<StudyPriceMarker> getStudyPriceMarkers() {
        return studyPriceMarkers;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * The lower bound sits just under this price so that fills exactly at this price are counted;
     * the upper bound is the next row's price.
     */
    ActiveTraderModel.FillTotals getPositionAmount() {
        ActiveTraderModel model = getModel();
        // to include also orders with max price
        return model.countAmount(price - 5e-09, nextPrice());
    }

    /**
     * Unrealized P/L if the price reached this row. Example: average price 100, balance 10, DV 1
     * and row price 101 give 10. The result is NaN when flat.
     */
    public double getPl() {
        ActiveTraderModel.BalanceAndPrice aac = model.getBalanceAndPrice();

        if (aac.getBalance() == 0)
            return Double.NaN;
        return (price - aac.getPrice()) * aac.getBalance() * aac.getDV();
    }

    FormattedValue getPriceValue() {
        return model.getPriceValue(price);
    }

    /**
     * Ctrl held or OCO layout always gives LIMIT. Otherwise a sell (ask side) below the bid, or a
     * buy above the ask, is a stop, which becomes STOPLIMIT for EXT and GTC_EXT time-in-force.
     * Example: with bid 50, a sell at 49.9 is a stop.
     */
    OrderType getOrderType(boolean isAskSelected, ContextDescriptor cd) {
        if (ModifierKeysAdapter.CTRL_PRESSED.getValue(cd)
                || ATConfigurationModel.KEY.getValue(cd).getLevels() == ATConfigurationModel.LevelItem.OCO)
            return OrderType.LIMIT;
        OrderTTL ttl = OrderSetupPanel.TIF_KEY.getValue(cd);
        OrderType stop = (ttl == OrderTTL.EXT || ttl == OrderTTL.GTC_EXT) ? OrderType.STOPLIMIT : OrderType.STOP;
        if (isAskSelected) {
            return price < model.getBid() ? stop : OrderType.LIMIT;
        } else {
            return price > model.getAsk() ? stop : OrderType.LIMIT;
        }
    }

    /**
     * Matches on X only and returns the first group in list order; returns null when nothing is
     * recorded for the column.
     */
    @Nullable
    public OrdersPosition findOrderPosition(ActiveTraderColumn.Code code, int mx) {
        List<OrdersPosition> ogs = orderGroups.get(code);
        if (ogs == null)
            return null;
        for (OrdersPosition og : ogs) {
            if (og.isMatchX(mx))
                return og;
        }
        return null;
    }

    /**
     * Replaces, rather than merges, the groups recorded for that column.
     */
    public void setOrdersLocation(ActiveTraderColumn.Code code, List<OrdersPosition> orderGroups) {
        this.orderGroups.put(code, orderGroups);
    }

    int getAskIndex() {
        return getModel().getAskIndex(this);
    }

    int getBidIndex() {
        return getModel().getBidIndex(this);
    }

    /**
     * Out-of-market rows never match. Example: with prev 10.00 and price 10.05, the value 10.03
     * matches but 10.00 does not.
     */
    @Override
    public boolean isCorresponding(double value) {
        return !isOutFromMarket && isCorresponding(prevPrice(), value, price());
    }

    /**
     * The lower limit is strict. The upper limit allows 5e-09 of slack so that rounding just above
     * the row price still counts.
     */
    public static boolean isCorresponding(double strictlyMoreLowerLimit, double value, double lessOrEqualsUpperLimit) {
        // say that -0.000000001 <=~ 0; 0.000000001 ~= 0 too
        return lessOrEqualsUpperLimit + 5e-09 > value && value > strictlyMoreLowerLimit;
    }

    /**
     * Without a linked neighbour, the adjacent price comes from the model.
     */
    public double prevPrice() {
        return prevStat != null ? prevStat.price() : model.prevPrice(price);
    }

    public double nextPrice() {
        return nextStat != null ? nextStat.price() : model.nextPrice(price);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("PriceStat{").
            append("price=").append(price);
        // Sizes still at `NO_SIZE` and empty order lists are left out of the text.
        if (bidSize != NO_SIZE)
            sb.append(", bidSize = ").append(bidSize);
        if (askSize != NO_SIZE)
            sb.append(", askSize = ").append(askSize);

        if (!orders.isEmpty())
            sb.append(", orders = ").append(orders);

        sb.append("}");
        return sb.toString();
    }

    public static String formatSize(int size) {
        return size != NO_SIZE ? Integer.toString(size) : "";
    }

    /**
     * Out-of-market rows ask the model for per-price volume instead of row volume.
     */
    public long getVolume() {
        return isOutFromMarket ? getModel().getVolumePerPrice(this) :
            getModel().getVolume(this);
    }

    public long getTradeCounts() {
        return getModel().getTradeCounts(this);
    }

    public String getTradeCountAsString() {
        return getModel().getTradeCountAsString(this);
    }

    public String getVolumeAsString() {
        return getModel().getVolumeAsString(this);
    }

    public long[] getVolumePerCent() {
        return getModel().getVolumePerCent(this);
    }

    public long[] getVolumeCountPerCent() {
        return getModel().getVolumeCountPerCent(this);
    }

    public void showTogetherSellFlip() {
        showTogetherSell = ! showTogetherSell;
    }

    public void showTogetherBuyFlip() {
        showTogetherBuy = ! showTogetherBuy;
    }

    public boolean isShowTogetherBuy() {
        return showTogetherBuy;
    }

    public boolean isShowTogetherSell() {
        return showTogetherSell;
    }

    /**
     * Sets and returns the flag. The row is out of market when the gap to the next price differs
     * from one increment times the zoom steps. Example: increment 0.01 and zoom 5 give 0.05, so a
     * gap of 0.10 marks the row.
     */
    public static boolean checkOnOutOfMarket(PriceStat priceOrg) {
        double newPrice = priceOrg.nextPrice();
        double diff = Math.abs(newPrice - priceOrg.price);
        double inc = priceOrg.model.getPriceIncrements().getPriceIncrement(priceOrg.price, 1) *
            priceOrg.model.getZoomingSteps();
        return priceOrg.isOutFromMarket = TosMath.compare(diff, inc) != 0;
    }

    /**
     * Builds a new row below the next price: starting from `nextPrice`, it steps down through
     * `model.prevPrice` until the gap to this row is no more than one zoomed increment. The row is
     * not linked into the list.
     */
    public static PriceStat createUpperPriceStat(PriceStat priceOrg) {
        double newPrice = priceOrg.nextPrice();
        double inc = priceOrg.model.getPriceIncrements().getPriceIncrement(priceOrg.price, 1) *
            priceOrg.model.getZoomingSteps();
        while (TosMath.compare(newPrice - priceOrg.price, inc) > 0) {
            newPrice = priceOrg.model.prevPrice(newPrice);
        }
        return new PriceStat(newPrice, priceOrg.model);
    }

    public boolean isOutFromMarket() {
        return isOutFromMarket;
    }
}
