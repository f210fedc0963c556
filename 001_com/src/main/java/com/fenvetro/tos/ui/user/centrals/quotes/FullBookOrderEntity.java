/*
 * Wraps one full-book order as a level II quote row, which reports its price and lot-scaled size
 * only on its own side and NaN on the other. Lot size and display name are derived once at
 * construction from the symbol, source, market maker and exchange code. toFullQuoteEntity copies
 * the row into a FullQuoteEntity, and the static hasZeroLots lets callers drop orders smaller than
 * one lot before wrapping them.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.math.InstrumentSource;
import com.fenvetro.tos.quotes.InstrumentMarketData;
import com.fenvetro.tos.ui.user.TrendDirection;
import com.fenvetro.tos.ui.user.centrals.quotes.coloring.FullQuoteColoringMode;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.util.SymbolUtil;
import com.dxfeed.event.market.Order;
import com.dxfeed.event.market.OrderSource;
import com.dxfeed.event.market.Side;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

/**
 * This class represents order of full book as Quote with possibility to filter all orders with zero lots
 */
public class FullBookOrderEntity implements LevelIIQuoteInfo {
    /**
     * Full book lot size for 10
     */
    @NonNls
    private static final Set<String> LOT_SIZE_10 = new HashSet<String>(Arrays.asList(
        "ACTpA", "ALRpB", "BACpL", "BH", "CMSpB", "GXPpA", "GXPpD", "GXPpE", "HBANP", "KSUp", "NMKpB", "NMKpC", "NVR"
    ));

    /**
     * Full book lot size for 1
     */
    @NonNls
    private static final Set<String> LOT_SIZE_1 = new HashSet<String>(Arrays.asList(
        "BRK/A", "SEB"
    ));

    private final Order order;
    private final int lotSize;
    private final String exchangeName;

    /**
     * Lot size and exchange name are fixed here from the order, while the remaining getters read
     * the wrapped order on each call.
     */
    public FullBookOrderEntity(Order order) {
        this.order = order;
        this.lotSize = getLotSize(order);
        this.exchangeName = getExchangeName(order);
    }

    @Override
    public String getSymbol() {
        return order.getEventSymbol();
    }

    @Override
    public double getAsk() {
        // A buy order reports NaN here and a sell order reports NaN from getBid. An order with any
        // other side value reports NaN from both.
        return order.getOrderSide() == Side.SELL ? order.getPrice() : Double.NaN;
    }

    @Override
    public double getBid() {
        return order.getOrderSide() == Side.BUY ? order.getPrice() : Double.NaN;
    }

    @Override
    public double getAskSize() {
        // Size is shown in lots, so 500 shares of an ordinary stock with lot size 100 show as 5.
        return order.getOrderSide() == Side.SELL ? order.getSize() / lotSize : Double.NaN;
    }

    @Override
    public double getBidSize() {
        return order.getOrderSide() == Side.BUY ? order.getSize() / lotSize : Double.NaN;
    }

    @Override
    public char getExchange() {
        return order.getExchangeCode();
    }

    @Override
    public OrderData getLevelIIOrder() {
        // Full-book rows carry no level II order and are never marked as a level II ask or bid.
        return null;
    }

    @Override
    public boolean isLevelIIAsk() {
        return false;
    }

    @Override
    public boolean isLevelIIBid() {
        return false;
    }

    @Override
    public String getExchangeName() {
        return exchangeName;
    }

    @Override
    public TrendDirection getColoring(FullQuoteColoring coloringIndex, FullQuoteColoringMode mode) {
        // Full-book rows are always neutral in colour and never blink, whatever coloring or mode
        // is requested.
        return TrendDirection.NEUTRAL;
    }

    @Override
    public boolean isFieldBlinking(FullQuoteColoring coloringIndex) {
        return false;
    }

    @Override
    public boolean isActiveFuture() {
        return false;
    }

    @Override
    public TrendDirection getColoring(FullQuoteColoring coloringIndex) {
        return TrendDirection.NEUTRAL;
    }

    public FullQuoteEntity toFullQuoteEntity(TimingContext timingContext, InstrumentSource instrumentSource) {
        // Only the market data fields set below are filled, and the side this order is not on
        // stays NaN.
        final InstrumentMarketData imd = new InstrumentMarketData(getSymbol());
        imd.setAsk(getAsk());
        imd.setAskSize(getAskSize());
        imd.setBid(getBid());
        imd.setBidSize(getBidSize());

        final FullQuote fq = new FullQuote(timingContext, getSymbol(), imd, CoercedStrikeCalculatorProvider.INSTANCE);

        final Instrument instrument = instrumentSource.getInstrument(getSymbol());
        // The reference symbol is copied only for product instruments. The anchor is set even when
        // the instrument lookup returns null.
        if (instrument != null && instrument.isProduct()) {
            fq.setRefSymbol(instrument.getRefSymbol());
        }

        final FullQuoteEntity fqe = new FullQuoteEntity(fq);
        fqe.setMMID(getExchangeName());
        fqe.setExchange(getExchange());
        fqe.setAnchorInstrument(instrument);

        return fqe;
    }

    public static boolean hasZeroLots(Order order) {
        // An order is below one lot when its size divided by its lot size is under 1, for example
        // 50 shares of a stock with the default lot size of 100.
        return order.getSize() / getLotSize(order) < 1;
    }

    private static int getLotSize(Order order) {
        String symbol = order.getEventSymbol();
        // The one-lot list is checked before the ten-lot list. After that, futures and option
        // symbols use 1 and every other symbol uses 100.
        if (LOT_SIZE_1.contains(symbol)) {
            return 1;
        } else if (LOT_SIZE_10.contains(symbol)) {
            return 10;
        } else if (SymbolUtil.isFuturesSymbol(symbol) || SymbolUtil.isOptionSymbol(symbol)) {
            return 1;
        } else {
            return 100;
        }
    }

    @NonNls
    private static String getExchangeName(Order order) {
        // Composite-source orders always show as COMPOSITE. Otherwise the market maker is used,
        // then the exchange id found from the exchange code and option flag, then the bare
        // exchange code character.
        if (order.getSource() == OrderSource.COMPOSITE_BID || order.getSource() == OrderSource.COMPOSITE_ASK) {
            return "COMPOSITE";
        }

        String mmid = order.getMarketMaker();
        if (mmid == null) {
            Exchange exchange = Exchange.findByCharCode(
                    order.getExchangeCode(), SymbolUtil.isOptionSymbol(order.getEventSymbol()), null);
            if (exchange == null) {
                mmid = Character.toString(order.getExchangeCode());
            } else {
                mmid = exchange.getId();
            }
        }
        return mmid;
    }
}
