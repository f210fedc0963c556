/*
 * Instrument subtype for virtual trading that reads its greeks and net change from the full quote
 * that StaticAccess returns for its symbol. It accepts only another VirtualInstrument as parent;
 * null also fails the instanceof check and is rejected, and isFake always reports true.
 */
package com.fenvetro.tos.ui.user.virtualtrading;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.math.GreekSet;
import com.fenvetro.tos.ui.user.centrals.StaticAccess;

/**
 * Restricted Instrument for Virtual Trading.
 */
public class VirtualInstrument extends Instrument {
    private static final long serialVersionUID = 2307017263732251993L;

    public VirtualInstrument() {
    }

    public VirtualInstrument(Instrument insturment) {
        super(insturment);
    }

    public GreekSet getGreeks() {
        return StaticAccess.getFullQuote(getSymbol()).getGreeks(StaticAccess.getOms());
    }

    @Override
    public void setParentInstrument(Instrument parent) {
        if (!(parent instanceof VirtualInstrument))
            throw new IllegalArgumentException("Illegal parent instrument: " + parent);

        super.setParentInstrument(parent);
    }

    /**
     * @return Yesterday Price for VirtualInstrument
     * (price - net_change)
     */
    @Override
    public double getYesterdayPrice() {
        // Derived from the live quote rather than stored; for example, a price of 101.5 with a net
        // change of 1.5 gives 100.
        return getPrice() - StaticAccess.getFullQuote(getSymbol()).getNetChange();
    }

    public boolean isFake() {
        return true;
    }
}
