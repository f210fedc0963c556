/*
 * Part of the trading server stand-in (stubs/server): the market of past days, played back.
 */
package com.fenvetro.tos.standin;

import com.dxfeed.ondemand.impl.MarketDataToken;
import com.fenvetro.io.ByteArrayOutput;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.qtp.BinaryQTPComposer;
import com.fenvetro.qd.qtp.MessageType;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.qdext.records.FundamentalRecord;
import com.fenvetro.tos.qdext.records.QuoteRecord;
import com.fenvetro.tos.qdext.records.TimeAndSaleRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.tos.qdext.records.TradeRecord;
import com.fenvetro.tos.snapshot.UnderlyingSnapshot;
import com.fenvetro.toschart.net.HistoryDataRequest;
import com.fenvetro.toschart.net.HistoryDataResponse;
import com.fenvetro.util.Timing;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The market as it was at a past time, from the walk the {@link Market} runs back: for each minute
 * its bar, the price moving from the minute's open to its close within it. It serves
 * <ul>
 * <li>the market data on demand ({@code /ondemand/records} of the web server, which the client's
 * replay reads): for the records and symbols it is sent (lines of record name, symbol and, for a
 * history record, the time it is wanted from, tab-separated) the records at the {@code time} asked,
 * in the scheme's binary form; with {@code since}, only what changed after that time (the quote,
 * trade and day of each symbol, the bars from the one that held that time, the minutes' trades);</li>
 * <li>the snapshot of a symbol's day at a time, and the bars of a span for the chart engine.</li>
 * </ul>
 */
public class OnDemand {
    private static final long MINUTE = Market.MINUTE;
    private static final long DAY = 24 * 60 * MINUTE;
    /** How far back a symbol's trades go in the time and sales of a snapshot. */
    private static final long TRADES_BACK = 60 * MINUTE;
    /** How far back the bars of a history record go when its subscription names no time. */
    private static final long BARS_BACK = 5 * DAY;

    private final Market market;
    private final StandInData data;
    private final WebServer web;
    private final ZoneId zone;
    private final Timing timing;
    private final long start;
    /** The minutes fetched of each symbol, by their time. */
    private final Map<String, NavigableMap<Long, Market.Bar>> minutes = new ConcurrentHashMap<>();

    public OnDemand(Market market, StandInData data, WebServer web, long start) {
        this.market = market;
        this.data = data;
        this.web = web;
        this.zone = ZoneId.of(data.server.timeZone);
        this.timing = new Timing(TimeZone.getTimeZone(zone));
        this.start = start;
        web.serve("/ondemand/records", query -> new WebServer.Response("application/octet-stream",
            records(query.get("subscription"), Long.parseLong(query.get("time")),
                query.containsKey("since") ? Long.parseLong(query.get("since")) : null)));
    }

    /**
     * Admits to the data on demand of the web server, for the span the market's walk goes back.
     */
    public MarketDataToken token() {
        return new MarketDataToken(true, start - Market.HISTORY_DAYS * DAY, System.currentTimeMillis(),
            web.url("/ondemand/records"));
    }

    // ==================== records ====================

    byte[] records(String subscription, long time, Long since) {
        RecordBuffer buffer = new RecordBuffer();
        DataScheme scheme = null;
        for (String line : subscription == null ? new String[0] : subscription.split("\n")) {
            String[] parts = line.split("\t");
            if (parts.length < 2)
                continue;
            DataRecord record = ThinkorswimDataScheme.getInstance().findRecordByName(parts[0]);
            String symbol = market.resolve(parts[1]);
            if (record == null || symbol == null)
                continue;
            scheme = record.getScheme();
            long from = parts.length > 2 ? Long.parseLong(parts[2]) : 0;
            add(buffer, (DataRecordImpl) record, parts[1], symbol, from, time, since);
        }
        ByteArrayOutput out = new ByteArrayOutput();
        if (scheme != null && !buffer.isEmpty()) {
            BinaryQTPComposer composer = new BinaryQTPComposer(scheme);
            composer.setOutput(out);
            composer.beginMessage(MessageType.RAW_DATA);
            for (RecordCursor c; (c = buffer.next()) != null; )
                composer.append(c);
            composer.endMessage();
        }
        return out.toByteArray();
    }

    private void add(RecordBuffer buffer, DataRecordImpl record, String name, String symbol, long from, long time,
        Long since)
    {
        Market.Quote now = market.getQuote(symbol);
        double price = price(symbol, time);
        if (Double.isNaN(price))
            return;
        boolean flat = now.type == InstrumentType.INDEX;
        double bid = flat ? price : now.round(price - now.tick);
        double ask = flat ? price : now.round(price + now.tick);
        Day day = day(symbol, time);
        if (record instanceof QuoteRecord) {
            QuoteRecord r = (QuoteRecord) record;
            RecordCursor c = record.add(buffer, name);
            r.setBidPrice(c, bid);
            r.setAskPrice(c, ask);
            r.setBidSize(c, flat ? 0 : 100 * (1 + (time / 1000) % 9));
            r.setAskSize(c, flat ? 0 : 100 * (1 + (time / 7000) % 9));
            r.setBidExchange(c, now.exchange);
            r.setAskExchange(c, now.exchange);
            r.setBidTime(c, time);
            r.setAskTime(c, time);
        } else if (record instanceof TradeRecord) {
            TradeRecord r = (TradeRecord) record;
            RecordCursor c = record.add(buffer, name);
            r.setLastPrice(c, now.round(price));
            r.setLastSize(c, flat ? 0 : 100);
            r.setLastExchange(c, now.exchange);
            r.setLastTime(c, time);
            r.setLastTick(c, price >= day.prevClose ? 1 : -1);
            r.setLastChange(c, now.round(price) - day.prevClose);
            r.setVolume(c, flat ? 0 : day.volume);
            r.setDayId(c, timing.getByTime(time));
        } else if (record instanceof FundamentalRecord) {
            FundamentalRecord r = (FundamentalRecord) record;
            RecordCursor c = record.add(buffer, name);
            r.setOpenPrice(c, day.open);
            r.setHighPrice(c, day.high);
            r.setLowPrice(c, day.low);
            r.setClosePrice(c, day.prevClose);
        } else if (record instanceof TradeHistoryRecord) {
            TradeHistoryRecord r = (TradeHistoryRecord) record;
            long first = from > 0 ? from : time - BARS_BACK;
            for (Market.Bar bar : bars(symbol, r.getAggregationPeriod(), first, time)) {
                if (since != null && bar.time + r.getAggregationPeriod() <= since)
                    continue;
                RecordCursor c = record.add(buffer, name);
                r.setTime(c, bar.time);
                r.setOpen(c, bar.open);
                r.setHigh(c, bar.high);
                r.setLow(c, bar.low);
                r.setClose(c, bar.close);
                r.setVolume(c, bar.volume);
                r.setPrice(c, bar.close);
                r.setVWAP(c, (bar.high + bar.low + bar.close) / 3);
            }
        } else if (record instanceof TimeAndSaleRecord) {
            TimeAndSaleRecord r = (TimeAndSaleRecord) record;
            long first = since != null ? since : Math.max(from, time - TRADES_BACK);
            for (Market.Bar bar : minutes(symbol, first).subMap(first, false, time, true).values()) {
                if (flat)
                    break;
                RecordCursor c = record.add(buffer, name);
                r.setTime(c, bar.time);
                r.setSequence(c, 0);
                r.setExchange(c, now.exchange);
                r.setPrice(c, bar.close);
                r.setSize(c, bar.volume);
                r.setBidPrice(c, now.round(bar.close - now.tick));
                r.setAskPrice(c, now.round(bar.close + now.tick));
                r.setFlags(c, 0);
            }
        }
    }

    // ==================== snapshots and chart data ====================

    /**
     * The day of the symbol up to the time: open, high, low, last, volume and the close before.
     */
    public UnderlyingSnapshot snapshot(String symbol, long time) {
        String s = market.resolve(symbol);
        double price = s == null ? Double.NaN : price(s, time);
        if (Double.isNaN(price))
            return null;
        Day day = day(s, time);
        Market.Quote now = market.getQuote(s);
        return new UnderlyingSnapshot(symbol, time, day.open, day.high, day.low, now.round(price), day.volume,
            new ArrayList<>(), Market.INTEREST_RATE, day.prevClose, market.getData(s).description);
    }

    /**
     * The bars of the symbol of the request's period over its span.
     */
    public HistoryDataResponse chartData(HistoryDataRequest request) {
        String symbol = market.resolve(request.getSymbol());
        List<Market.Bar> bars = symbol == null ? List.of() :
            bars(symbol, request.getAggregationPeriod(), request.getFromTime(), request.getToTime());
        long[] times = new long[bars.size()];
        double[][] values = new double[5][bars.size()];
        for (int i = 0; i < bars.size(); i++) {
            Market.Bar bar = bars.get(i);
            times[i] = bar.time;
            values[0][i] = bar.open;
            values[1][i] = bar.high;
            values[2][i] = bar.low;
            values[3][i] = bar.close;
            values[4][i] = bar.volume;
        }
        return new HistoryDataResponse(request.getSymbol(), times, values[0], values[1], values[2], values[3], values[4]);
    }

    // ==================== the walk ====================

    /** A symbol's day up to a time. */
    static final class Day {
        double open = Double.NaN;
        double high = Double.NEGATIVE_INFINITY;
        double low = Double.POSITIVE_INFINITY;
        double prevClose = Double.NaN;
        double volume;
    }

    private Day day(String symbol, long time) {
        long dayStart = Instant.ofEpochMilli(time).atZone(zone).toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli();
        NavigableMap<Long, Market.Bar> all = minutes(symbol, dayStart - DAY);
        Day day = new Day();
        Map.Entry<Long, Market.Bar> before = all.lowerEntry(dayStart);
        for (Market.Bar bar : all.subMap(dayStart, true, time, true).values()) {
            if (Double.isNaN(day.open))
                day.open = bar.open;
            boolean current = bar.time + MINUTE > time;
            double close = current ? price(symbol, time) : bar.close;
            day.high = Math.max(day.high, current ? Math.max(bar.open, close) : bar.high);
            day.low = Math.min(day.low, current ? Math.min(bar.open, close) : bar.low);
            day.volume += current ? Math.floor(bar.volume * (time - bar.time) / MINUTE) : bar.volume;
        }
        day.prevClose = before != null ? before.getValue().close : day.open;
        return day;
    }

    /**
     * The price at the time: within its minute, from the minute's open toward its close.
     */
    double price(String symbol, long time) {
        Map.Entry<Long, Market.Bar> e = minutes(symbol, time - DAY).floorEntry(time);
        if (e == null)
            return Double.NaN;
        Market.Bar bar = e.getValue();
        double share = Math.min(1, (double) (time - bar.time) / MINUTE);
        return bar.open + (bar.close - bar.open) * share;
    }

    /**
     * The bars of the period from the one that holds the first time to the one that holds the last,
     * which ends at the last time.
     */
    List<Market.Bar> bars(String symbol, long period, long first, long last) {
        List<Market.Bar> result = new ArrayList<>();
        for (Market.Bar bar : market.getBars(symbol, period, first)) {
            if (bar.time > last)
                break;
            if (period > 0 && bar.time + period > last) {
                // The bar the time is in: its minutes so far.
                double open = Double.NaN, high = Double.NEGATIVE_INFINITY, low = Double.POSITIVE_INFINITY, volume = 0;
                double close = price(symbol, last);
                for (Market.Bar m : minutes(symbol, bar.time).subMap(bar.time, true, last, true).values()) {
                    if (Double.isNaN(open))
                        open = m.open;
                    boolean current = m.time + MINUTE > last;
                    high = Math.max(high, current ? Math.max(m.open, close) : m.high);
                    low = Math.min(low, current ? Math.min(m.open, close) : m.low);
                    volume += current ? 0 : m.volume;
                }
                if (!Double.isNaN(open))
                    result.add(new Market.Bar(bar.time, open, high, low, close, volume));
                break;
            }
            result.add(bar);
        }
        return result;
    }

    /**
     * The symbol's minutes from the time on (those fetched before included).
     */
    private NavigableMap<Long, Market.Bar> minutes(String symbol, long from) {
        NavigableMap<Long, Market.Bar> kept = minutes.get(symbol);
        if (kept != null && !kept.isEmpty() && kept.firstKey() <= from)
            return kept;
        NavigableMap<Long, Market.Bar> fetched = new TreeMap<>();
        for (Market.Bar bar : market.getBars(symbol, MINUTE, from))
            fetched.put(bar.time, bar);
        if (kept != null && !kept.isEmpty())
            fetched.putAll(kept.tailMap(fetched.isEmpty() ? Long.MIN_VALUE : fetched.lastKey(), false));
        minutes.put(symbol, fetched);
        return fetched;
    }
}
