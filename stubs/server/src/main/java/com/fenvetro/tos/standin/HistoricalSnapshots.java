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
 * The snapshot of an underlying at a past time, from the market's walk run back: the underlying's
 * day up to that time as {@link OnDemand} tells it, and the chain of its options that had not
 * expired, each at its price of that time (bid and ask around it as the market quotes them) with
 * the volume of its day (the whole day's: the back-test asks for a day's end).
 */
public class HistoricalSnapshots {
    private static final long DAY = ThinkorswimDataRecord.PERIOD_DAY;

    private final Market market;
    private final OnDemand onDemand;

    public HistoricalSnapshots(Market market, OnDemand onDemand) {
        this.market = market;
        this.onDemand = onDemand;
    }

    /**
     * The snapshot of the symbol (or of an option's underlying) at the time; null for an unknown
     * symbol or a time the walk has no price of.
     */
    public UnderlyingSnapshot find(String symbol, long time) {
        Instrument instrument = market.getInstrument(symbol);
        if (instrument == null)
            return null;
        String underlying = instrument.getUnderlyingInstrument().getSymbol();
        UnderlyingSnapshot day = onDemand.snapshot(underlying, time);
        if (day == null)
            return null;
        Map<Integer, Map<Double, Instrument[]>> chain = new TreeMap<>();
        for (Instrument option : market.getOptions(underlying)) {
            if ((option.getExpirationDayId() + 1) * DAY <= time)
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
                double c = price(call, time);
                double p = price(put, time);
                pairs.add(new OptionPairData(bid(put, p), ask(put, p), volume(put, time), p,
                    bid(call, c), ask(call, c), volume(call, time), c, e.getKey(), e.getKey(), false,
                    call == null ? null : call.getSymbol(), put == null ? null : put.getSymbol(),
                    openInterest(put), openInterest(call)));
            }
            series.add(new OptionSeriesMonthData(underlying, null, any.getSPC(), any.getDV(), any.getExpirationDayId(),
                any.getRealExpirationDayId(), pairs, false, any.getExpirationStyle(), false, SettlementType.PM));
        }
        return new UnderlyingSnapshot(underlying, time, day.getOpen(), day.getHigh(), day.getLow(), day.getLast(),
            day.getVolume(), series, Market.INTEREST_RATE, day.getYesterdayClose(), day.getDescription(), day.getLast());
    }

    /** The option's price at the time, NaN for none. */
    private double price(Instrument option, long time) {
        return option == null ? Double.NaN : onDemand.price(option.getSymbol(), time);
    }

    /** The volume of the option's day bar that holds the time, NaN for none. */
    private double volume(Instrument option, long time) {
        if (option == null)
            return Double.NaN;
        List<Market.Bar> bars = market.getBars(option.getSymbol(), DAY, time - DAY);
        for (int i = bars.size() - 1; i >= 0; i--)
            if (bars.get(i).time <= time)
                return time - bars.get(i).time < DAY ? bars.get(i).volume : Double.NaN;
        return Double.NaN;
    }

    private double bid(Instrument option, double price) {
        if (Double.isNaN(price))
            return Double.NaN;
        double tick = market.getQuote(option.getSymbol()).tick;
        double half = Math.max(tick, price * 0.02) / 2;
        return price - half < 0 ? 0 : Market.round(price - half, tick);
    }

    private double ask(Instrument option, double price) {
        if (Double.isNaN(price))
            return Double.NaN;
        double tick = market.getQuote(option.getSymbol()).tick;
        return Market.round(price + Math.max(tick, price * 0.02) / 2, tick);
    }

    private double openInterest(Instrument option) {
        return option == null ? Double.NaN : market.getQuote(option.getSymbol()).openInterest;
    }
}
