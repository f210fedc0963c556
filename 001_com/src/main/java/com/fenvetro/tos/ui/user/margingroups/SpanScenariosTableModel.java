/*
 * Table model for SPAN scenarios. It has one row-name column plus one column per scenario in the
 * SPAN margining result. Its rows come from one of two fixed lists, chosen when it is built by
 * whether the current margin column is margin requirement or buying-power effect. Values come
 * straight from the SPAN result, with the volatility row shown as DOWN, STEADY or UP. EPR-based
 * values and price moves are not available and throw.
 */
package com.fenvetro.tos.ui.user.margingroups;

import com.fenvetro.margining.impl.span.SpanMarginingResult;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pstate.MarginColumn;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SpanScenariosTableModel extends AbstractScenariosTableModel<SpanMarginingResult> {
    private static final long serialVersionUID = -1141091294344428304L;

    /**
     * The two row lists differ only in their third row: margin requirement here, buying-power
     * effect in the next list.
     */
    private static final List<RowKey> MARGIN_REQ_MODE_ROWS = Arrays.asList(
            RowKey.PRICE_VALUE_ROW, RowKey.VOLATILITY_ROW, RowKey.MARGIN_REQ_ROW,
            RowKey.MINIMUM_RISK, RowKey.PNR, RowKey.EPR);

    private static final List<RowKey> BP_EFFECT_MODE_ROWS = Arrays.asList(
            RowKey.PRICE_VALUE_ROW, RowKey.VOLATILITY_ROW, RowKey.BP_EFFECT_ROW,
            RowKey.MINIMUM_RISK, RowKey.PNR, RowKey.EPR);

    // SPAN margining scenario volatility values
    private static final String VOL_DOWN = LocalizerHook.getString_u("userbase.margingroups.SpanScenariosTableModel.VolDown", "DOWN");
    private static final String VOL_STEADY = LocalizerHook.getString_u("userbase.margingroups.SpanScenariosTableModel.VolSteady", "STEADY");
    private static final String VOL_UP = LocalizerHook.getString_u("userbase.margingroups.SpanScenariosTableModel.VolUp", "UP");
    /**
     * Indexed by volatility offset plus one, so -1 gives DOWN, 0 STEADY and 1 UP; any other offset
     * is outside the array.
     */
    private static final String[] VOL_TXT = {VOL_DOWN, VOL_STEADY, VOL_UP};

    SpanScenariosTableModel(ContextDescriptor cd, PositionMargining results) {
        // The row list is fixed when the model is built; a later change of the margin column does
        // not change the rows of an existing model.
        super(cd, results, MarginColumn.getCurrent(cd) == MarginColumn.MARGIN_REQ ? MARGIN_REQ_MODE_ROWS : BP_EFFECT_MODE_ROWS);
    }

    @NotNull
    public static SpanScenariosTableModel createInstance(ContextDescriptor cd, PositionMargining results) {
        return new SpanScenariosTableModel(cd, results);
    }

    @Override
    public int getColumnCount() {
        // One extra column for the row names: 16 scenarios give 17 columns.
        return getMarginingResult().getScenarioCount() + 1;
    }

    @Override
    public String getPNRTooltip() {
        return MarginPanelConstants.PNR_TOOLTIP_FUTURES;
    }

    @Override
    protected Object getValue(RowKey rowKey, int scenarioIndex) {
        if (rowKey == RowKey.VOLATILITY_ROW)
            return VOL_TXT[getMarginingResult().getVolatilityOffset(scenarioIndex) + 1];
        return super.getValue(rowKey, scenarioIndex);
    }

    @Override
    public double getMarginReq(int scenario) {
        return getMarginingResult().getMargin(scenario);
    }

    @Override
    public double getBpEffect(int scenario) {
        // Equity minus the scenario's margin: equity 10,000 and margin 2,500 give a BP effect of
        // 7,500.
        return getMarginingResult().getEquity(null, null, coercedStrikeCalculator) - getMarginReq(scenario);
    }

    @Override
    public double getMarginReqAtEpr(int scenario) {
        // Callers must not ask for EPR values from a SPAN model; both EPR getters throw.
        throw new UnsupportedOperationException("Margin Req at EPR is unsupported for span");
    }

    @Override
    public double getBpEffectAtEpr(int scenario) {
        throw new UnsupportedOperationException("BP Effect at EPR is unsupported for span");
    }

    @Override
    public double getMinimumRiskMargin() {
        return getMarginingResult().getMinimum();
    }

    @Override
    public double getMinimumRiskBpEffect() {
        // Same equity as the per-scenario BP effect, minus the minimum-risk margin instead of a
        // scenario margin.
        return getMarginingResult().getEquity(null, null, coercedStrikeCalculator) - getMinimumRiskMargin();
    }

    @Override
    public double getPriceMove(int scenario) {
        // SPAN rows show price values from getPriceValue instead; price moves are never available.
        throw new UnsupportedOperationException("Price move is unsupported for span");
    }

    @Override
    public double getPriceValue(int scenario) {
        return getMarginingResult().getFuturePrice(scenario);
    }

    @Override
    public int getWorstLossIndex() {
        // The worst-loss scenario comes directly from the SPAN result.
        return getMarginingResult().getWorstLossIndex();
    }
}
