/*
 * Part of the trading server stand-in (stubs/server): the quotes of past days.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.SettlementType;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.qdext.ThinkorswimDataRecord;
import com.fenvetro.tos.snapshot.OptionPairData;
import com.fenvetro.tos.snapshot.OptionSeriesMonthData;
import com.fenvetro.tos.snapshot.UnderlyingSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The snapshot of an underlying at the end of a past day, from the market's walk run back: the
 * day's bar of the underlying, the day before's close, and the chain of its options that had not
 * expired, each at its price of that day's close (bid and ask around it as the market quotes
 * them).
 */
public class HistoricalSnapshots {
    private static final long DAY = ThinkorswimDataRecord.PERIOD_DAY;

    private final Market market;

    public HistoricalSnapshots(Market market) {
        this.market = market;
    }

    /**
     * The snapshot of the symbol (or of an option's underlying) at the end of the day of the time;
     * null for an unknown symbol or a day the walk has no bar of.
     */
    public UnderlyingSnapshot find(String symbol, long time) {
        Instrument instrument = market.getInstrument(symbol);
        if (instrument == null)
            return null;
        String underlying = instrument.getUnderlyingInstrument().getSymbol();
        List<Market.Bar> bars = market.getBars(underlying, DAY, time - 7 * DAY);
        int at = dayOf(bars, time);
        if (at < 0)
            return null;
        Market.Bar day = bars.get(at);
        double yesterdayClose = at > 0 ? bars.get(at - 1).close : day.open;
        Map<Integer, Map<Double, Instrument[]>> chain = new TreeMap<>();
        for (Instrument option : market.getOptions(underlying)) {
            if (option.getExpirationDayId() * DAY <= day.time)
                continue;
            Instrument[] pair = chain.computeIfAbsent(option.getExpirationDayId(), d -> new TreeMap<>())
                .computeIfAbsent(option.getStrike(), s -> new Instrument[2]);
            pair[option.getOptionType() == OptionType.CALL ? 0 : 1] = option;
        }
        List<OptionSeriesMonthData> series = new ArrayList<>();
        for (Map<Double, Instrument[]> strikes : chain.values()) {
            List<OptionPairData> pairs = new ArrayList<>();
            Instrument any = null;
            for (Map.Entry<Double, Instrument[]> e : strikes.entrySet()) {
                Instrument call = e.getValue()[0];
                Instrument put = e.getValue()[1];
                any = call != null ? call : put;
                Market.Bar c = close(call, time);
                Market.Bar p = close(put, time);
                pairs.add(new OptionPairData(bid(put, p), ask(put, p), p == null ? Double.NaN : p.volume,
                    p == null ? Double.NaN : p.close, bid(call, c), ask(call, c), c == null ? Double.NaN : c.volume,
                    c == null ? Double.NaN : c.close, e.getKey(), e.getKey(), false,
                    call == null ? null : call.getSymbol(), put == null ? null : put.getSymbol(),
                    openInterest(put), openInterest(call)));
            }
            series.add(new OptionSeriesMonthData(underlying, null, any.getSPC(), any.getDV(), any.getExpirationDayId(),
                any.getRealExpirationDayId(), pairs, false, any.getExpirationStyle(), false, SettlementType.PM));
        }
        return new UnderlyingSnapshot(underlying, time, day.open, day.high, day.low, day.close, day.volume, series,
            Market.INTEREST_RATE, yesterdayClose, market.getData(underlying).description, day.close);
    }

    /** The index of the bar of the day that holds the time, -1 for none. */
    private static int dayOf(List<Market.Bar> bars, long time) {
        for (int i = bars.size() - 1; i >= 0; i--)
            if (bars.get(i).time <= time)
                return time - bars.get(i).time < DAY ? i : -1;
        return -1;
    }

    /** The option's bar of the day that holds the time, null for none. */
    private Market.Bar close(Instrument option, long time) {
        if (option == null)
            return null;
        List<Market.Bar> bars = market.getBars(option.getSymbol(), DAY, time - DAY);
        int at = dayOf(bars, time);
        return at < 0 ? null : bars.get(at);
    }

    private double bid(Instrument option, Market.Bar bar) {
        if (bar == null)
            return Double.NaN;
        double half = Math.max(market.getQuote(option.getSymbol()).tick, bar.close * 0.02) / 2;
        return bar.close - half < 0 ? 0 : Market.round(bar.close - half, market.getQuote(option.getSymbol()).tick);
    }

    private double ask(Instrument option, Market.Bar bar) {
        if (bar == null)
            return Double.NaN;
        double half = Math.max(market.getQuote(option.getSymbol()).tick, bar.close * 0.02) / 2;
        return Market.round(bar.close + half, market.getQuote(option.getSymbol()).tick);
    }

    private double openInterest(Instrument option) {
        return option == null ? Double.NaN : market.getQuote(option.getSymbol()).openInterest;
    }
}
