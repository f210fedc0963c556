/*
 * Base margining result that takes global parameters, a margin wrapper and the underlying
 * instrument from a PositionMarginContext once, then delegates to the wrapper: recalculateMargin
 * updates it, getSecurityMapper asks it for an account mapper, and the PNR getters read its margin
 * result. PNR percentages are found in two steps, class group and then underlying, both looked up
 * by the underlying's ML cusip. Subclasses may override getMLTradingType to choose which margin
 * result the wrapper returns.
 */
package com.fenvetro.tos.tda.margin;

import com.ameritrade.jasom.margins.service.calculator.PNRResult;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingResult;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.TDAMarginWrapper;
import com.fenvetro.tos.math.PnrContainer;
import com.fenvetro.tos.math.PositionMarginContext;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.tda.margin.mapping.MLSecurityMapper;
import com.fenvetro.tos.tda.margin.mapping.enums.MLTradingType;

public abstract class AbstractTDAMLMarginingResult implements MarginingResult, PnrContainer, TDAMLMarginingResult {

    protected final GlobalParameters gp;
    protected final TDAMarginWrapper tdaMarginWrapper;
    protected final Instrument underlying;
    /**
     * Passed to both the wrapper update and the margin result lookup, so recalculation and PNR
     * reads use the same setting.
     */
    protected final boolean forcePnrCalculation;

    protected AbstractTDAMLMarginingResult(PositionMarginContext pmc, boolean forcePnrCalculation) {
        this.gp = pmc.getGlobalParameters();
        this.tdaMarginWrapper = pmc.getWrapper();
        this.underlying = pmc.getUnderlying();
        this.forcePnrCalculation = forcePnrCalculation;
    }

    public void recalculateMargin(MarginablePricing pricing, MarginableComposite composite,
                                  CoercedStrikeCalculator coercedStrikeCalculator) {
        tdaMarginWrapper.update(pricing, composite, coercedStrikeCalculator, forcePnrCalculation);
    }

    public MLSecurityMapper getSecurityMapper(CoercedStrikeCalculator coercedStrikeCalculator) {
        return tdaMarginWrapper.getAccountMapper(gp, coercedStrikeCalculator).getSecurityMapper();
    }

    @Override
    public Instrument getUnderlying() {
        return underlying;
    }

    public TosMarginingContext getMarginingContext() {
        return tdaMarginWrapper.getMarginingContext();
    }

    @Override
    public double getPositivePnr(CoercedStrikeCalculator coercedStrikeCalculator) {
        PNRResult.UnderlyingPNR pnrUnderlying = getPnrUnderlying(coercedStrikeCalculator);
        // NaN, not zero, when any lookup step finds no PNR data, so a missing value stays distinct
        // from a zero percentage.
        return pnrUnderlying == null ? Double.NaN : pnrUnderlying.getPositivePNRPercentage();
    }

    @Override
    public double getNegativePnr(CoercedStrikeCalculator coercedStrikeCalculator) {
        PNRResult.UnderlyingPNR pnrUnderlying = getPnrUnderlying(coercedStrikeCalculator);
        return pnrUnderlying == null ? Double.NaN : pnrUnderlying.getNegativePNRPercentage();
    }

    protected MLTradingType getMLTradingType() {
        // Default selector for the margin result queried in getPnrClassGroup.
        return MLTradingType.SECURITIES;
    }

    protected PNRResult.ClassGroupPNR getPnrClassGroup(String cusip, CoercedStrikeCalculator coercedStrikeCalculator) {
        PNRResult pnr =
                tdaMarginWrapper.getMarginResult(getMLTradingType(), coercedStrikeCalculator, forcePnrCalculation)
                        .getProjectedAccount().getPNRResult();
        // A projected account without a PNR result yields null here; otherwise the cusip is first
        // resolved to a class group name, then to the group.
        return pnr == null ? null : pnr.getClassGroup(pnr.getClassGroupName(cusip));

    }

    protected PNRResult.UnderlyingPNR getPnrUnderlying(CoercedStrikeCalculator coercedStrikeCalculator) {
        PNRResult.ClassGroupPNR pnrClassGroup = getPnrClassGroup(MLSecurityMapper.getMLCusip(underlying), coercedStrikeCalculator);
        // Null propagates upward, so both PNR getters return NaN.
        if (pnrClassGroup == null) {
            return null;
        }
        return pnrClassGroup.getUnderlying(MLSecurityMapper.getMLCusip(underlying));
    }


}
