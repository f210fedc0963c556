/*
 * Supplies the scenario table for explaining risk-based margin from an RBMarginingResult, with one
 * column per scenario plus one more. getRows fixes the row set when the model is built: price
 * rows, margin or buying-power rows depending on the current margin column, then EPR rows. It adds
 * a PNR row only when no instrument is given. Every value getter passes the stored instrument,
 * which may be null, to the margining result.
 */
package com.fenvetro.tos.ui.user.margingroups;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.math.RBMarginingResult;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pstate.MarginColumn;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Scenarios table model for RBM explain margin.
 */
public class RBMScenariosTableModel extends AbstractScenariosTableModel<RBMarginingResult> {

    private static final long serialVersionUID = -4130806026675750720L;

    /**
     * May be null; the same value goes to every query on the margining result, and null also adds
     * the PNR row.
     */
    private final Instrument instrument;

    RBMScenariosTableModel(ContextDescriptor cd, PositionMargining results, @Nullable Instrument instrument) {
        // getRows is static so its result can be computed inside the super call, before this field
        // is set.
        super(cd, results, getRows(cd, instrument));
        this.instrument = instrument;
    }

    @NotNull
    public static RBMScenariosTableModel createInstance(ContextDescriptor cd, PositionMargining results) {
        return new RBMScenariosTableModel(cd, results, null);
    }

    @NotNull
    public static RBMScenariosTableModel createInstance(ContextDescriptor cd, PositionMargining results, Instrument instrument) {
        return new RBMScenariosTableModel(cd, results, instrument);
    }

    @NotNull
    public static List<AbstractScenariosTableModel.RowKey> getRows(ContextDescriptor cd, Instrument instrument) {
        List<AbstractScenariosTableModel.RowKey> result = new ArrayList<>();
        result.add(AbstractScenariosTableModel.RowKey.PRICE_MOVE_ROW);
        result.add(AbstractScenariosTableModel.RowKey.PRICE_VALUE_ROW);
        if (MarginColumn.getCurrent(cd) == MarginColumn.MARGIN_REQ) {
            result.add(AbstractScenariosTableModel.RowKey.MARGIN_REQ_ROW);
            result.add(AbstractScenariosTableModel.RowKey.MINIMUM_RBM_MARGIN_ROW);
        } else {
            result.add(AbstractScenariosTableModel.RowKey.BP_EFFECT_ROW);
            result.add(AbstractScenariosTableModel.RowKey.MINIMUM_RBM_BP_EFFECT_ROW);
        }
        if (instrument == null) {
            result.add(AbstractScenariosTableModel.RowKey.PNR);
        }
        result.add(AbstractScenariosTableModel.RowKey.EPR);
        if (MarginColumn.getCurrent(cd) == MarginColumn.MARGIN_REQ) {
            result.add(AbstractScenariosTableModel.RowKey.PL_AT_EPR_MARGIN);
        } else {
            result.add(AbstractScenariosTableModel.RowKey.PL_AT_EPR_BP_EFFECT);
        }
        return result;
    }

    @Override
    public int getColumnCount() {
        // One column more than the scenario count, so ten scenarios give eleven columns.
        return getMarginingResult().getScenarioCount() + 1;
    }

    @Override
    public double getMarginReq(int scenario) {
        return getMarginingResult().getMargin(instrument, scenario);
    }

    @Override
    public double getMarginReqAtEpr(int scenario) {
        return getMarginingResult().getMarginAtEpr(instrument, scenario);
    }

    @Override
    public double getBpEffect(int scenario) {
        return getMarginingResult().getBPEffect(instrument, coercedStrikeCalculator, scenario);
    }

    @Override
    public double getBpEffectAtEpr(int scenario) {
        return getMarginingResult().getBPEffectAtEpr(instrument, coercedStrikeCalculator, scenario);
    }

    @Override
    public double getMinimumRiskMargin() {
        return getMarginingResult().getMinimum(instrument);
    }

    @Override
    public double getMinimumRiskBpEffect() {
        // Minimum-risk buying-power effect is equity minus the minimum margin; equity 10000 and
        // minimum 2500 give 7500.
        return getMarginingResult().getEquity(instrument, coercedStrikeCalculator) - getMinimumRiskMargin();
    }

    @Override
    protected String getPNRTooltip() {
        return MarginPanelConstants.TOSML_PNR_TOOLTIP_EQUITIES;
    }

    @Override
    public double getPriceMove(int scenario) {
        // Scenario indexes at or beyond the group's scenario count have no price move and give
        // NaN.
        if (getMarginingResult().getRBMGroup().getScenarioCount() > scenario) {
            return getMarginingResult().getRBMGroup().getPricePercent(scenario);
        }

        return Double.NaN;
    }

    @Override
    public double getPriceValue(int scenario) {
        double percent = getPriceMove(scenario);
        // NaN from getPriceMove carries through unchanged, so columns without a scenario show no
        // price value.
        if (Double.isNaN(percent)) {
            return Double.NaN;
        }

        // The move is applied as a fraction of the underlying price: price 100 and move -0.1 give
        // 90.
        return margining.getUnderlyingPrice() + margining.getUnderlyingPrice() * getPriceMove(scenario);
    }

    @Override
    public int getWorstLossIndex() {
        return getMarginingResult().getWorstLossIndex();
    }
}
