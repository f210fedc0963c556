/*
 * Narrows a portfolio-margin scenario table to one instrument. It builds the same presentation
 * result as its parent and picks a row layout from the margin column and whether the instrument is
 * an option. Each per-scenario value and minimum is then read by passing the stored instrument
 * where the parent passes null. Unlike the parent layout, no PNR, EPR or P/L-at-EPR rows are
 * added.
 */
package com.fenvetro.tos.ui.user.margingroups;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pstate.MarginColumn;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TDAPMBalanceTableModel extends TDAPMScenariosTableModel {
    private static final long serialVersionUID = -7008620197336106693L;

    private final Instrument instrument;

    TDAPMBalanceTableModel(ContextDescriptor cd,
                           PositionMargining margining,
                           Instrument instrument) {
        // The result and rows come from static helpers because the super call must come first, so
        // the instrument field is still unset here; the result helper throws
        // IllegalArgumentException for an unsupported margining result type.
        super(cd, margining, getMarginingResult(margining, CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd)),
            getRows(cd, instrument));
        this.instrument = instrument;
    }

    @NotNull
    public static TDAPMBalanceTableModel createInstance(ContextDescriptor cd,
                                                        PositionMargining margining,
                                                        Instrument instrument) {
        return new TDAPMBalanceTableModel(cd, margining, instrument);
    }

    @NotNull
    public static List<RowKey> getRows(ContextDescriptor cd, Instrument instrument) {
        List<RowKey> result = new ArrayList<RowKey>();
        result.add(RowKey.PRICE_MOVE_ROW);
        result.add(RowKey.PRICE_VALUE_ROW);
        if (MarginColumn.getCurrent(cd) == MarginColumn.MARGIN_REQ) {
            if (instrument.isOption()) {
                result.add(RowKey.STICKY_STRIKE_VOLATILITY_ROW);
                result.add(RowKey.STICKY_STRIKE_MARGIN_REQ_ROW);

                result.add(RowKey.STICKY_DELTA_VOLATILITY_ROW);
                result.add(RowKey.STICKY_DELTA_MARGIN_REQ_ROW);
            } else {
                result.add(RowKey.MARGIN_REQ_ROW);
            }
            result.add(RowKey.MINIMUM_RBM_MARGIN_ROW);
        } else {
            result.add(RowKey.BP_EFFECT_ROW);
            result.add(RowKey.MINIMUM_RBM_BP_EFFECT_ROW);
        }
        return result;
    }

    @Override
    public double getMarginReq(int scenario) {
        // Negated like the parent's margin values, so both tables show margin with the same sign.
        return -getMarginingResult().getMargin(instrument, scenario);
    }

    @Override
    public double getBpEffect(int scenario) {
        return getMarginingResult().getBPEffect(instrument, coercedStrikeCalculator, scenario);
    }

    @Override
    protected double getStickyDeltaMarginReq(int scenario) {
        return -getMarginingResult().getStickyDeltaMargin(instrument, scenario);
    }

    @Override
    protected double getStickyStrikeMarginReq(int scenario) {
        return -getMarginingResult().getStickyStrikeMargin(instrument, scenario);
    }

    @Override
    protected double getStickyDeltaVolatility(int scenario) {
        return getMarginingResult().getStickyDeltaVolatility(instrument, scenario);
    }

    @Override
    protected double getStickyStrikeVolatility(int scenario) {
        return getMarginingResult().getStickyStrikeVolatility(instrument, scenario);
    }

    @Override
    public double getMinimumRiskMargin() {
        return getMarginingResult().getMinimum(instrument);
    }

    @Override
    public double getMinimumRiskBpEffect() {
        // Minimum-risk BP effect is equity less minimum margin; for example, equity 10,000 and
        // minimum 2,500 give 7,500.
        return getMarginingResult().getEquity(instrument, coercedStrikeCalculator) - getMinimumRiskMargin();
    }
}
