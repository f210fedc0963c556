/*
 * Builds a HistoricalInstrumentsBunch from a parent instrument and its option series months.
 * createInstruments walks every month and strike pair and asks the subclass hook
 * getOptionInstrument for a call and then a put. It collects the results in a list that starts
 * with the parent, along with a map keyed by option symbol. Both subclasses here build through
 * createSnapshotOption. That method derives the option symbol and builds the option from the
 * underlying last price and the settlement type looked up for that symbol.
 */
package com.fenvetro.tos.ui.user.centrals.optionsfactory;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.SettlementType;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.snapshot.OptionPairData;
import com.fenvetro.tos.snapshot.OptionSeriesMonthData;
import com.fenvetro.tos.ui.user.util.HistoricalInstrumentsBunch;
import com.fenvetro.tos.ui.user.util.VolatilityClientSideUtil;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Timing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

abstract class AbstractOptionsFactory {
    private static final List<OptionType> OPTION_TYPES = Arrays.asList(OptionType.CALL, OptionType.PUT);

    private final double last;
    private final Function<String, SettlementType> settlementTypeFunc;

    protected AbstractOptionsFactory(double last, Function<String, SettlementType> settlementTypeFunc) {
        this.last = last;
        this.settlementTypeFunc = settlementTypeFunc;
    }

    /**
     * Example: two months with three pairs each give a list of thirteen instruments, parent first.
     * If two options share a symbol, the map keeps the later one while the list keeps both. The
     * parent is not put in the map.
     */
    public HistoricalInstrumentsBunch createInstruments(Instrument parentInstrument,
                                                        List<OptionSeriesMonthData> optionSeriesMonthDatas) {
        List<Instrument> instruments = new ArrayList<>();
        Map<String, Instrument> symbolsToInstruments = new HashMap<>();
        instruments.add(parentInstrument);
        for (OptionSeriesMonthData month : optionSeriesMonthDatas) {
            // The last trading day is taken as the day whose id is one below the expiration day
            // id.
            Timing.Day lastTradingDay = TimeDef.SERVER.getById(month.getExpirationDayId() - 1);
            Timing.Day realExpirationDay = TimeDef.SERVER.getById(month.getRealExpirationDayId());

            for (OptionPairData pair : month.getOptionPairDatas()) {
                for (OptionType optionType : OPTION_TYPES) {
                    Instrument optionInstrument = getOptionInstrument(pair, optionType, pair.getStrike(), month,
                            lastTradingDay, realExpirationDay);
                    instruments.add(optionInstrument);
                    symbolsToInstruments.put(optionInstrument.getSymbol(), optionInstrument);
                }
            }
        }
        return new HistoricalInstrumentsBunch(instruments, symbolsToInstruments);
    }

    protected abstract Instrument getOptionInstrument(OptionPairData pair, OptionType type, double strike,
                                                      OptionSeriesMonthData month, Timing.Day lastTradingDay,
                                                      Timing.Day realExpirationDay);

    protected Instrument createSnapshotOption(OptionPairData pair, OptionType type, double strike,
                                              OptionSeriesMonthData month, Timing.Day lastTradingDay,
                                              Timing.Day realExpirationDay, int instrumentId) {
        String optionSymbol = VolatilityClientSideUtil.getOptionSymbol(pair, type);

        // settlementTypeFunc is called once for each option created.
        return VolatilityClientSideUtil.createSnapshotOption(optionSymbol, strike, month, lastTradingDay,
                realExpirationDay, type, instrumentId, last, settlementTypeFunc.apply(optionSymbol));
    }

}
