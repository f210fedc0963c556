/*
 * Describes one leg of a composite by its instrument, instrument holder, quantity and display
 * name. LEG_COMPARATOR fixes a leg order from instrument attributes alone.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.util.FuturesTypes;

import java.util.Comparator;

public interface CompositeLeg extends SupportsDetachableInstrument {
    /**
     * Options come first, and other differing types follow enum order. Futures under the same
     * PRODUCT parent go by real expiration, latest first for equities and FX futures and earliest
     * first otherwise. Next comes later expiration first, non-AM before AM, and calls before puts.
     * Calls sort by ascending strike and puts by descending strike, and Instrument.compareTo
     * breaks remaining ties.
     */
    Comparator<CompositeLeg> LEG_COMPARATOR = new Comparator<CompositeLeg>() {
        public int compare(CompositeLeg o1, CompositeLeg o2) {
            Instrument i1 = o1.getInstrument();
            Instrument i2 = o2.getInstrument();

            // Instrument type, options first
            if (i1.getType() != i2.getType())
                return i1.getType() == InstrumentType.OPTION ? -1 : i2.getType() == InstrumentType.OPTION ? 1 : i1.getType().compareTo(i2.getType());

            // Future for PRODUCT
            if (i1.getType() == InstrumentType.FUTURE && i2.getType() == InstrumentType.FUTURE &&
                    i1.getParentInstrument().equals(i2.getParentInstrument()) && i1.getParentInstrument().getType() == InstrumentType.PRODUCT) {
                    String product = i2.getParentInstrument().getUnderlyingSymbol();
                    // The sign of the day-id difference decides the order: i2 minus i1 puts the
                    // later expiration first.
                    return FuturesTypes.isEquitiesFutures(product) || FuturesTypes.isFXFutures(product) ?
                            i2.getRealExpirationDayId() - i1.getRealExpirationDayId() :
                            i1.getRealExpirationDayId() - i2.getRealExpirationDayId();
            }

            // Expiration
            if (i1.getExpirationDayId() != i2.getExpirationDayId())
                return i1.getExpirationDayId() > i2.getExpirationDayId() ? -1 : 1;

            // AM<->PM
            if (i1.getSettlementType() != i2.getSettlementType())
                return i1.getSettlementType() == SettlementType.AM ? 1 : -1;

            // Call<->Put
            if (i1.getOptionType() != i2.getOptionType())
                return i1.getOptionType() == OptionType.CALL ? -1 : 1;

            // Strike
            int i = TosMath.compare(i1.getStrike(), i2.getStrike());
            // Put results are negated, so a 50 put sorts before a 45 put while a 45 call sorts
            // before a 50 call.
            if (i != 0)
                return i1.getOptionType() == OptionType.CALL ? i : -i;

            // Fall back
            return i1.compareTo(i2);
        }
    };
    
    Instrument getInstrument();

    DetachableInstrumentHolder getInstrumentHolder();

    double getQuantity();

    String getGuiName();
}
