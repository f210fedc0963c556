/*
 * Creates option instruments through createSnapshotOption and gives each a distinct id, counted
 * down from a starting maximum.
 */
package com.fenvetro.tos.ui.user.centrals.optionsfactory;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.SettlementType;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.snapshot.OptionPairData;
import com.fenvetro.tos.snapshot.OptionSeriesMonthData;
import com.fenvetro.util.Timing;

import java.util.function.Function;

public class FullQuoteOptionsFactory extends AbstractOptionsFactory {

    private int currentInstrumentId;

    public FullQuoteOptionsFactory(double last, int maxInstrId, Function<String, SettlementType> settlementTypeFunc) {
        super(last, settlementTypeFunc);
        currentInstrumentId = maxInstrId;
    }

    @Override
    protected Instrument getOptionInstrument(OptionPairData pair, OptionType type, double strike,
                                             OptionSeriesMonthData month, Timing.Day lastTradingDay,
                                             Timing.Day realExpirationDay) {
        // The counter is never reset, so ids keep falling across createInstruments calls: starting
        // at 1000, four options get 1000, 999, 998 and 997, and the next call continues at 996.
        return createSnapshotOption(pair, type, strike, month, lastTradingDay, realExpirationDay, currentInstrumentId--);
    }
}
