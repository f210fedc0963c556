/*
 * Converts an internal Instrument into the NgaInstrumentTO transfer object by reading each
 * property and passing it to one constructor call. Enum properties are mapped by constant name, so
 * each TO enum needs a constant for every name the source enum can produce, or valueOf throws
 * IllegalArgumentException. The parent instrument is converted recursively with the same strike
 * calculator. The trading schedule is copied field by field when one is present.
 */
package com.fenvetro.tos.instruments;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.api.instruments.domain.ExpirationStyleTO;
import com.fenvetro.tos.api.instruments.domain.InstrumentStatusTO;
import com.fenvetro.tos.api.instruments.domain.InstrumentTypeTO;
import com.fenvetro.tos.api.instruments.domain.OptionTypeTO;
import com.fenvetro.tos.api.instruments.domain.ScheduleTO;
import com.fenvetro.tos.api.instruments.domain.SettlementTypeTO;
import com.fenvetro.tos.api.instruments.nga.NgaInstrumentTO;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.schedule.Schedule;
import com.dxfeed.glossary.PriceIncrements;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public final class NgaInstrumentConverter {
    private NgaInstrumentConverter() {
    }

    public static NgaInstrumentTO fromInstrument(@NotNull Instrument instrument, CoercedStrikeCalculator coercedStrikeCalculator) {
        int id = instrument.getInstrumentId();
        String symbol = instrument.getSymbol();
        String sus = instrument.getSUS();
        // The product symbol is read only when a parent exists, so an instrument with no parent
        // gets a null product symbol.
        String productSymbol = instrument.getParentInstrument() == null ? null : instrument.getProductSymbol();
        String cusip = instrument.getCusip();
        // A null type stays null instead of failing. A non-null type becomes the TO constant with
        // the same name.
        InstrumentTypeTO instrumentType = Optional.ofNullable(instrument.getType()).map(Enum::name).map(InstrumentTypeTO::valueOf).orElse(null);
        InstrumentStatusTO instrumentStatus = Optional.ofNullable(instrument.getStatus()).map(Enum::name).map(InstrumentStatusTO::valueOf).orElse(null);
        // The calculator is passed through to the instrument, which derives the coerced strike. It
        // is also handed to the recursive parent conversion.
        double coercedStrike = instrument.getCoercedStrike(coercedStrikeCalculator);
        double strike = instrument.getStrike();
        double dv = instrument.getDV();
        double spc = instrument.getSPC();
        double underlyingFactor = instrument.getUnderlyingFactor();
        SettlementTypeTO settlementType = Optional.ofNullable(instrument.getSettlementType()).map(Enum::name).map(SettlementTypeTO::valueOf).orElse(null);
        boolean isStandardOption = instrument.isStandardOption();
        int lastTradingDay = instrument.getLastTradingDayId();
        int realExpirationDay = instrument.getRealExpirationDayId();
        // Unlike the other enum fields, a missing option type becomes UNDEFINED rather than null.
        OptionTypeTO optionType = Optional.ofNullable(instrument.getOptionType()).map(Enum::name).map(OptionTypeTO::valueOf).orElse(OptionTypeTO.UNDEFINED);
        boolean isMini = instrument.isMini();
        String optionRootSymbol = instrument.getOptionRoot();
        boolean isEuropean = instrument.isEuropeanOption();
        ExpirationStyleTO expirationStyle = Optional.ofNullable(instrument.getExpirationStyle()).map(Enum::name).map(ExpirationStyleTO::valueOf).orElse(null);

        // The check against the instrument itself stops a self-parented instrument from recursing
        // forever; it gets a null parent instead.
        NgaInstrumentTO parentInstrument = instrument.getParentInstrument() != instrument && instrument.getParentInstrument() != null ? fromInstrument(instrument.getParentInstrument(), coercedStrikeCalculator) : null;
        String description = instrument.getDescription();
        String toStringValue = instrument.toString();
        String additionalUnderlyings = instrument.getAdditionalUnderlyings();
        // Price increments go to the PriceIncrements form and back to their own representation
        // when the constructor is called; a null value falls back to PriceIncrements.EMPTY.
        PriceIncrements priceIncrements = Optional.ofNullable(instrument.getPriceIncrements())
                .map(PriceIncrements::getPriceIncrements)
                .map(PriceIncrements::valueOf)
                .orElse(PriceIncrements.EMPTY);

        // The schedule stays null when the instrument has no trading schedule.
        ScheduleTO schedule = null;
        Schedule tosSchedule = instrument.getTradingSchedule();
        if (tosSchedule != null)
            schedule = new ScheduleTO(tosSchedule.getHolidayCalendar(), tosSchedule.getTimePattern(), tosSchedule.getTimeZoneId());

        // The arguments are positional and many share a type (String, int, double), so a swapped
        // pair would still compile. Keep this order in step with the constructor's parameters.
        return new NgaInstrumentTO(id, productSymbol, cusip, instrumentType, coercedStrike, parentInstrument, strike,
                instrumentStatus, lastTradingDay, realExpirationDay, dv, spc, isMini, symbol, optionRootSymbol,
                description, toStringValue, underlyingFactor, isEuropean, expirationStyle, additionalUnderlyings,
                priceIncrements.getPriceIncrements(), settlementType, isStandardOption, optionType, schedule, sus);
    }
}
