/*
 * Creates option instruments through createSnapshotOption with id 0, passes each to
 * VirtualInstrumentPool.resolve, and links the result to a fixed parent instrument.
 */
package com.fenvetro.tos.ui.user.centrals.optionsfactory;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.SettlementType;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.snapshot.OptionPairData;
import com.fenvetro.tos.snapshot.OptionSeriesMonthData;
import com.fenvetro.tos.ui.user.virtualtrading.VirtualInstrumentPool;
import com.fenvetro.util.Timing;

import java.util.function.Function;

public class InstrumentOptionsFactory extends AbstractOptionsFactory {

    private final Instrument parentInstrument;

    public InstrumentOptionsFactory(double last, Instrument parentInstrument, Function<String, SettlementType> settlementTypeFunc) {
        super(last, settlementTypeFunc);
        this.parentInstrument = parentInstrument;
    }

    @Override
    protected Instrument getOptionInstrument(OptionPairData pair, OptionType type, double strike,
                                             OptionSeriesMonthData month, Timing.Day lastTradingDay,
                                             Timing.Day realExpirationDay) {
        // The parent is set on the instance that resolve returns, which is what goes into the
        // bunch. That parent comes from the constructor, not from the instrument passed to
        // createInstruments.
        Instrument optionInstrument = VirtualInstrumentPool.getInstance().resolve(
                createSnapshotOption(pair, type, strike, month, lastTradingDay, realExpirationDay, 0));
        optionInstrument.setParentInstrument(parentInstrument);
        return optionInstrument;
    }
}
