/*
 * Part of the trading server stand-in (stubs/server): InstrumentManagementService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.rbm.RBMParameters;
import com.fenvetro.tos.api.InstrumentNotFoundException;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.forex.fxmap.ForexCurrencyMapEntity;
import com.fenvetro.tos.data.instument.Instruments;
import com.fenvetro.tos.data.instument.PackedInstruments;
import com.fenvetro.tos.data.risks.ExpectedPriceRange;
import com.fenvetro.tos.data.risks.ExpectedPriceRanges;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.util.ForexSymbolUtil;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Answers the instrument calls from the instruments of the market (the data file's; a single one
 * may also be an economic data series of the research): single
 * instruments, several packed as the client unpacks them, the class of an underlying (it and its
 * options; a futures product and its futures), symbols by type, the forex pairs of the currency map
 * and the futures products' contract history, and the expected price ranges of the instruments
 * that options are not. An unknown symbol fails with {@link InstrumentNotFoundException}, which the
 * client shows as an unknown symbol. The data file holds no risk-based margin groups or AM-settled
 * roots, so those come back empty.
 */
public class InstrumentManagementAnswers {
    private final TradingServerStandIn server;

    public InstrumentManagementAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public Instrument getInstrument(String symbol) throws InstrumentNotFoundException {
        Instrument instrument = server.getMarket().getInstrument(symbol);
        if (instrument == null)
            instrument = server.getResearch().getEconomicInstrument(symbol);
        if (instrument == null)
            throw new InstrumentNotFoundException(symbol, null);
        return instrument;
    }

    /**
     * The instruments of the symbols known; the unknown ones are left out.
     */
    public Instruments getInstrumentsPacked(Collection<String> symbols) {
        List<Instrument> result = new ArrayList<>();
        for (String symbol : new LinkedHashSet<>(symbols)) {
            Instrument instrument = server.getMarket().getInstrument(symbol);
            if (instrument != null)
                result.add(instrument);
        }
        return PackedInstruments.create(result);
    }

    /**
     * The class of the symbol: an underlying (or the underlying of an option) with its options, or
     * a futures product (or the product of a future) with its futures.
     */
    public Instruments getInstrumentListPacked(String symbol, boolean findOtherExpirations)
        throws InstrumentNotFoundException
    {
        Market market = server.getMarket();
        Instrument instrument = market.getInstrument(symbol);
        String product = instrument != null && instrument.isFuture() ? instrument.getParentInstrument().getSymbol() :
            SymbolUtil.isFuturesSymbol(symbol) ? SymbolUtil.getFuturesRootSymbol(SymbolUtil.restoreNamespace(symbol)) : null;
        List<Instrument> result = new ArrayList<>();
        if (product != null) {
            for (String s : market.getSymbols()) {
                Instrument future = market.getInstrument(s);
                if (future.isFuture() && future.getParentInstrument().getSymbol().equals(product)) {
                    if (result.isEmpty())
                        result.add(market.getInstrument(product));
                    result.add(future);
                }
            }
        } else if (instrument != null) {
            Instrument underlying = instrument.getUnderlyingInstrument();
            result.add(underlying);
            result.addAll(market.getOptions(underlying.getSymbol()));
        }
        if (result.isEmpty())
            throw new InstrumentNotFoundException(symbol, null);
        return PackedInstruments.create(result);
    }

    /**
     * The contracts a futures product stood for since the time: its first future of the data file
     * from the start; other symbols have none.
     */
    public SortedMap<Long, String> getHistoryForSymbol(String underlying, long from, long to) {
        SortedMap<Long, String> result = new TreeMap<>();
        Market market = server.getMarket();
        for (String s : market.getSymbols()) {
            Instrument future = market.getInstrument(s);
            if (future.isFuture() && future.getParentInstrument().getSymbol().equals(SymbolUtil.restoreNamespace(underlying))) {
                result.put(0L, future.getSymbol());
                break;
            }
        }
        return result;
    }

    public Collection<String> getAmSettledInstrumentRoots() {
        return Collections.emptyList();
    }

    public RBMParameters getRBMParameters() {
        return new RBMParameters(Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap(),
            Collections.emptyMap());
    }

    /**
     * The symbols of the type with their descriptions.
     */
    public Map<String, String> getSymbols(InstrumentType type) {
        Map<String, String> result = new LinkedHashMap<>();
        Market market = server.getMarket();
        for (String s : market.getSymbols()) {
            Instrument instrument = market.getInstrument(s);
            if (type == null || instrument.getType() == type)
                result.put(s, String.valueOf(instrument.getDescription()));
        }
        return result;
    }

    /**
     * The forex pairs of each currency of the map that is one of their two.
     */
    public Map<ForexCurrencyMapEntity, Collection<String>> getFxMapSymbols() {
        Map<ForexCurrencyMapEntity, Collection<String>> result = new EnumMap<>(ForexCurrencyMapEntity.class);
        for (String s : server.getMarket().getSymbols()) {
            if (!ForexSymbolUtil.isForexSymbol(s))
                continue;
            for (String code : new String[] {s.substring(0, 3), s.substring(4, 7)}) {
                ForexCurrencyMapEntity entity = ForexCurrencyMapEntity.findByCurrencyCode(code);
                if (entity != null)
                    result.computeIfAbsent(entity, e -> new ArrayList<>()).add(s);
            }
        }
        return result;
    }

    /**
     * The expected price range of each instrument but the options: the move, as a share of its
     * price, of one standard deviation of its walk over a month, down and up.
     */
    public ExpectedPriceRanges findAllExpectedPriceRangesWithVersion() {
        List<ExpectedPriceRange> result = new ArrayList<>();
        Market market = server.getMarket();
        for (String s : market.getSymbols()) {
            Instrument instrument = market.getInstrument(s);
            if (instrument.isOption())
                continue;
            double move = market.getData(s).volatility * Math.sqrt(1 / 12.0);
            result.add(new ExpectedPriceRange(instrument.getInstrumentId(), s, null, -move, move));
        }
        return new ExpectedPriceRanges(result, 1);
    }
}
