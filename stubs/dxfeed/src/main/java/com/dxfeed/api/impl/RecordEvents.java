// Part of the stand-in for the outside dxFeed API, which no registry serves: how the records of
// the quote-data collectors become its events.
package com.dxfeed.api.impl;

import com.dxfeed.event.market.MarketEvent;
import com.dxfeed.event.market.Order;
import com.dxfeed.event.market.OrderSource;
import com.dxfeed.event.market.Quote;
import com.dxfeed.event.market.Side;
import com.dxfeed.event.market.TimeAndSale;
import com.dxfeed.event.market.Trade;
import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.QDContract;
import com.fenvetro.qd.kit.WideDecimalField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.util.WideDecimal;

import java.util.ArrayList;
import java.util.List;

/**
 * The records each event type comes from, found in the scheme by name, and the filling of an event
 * from a record, whose fields are found by name ({@code Record.Field}):
 * <ul>
 * <li>{@link Quote} from the ticker's {@code Quote} record: {@code Bid.Price}, {@code Bid.Size},
 * {@code Bid.Exchange} and the same of {@code Ask};</li>
 * <li>{@link Trade} from the ticker's {@code Trade} record: {@code Last.Price}, {@code Last.Size},
 * {@code Last.Time}, {@code Last.Exchange} and {@code Volume};</li>
 * <li>{@link TimeAndSale} from the history's {@code TimeAndSale} record: {@code Time},
 * {@code Exchange}, {@code Price}, {@code Size}, {@code Bid.Price}, {@code Ask.Price},
 * {@code ExchangeSaleConditions} and {@code Flags}: aggressor side code in bits 5-6, trade
 * through exempt character in bits 8-15;</li>
 * <li>{@link Order} from the history's {@code Order#SOURCE} records, one a book (the source named
 * after '#'): {@code Index}, {@code Time}, {@code Price}, {@code Size}, {@code MMID} and
 * {@code Flags}: side code in bits 2-3 (see {@link Side#valueOf(int)}), exchange character in bits
 * 4-10. The record's event flags go with the order.</li>
 * </ul>
 * Prices and sizes are decimal fields; times are seconds.
 */
final class RecordEvents {
    static final String QUOTE = "Quote";
    static final String TRADE = "Trade";
    static final String TIME_AND_SALE = "TimeAndSale";
    static final String ORDER_PREFIX = "Order#";

    private RecordEvents() {
    }

    /**
     * Returns the kind of collector the events of the type come from, or null for a type no record
     * gives.
     */
    static QDContract contract(Class<?> eventType) {
        if (eventType == Quote.class || eventType == Trade.class)
            return QDContract.TICKER;
        if (eventType == TimeAndSale.class || eventType == Order.class)
            return QDContract.HISTORY;
        return null;
    }

    /**
     * Returns the records of the scheme that the events of the type come from.
     */
    static List<DataRecord> records(DataScheme scheme, Class<?> eventType) {
        List<DataRecord> records = new ArrayList<>();
        for (int i = 0; i < scheme.getRecordCount(); i++) {
            String name = scheme.getRecord(i).getName();
            if (eventType == Quote.class ? name.equals(QUOTE) : eventType == Trade.class ? name.equals(TRADE) :
                eventType == TimeAndSale.class ? name.equals(TIME_AND_SALE) :
                eventType == Order.class && name.startsWith(ORDER_PREFIX))
                records.add(scheme.getRecord(i));
        }
        return records;
    }

    /**
     * Returns the event that the record gives, of the symbol, or null when it gives none.
     */
    static MarketEvent toEvent(RecordCursor cursor, String symbol) {
        String name = cursor.getRecord().getName();
        if (name.equals(QUOTE))
            return fillQuote(new Quote(symbol), cursor);
        if (name.equals(TRADE))
            return fillTrade(new Trade(symbol), cursor);
        if (name.equals(TIME_AND_SALE))
            return toTimeAndSale(cursor, symbol);
        if (name.startsWith(ORDER_PREFIX))
            return toOrder(cursor, symbol);
        return null;
    }

    static Quote fillQuote(Quote quote, RecordCursor cursor) {
        quote.setBidPrice(decimal(cursor, "Bid.Price"));
        quote.setBidSizeAsDouble(decimal(cursor, "Bid.Size"));
        quote.setBidExchangeCode((char) integer(cursor, "Bid.Exchange"));
        quote.setAskPrice(decimal(cursor, "Ask.Price"));
        quote.setAskSizeAsDouble(decimal(cursor, "Ask.Size"));
        quote.setAskExchangeCode((char) integer(cursor, "Ask.Exchange"));
        return quote;
    }

    static Trade fillTrade(Trade trade, RecordCursor cursor) {
        trade.setPrice(decimal(cursor, "Last.Price"));
        trade.setSizeAsDouble(decimal(cursor, "Last.Size"));
        trade.setTime(integer(cursor, "Last.Time") * 1000L);
        trade.setExchangeCode((char) integer(cursor, "Last.Exchange"));
        trade.setDayVolumeAsDouble(decimal(cursor, "Volume"));
        return trade;
    }

    private static TimeAndSale toTimeAndSale(RecordCursor cursor, String symbol) {
        TimeAndSale tns = new TimeAndSale(symbol);
        tns.setTime(integer(cursor, "Time") * 1000L);
        tns.setExchangeCode((char) integer(cursor, "Exchange"));
        tns.setPrice(decimal(cursor, "Price"));
        tns.setSize((long) decimal(cursor, "Size"));
        tns.setBidPrice(decimal(cursor, "Bid.Price"));
        tns.setAskPrice(decimal(cursor, "Ask.Price"));
        tns.setExchangeSaleConditions(text(cursor, "ExchangeSaleConditions"));
        int flags = integer(cursor, "Flags");
        tns.setAggressorSide(Side.valueOf(flags >> 5 & 3));
        tns.setTradeThroughExempt((char) (flags >> 8 & 0xff));
        return tns;
    }

    private static Order toOrder(RecordCursor cursor, String symbol) {
        Order order = new Order(symbol);
        order.setSource(OrderSource.valueOf(cursor.getRecord().getName().substring(ORDER_PREFIX.length())));
        order.setIndex(integer(cursor, "Index"));
        order.setTime(integer(cursor, "Time") * 1000L);
        order.setEventFlags(cursor.getEventFlags());
        order.setPrice(decimal(cursor, "Price"));
        order.setSize((long) decimal(cursor, "Size"));
        order.setMarketMaker(text(cursor, "MMID"));
        int flags = integer(cursor, "Flags");
        order.setOrderSide(Side.valueOf(flags >> 2 & 3));
        order.setExchangeCode((char) (flags >> 4 & 0x7f));
        return order;
    }

    /**
     * Returns the index of the record's int field of the name, or -1 when it has none.
     */
    private static int field(DataRecord record, String name) {
        String fullName = record.getName() + "." + name;
        for (int i = 0; i < record.getIntFieldCount(); i++)
            if (record.getIntField(i).getName().equals(fullName))
                return i;
        return -1;
    }

    private static int integer(RecordCursor cursor, String name) {
        int i = field(cursor.getRecord(), name);
        return i < 0 ? 0 : cursor.getInt(i);
    }

    /**
     * The value of a decimal field, NaN when the record has no such field.
     */
    private static double decimal(RecordCursor cursor, String name) {
        int i = field(cursor.getRecord(), name);
        if (i < 0)
            return Double.NaN;
        DataIntField f = cursor.getRecord().getIntField(i);
        return f instanceof WideDecimalField ? WideDecimal.toDouble(cursor.getLong(i)) : f.toDouble(cursor.getInt(i));
    }

    /**
     * The text form of a field, null when the record has no such field or it is empty.
     */
    private static String text(RecordCursor cursor, String name) {
        int i = field(cursor.getRecord(), name);
        String s = i < 0 ? null : cursor.getRecord().getIntField(i).toString(cursor.getInt(i));
        return s == null || s.isEmpty() ? null : s;
    }
}
