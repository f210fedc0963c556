/*
 * Position acceptors that select positions by the type of the underlying instrument. Three shared
 * instances cover equities with indices, futures with products, and forex. accept rejects null and
 * money market positions, while contains tests only a type against the set. FOREX also marks
 * itself as forex and forces instrument grouping.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pstate.PositionGrouping;
import com.fenvetro.tos.util.CollectionUtils;

import java.util.Set;

import org.jetbrains.annotations.NonNls;

public class InstrumentTypeAcceptor extends PositionAcceptor implements InstrumentAcceptor {

    /**
     * Combines the equity types with INDEX, so index positions fall into this group too.
     */
    public static final InstrumentTypeAcceptor EQUITIES = new InstrumentTypeAcceptor(
        LocalizerHook.getString_u("usermonitor.pstate.grouping.InstrumentTypeAcceptor.EquitiesAndEquityOptions", "Equities and Equity Options"),
        "QTY,DAYS,TRADE_PRICE,MARK_PRICE,MARK_CHANGE",
        CollectionUtils.asConstSet(InstrumentType.EQUITY_VALUES, InstrumentType.INDEX),
        "Equities and Equity Options");

    public static final InstrumentTypeAcceptor FUTURE = new InstrumentTypeAcceptor(
        LocalizerHook.getString_u("usermonitor.pstate.grouping.InstrumentTypeAcceptor.FuturesAndFuturesOptions", "Futures and Futures Options"),
        "QTY,DAYS,TRADE_PRICE,MARK_PRICE,MARK_CHANGE",
        CollectionUtils.asConstSet(InstrumentType.FUTURE, InstrumentType.PRODUCT),
        "Futures and Futures Options");

    /**
     * Its default columns leave out DAYS, unlike the other two instances.
     */
    public static final InstrumentTypeAcceptor FOREX = new InstrumentTypeAcceptor(
        LocalizerHook.getString_u("usermonitor.pstate.grouping.InstrumentTypeAcceptor.Forex1", "Forex"),
        "QTY,TRADE_PRICE,MARK_PRICE,MARK_CHANGE",
        CollectionUtils.asConstSet(InstrumentType.FOREX), "Forex") {
        @Override
        public boolean isForex() {
            return true;
        }

        // setPosition in the panel model uses this grouping in place of the user's current one, so
        // forex balances are always grouped by instrument.
        @Override
        public PositionGrouping getSpecificGrouping(ContextDescriptor cd) {
            return PositionGrouping.INSTRUMENT;
        }
    };

    private final Set<InstrumentType> types;

    public InstrumentTypeAcceptor(String name, String columnConfiguration, Set<InstrumentType> types,
        @NonNls String configurationName)
    {
        super(name, columnConfiguration, configurationName);
        this.types = types;
    }

    /**
     * Final, so an instance such as FOREX can change other behaviour but not which positions it
     * accepts. A future position is accepted by FUTURE, but a money market position is rejected
     * even when its type is in the set.
     */
    @Override
    public final boolean accept(ContextDescriptor cd, Position position) {
        if (position == null)
            return false;
        return types.contains(position.getUnderlying().getInstrument().getType()) && !position.isMoneyMarket();
    }

    /**
     * Tests only membership in the type set, with none of the null or money market checks that
     * accept makes.
     */
    public boolean contains(InstrumentType type) {
        return types.contains(type);
    }
}
