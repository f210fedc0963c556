/*
 * Table model for a portfolio-margin scenario breakdown with one column per scenario plus column
 * 0. createInstance gets a presentation result from the PositionMargining, reusing or wrapping it
 * by type, and getRows chooses the rows from the margin column and the detail flag. Every value is
 * then read from that one stored result, with a null instrument for whole-portfolio figures.
 * getValue formats the sticky rows itself and leaves the rest to the base class. highlightCell
 * marks a sticky margin cell in the worst-loss scenario when that sticky margin equals the
 * scenario margin.
 */
package com.fenvetro.tos.ui.user.margingroups;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.tda.margin.PresentationTDACompositeMarginingResult;
import com.fenvetro.tos.tda.margin.PresentationTDAPMMarginingResult;
import com.fenvetro.tos.tda.margin.TDACompositeMarginingResult;
import com.fenvetro.tos.tda.margin.TDAPMMarginingResult;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pstate.MarginColumn;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;
import com.fenvetro.tos.util.CommonFormatters;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TDAPMScenariosTableModel extends AbstractScenariosTableModel<PresentationTDAPMMarginingResult> {
    private static final long serialVersionUID = 8397564463927777141L;
    /**
     * Set once in the constructor; getMarginingResult returns this field instead of recomputing
     * it.
     */
    private final PresentationTDAPMMarginingResult marginingResult;

    TDAPMScenariosTableModel(ContextDescriptor cd, PositionMargining pm,
        PresentationTDAPMMarginingResult marginingResult, List<RowKey> rows)
    {
        super(cd, pm, rows);
        this.marginingResult = marginingResult;
    }

    @NotNull
    public static TDAPMScenariosTableModel createInstance(ContextDescriptor cd,
                                                          PositionMargining pm,
                                                          CoercedStrikeCalculator coercedStrikeCalculator,
                                                          boolean isDetailed) {
        PresentationTDAPMMarginingResult marginingResult = getMarginingResult(pm, coercedStrikeCalculator);
        return new TDAPMScenariosTableModel(cd, pm, marginingResult, getRows(cd, marginingResult, isDetailed));
    }

    /**
     * Detailed MARGIN_REQ with options gives eight rows: move, value, sticky-strike margin,
     * sticky-delta margin, minimum RBM margin, PNR, EPR and P/L at EPR margin. Without the detail
     * flag, a single MARGIN_REQ_ROW is used whether or not options are present. PNR and EPR are
     * added in every layout.
     */
    @NotNull
    public static List<RowKey> getRows(ContextDescriptor cd, PresentationTDAPMMarginingResult marginingResult,
                                       boolean isDetailed) {
        List<RowKey> result = new ArrayList<RowKey>();
        result.add(RowKey.PRICE_MOVE_ROW);
        result.add(RowKey.PRICE_VALUE_ROW);
        if (MarginColumn.getCurrent(cd) == MarginColumn.MARGIN_REQ) {
            if (isDetailed) {
                if (marginingResult.hasNoOptions()) {
                    result.add(RowKey.MARGIN_REQ_ROW);
                } else {
                    result.add(RowKey.STICKY_STRIKE_MARGIN_REQ_ROW);
                    result.add(RowKey.STICKY_DELTA_MARGIN_REQ_ROW);
                }
            }
            else
                result.add(RowKey.MARGIN_REQ_ROW);

            result.add(RowKey.MINIMUM_RBM_MARGIN_ROW);
        } else {
            result.add(RowKey.BP_EFFECT_ROW);
            result.add(RowKey.MINIMUM_RBM_BP_EFFECT_ROW);
        }
        result.add(RowKey.PNR);
        result.add(RowKey.EPR);
        // The P/L-at-EPR row follows the same margin column choice as the rows above it.
        if (MarginColumn.getCurrent(cd) == MarginColumn.MARGIN_REQ) {
            result.add(RowKey.PL_AT_EPR_MARGIN);
        } else {
            result.add(RowKey.PL_AT_EPR_BP_EFFECT);
        }
        return result;
    }

    protected static PresentationTDAPMMarginingResult getMarginingResult(PositionMargining pm,
                                                                         CoercedStrikeCalculator spcc) {
        // Presentation results are returned as they are, and a composite contributes only its
        // portfolio-margin part. Raw results are wrapped with the given calculator, which is used
        // only in those two branches. Any other type ends in the exception below.
        if (pm.getResult() instanceof PresentationTDAPMMarginingResult)
            return (PresentationTDAPMMarginingResult) pm.getResult();
        else if (pm.getResult() instanceof PresentationTDACompositeMarginingResult)
            return ((PresentationTDACompositeMarginingResult) pm.getResult()).getPmMarginingResult();
        else if (pm.getResult() instanceof TDAPMMarginingResult) {
            return new PresentationTDAPMMarginingResult((TDAPMMarginingResult) pm.getResult(), spcc);
        } else if (pm.getResult() instanceof TDACompositeMarginingResult) {
            return new PresentationTDAPMMarginingResult(((TDACompositeMarginingResult) pm.getResult()).getPmMarginingResult(), spcc);
        }

        throw new IllegalArgumentException("Cannot obtain PresentationTDAPMMarginingResult from: " + pm.getResult());
    }

    @Override
    public int getColumnCount() {
        // The extra column is column 0, which is not a scenario; for example, 10 scenarios give 11
        // columns.
        return getMarginingResult().getScenarioCount() + 1;
    }

    @Override
    protected String getPNRTooltip() {
        return MarginPanelConstants.TDAML_PNR_TOOLTIP;
    }

    @Override
    protected Object getValue(RowKey rowKey, int scenarioIndex) {
        switch (rowKey) {
            case STICKY_STRIKE_MARGIN_REQ_ROW:
                return ExtCommonFormatters.convertAndFormatBP(getStickyStrikeMarginReq(scenarioIndex), cd, margining);
            case STICKY_STRIKE_VOLATILITY_ROW:
                return CommonFormatters.formatPercent(getStickyStrikeVolatility(scenarioIndex));
            case STICKY_DELTA_MARGIN_REQ_ROW:
                return ExtCommonFormatters.convertAndFormatBP(getStickyDeltaMarginReq(scenarioIndex), cd, margining);
            case STICKY_DELTA_VOLATILITY_ROW:
                return CommonFormatters.formatPercent(getStickyDeltaVolatility(scenarioIndex));
            default:
                return super.getValue(rowKey, scenarioIndex);
        }
    }

    @Override
    protected PresentationTDAPMMarginingResult getMarginingResult() {
        return marginingResult;
    }

    @Override
    public double getPriceMove(int scenario) {
        // With no stored percent, the move is derived from the scenario price: a price of 105
        // against an underlying of 100 gives 0.05. A NaN price returns NaN, and a zero underlying
        // price gives an infinite or NaN double rather than an exception.
        Double percent = getMarginingResult().getScenarioPercent(scenario);
        if (percent == null) {
            // no percent for this scenario: derive it from the scenario price
            double price = getMarginingResult().getPrice(null, scenario);
            if (Double.isNaN(price))
                return Double.NaN;
            percent = (price - margining.getUnderlyingPrice()) / margining.getUnderlyingPrice();
        }
        return percent;
    }

    @Override
    public double getPriceValue(int scenario) {
        return getMarginingResult().getPrice(null, scenario);
    }

    @Override
    public double getMarginReq(int scenario) {
        // A null instrument asks the result for the whole-portfolio figure; the value is negated
        // for display.
        return -getMarginingResult().getMargin(null, scenario);
    }

    @Override
    public double getMarginReqAtEpr(int scenario) {
        return -getMarginingResult().getMarginAtEpr(scenario);
    }

    /**
     * These four sticky hooks pass a null instrument here; TDAPMBalanceTableModel overrides them
     * to pass its instrument.
     */
    protected double getStickyStrikeVolatility(int scenario) {
        return getMarginingResult().getStickyStrikeVolatility(null, scenario);
    }

    protected double getStickyDeltaVolatility(int scenario) {
        return getMarginingResult().getStickyDeltaVolatility(null, scenario);
    }

    protected double getStickyStrikeMarginReq(int scenario) {
        return -getMarginingResult().getStickyStrikeMargin(null, scenario);
    }

    protected double getStickyDeltaMarginReq(int scenario) {
        return -getMarginingResult().getStickyDeltaMargin(null, scenario);
    }

    @Override
    public double getBpEffect(int scenario) {
        return getMarginingResult().getBPEffect(null, coercedStrikeCalculator, scenario);
    }

    @Override
    public double getBpEffectAtEpr(int scenario) {
        return getMarginingResult().getBPEffectAtEpr(coercedStrikeCalculator, scenario);
    }

    @Override
    public double getMinimumRiskMargin() {
        return getMarginingResult().getMinimum(null);
    }

    @Override
    public double getMinimumRiskBpEffect() {
        // Equity less minimum margin; equity 10,000 and minimum 2,500 give 7,500.
        return getMarginingResult().getEquity(null, coercedStrikeCalculator) - getMinimumRiskMargin();
    }

    @Override
    public int getWorstLossIndex() {
        // A scenario index, compared with getScenarioIndex results in highlightCell.
        return getMarginingResult().getWorstLossIndex();
    }

    @Override
    protected boolean highlightCell(int rowIndex, int columnIndex) {
        // Column 0 never highlights; any other column is mapped to its scenario before the row
        // checks.
        if (columnIndex == 0)
            return false;
        int scenarioIndex = getScenarioIndex(columnIndex);
        switch (rows.get(rowIndex)) {
            case STICKY_STRIKE_MARGIN_REQ_ROW:
                // Uses exact double equality, so the cell is highlighted only in the worst-loss
                // scenario and only when the sticky-strike margin is identical to the scenario
                // margin.
                return getWorstLossIndex() == scenarioIndex &&
                    getMarginingResult().getStickyStrikeMargin(null, scenarioIndex) ==
                        getMarginingResult().getMargin(null, scenarioIndex);
            case STICKY_DELTA_MARGIN_REQ_ROW:
                return getWorstLossIndex() == scenarioIndex &&
                    getMarginingResult().getStickyDeltaMargin(null, scenarioIndex) ==
                        getMarginingResult().getMargin(null, scenarioIndex);
            default:
                return super.highlightCell(rowIndex, columnIndex);
        }
    }
}
