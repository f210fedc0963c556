/*
 * Turns ChartParams calculations into a single Curve: calculateCurveFunction takes the result
 * calculated at x and picks the quantity named by the holder's Function. updateRange refreshes the
 * curve's samples on the separate-thread strategy when a data cache is given and serially
 * otherwise. Break-even points, rounded values and label positions are read back from the same
 * curve.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.tos.chart.Chart;
import com.fenvetro.tos.chart.Span;
import com.fenvetro.tos.math.analysis.AnalysisCalculationDataCache;
import com.fenvetro.tos.math.analysis.AnalysisCalculationResult;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

/**
 * Class is a model for chart curve.
 */
public class CurveHolder {

    /**
     * Null until setFunction is called; calculateCurveFunction then returns NaN, which the curve
     * does not store.
     */
    private Function function;

    private final ChartParams chartParams;

    private final Curve commonCurve; // we will have only one curve.
    private Color color;

    public CurveHolder(ChartParams params) {
        this.chartParams = params;
        this.commonCurve = new Curve(new AnalysisCurveFunction(this));
    }

    public double[] getBEPoints(Chart c) {
        return commonCurve.getBreakEvenPoints(c);
    }

    public String getLegend() {
        return chartParams.getLegend();
    }

    public Color getColor() {
        return color;
    }

    public int getColorId() {
        return chartParams.getColorId();
    }

    public void setFunction(Function function) {
        this.function = function;
    }

    public double calculateCurveFunction(double x, AnalysisCalculationDataCache calculationDataCache) {
        AnalysisCalculationResult result = chartParams.calculate(x, calculationDataCache);

        // Profit and loss values are converted to the account currency when the result carries an
        // account; otherwise the raw value is returned.
        if (function == Function.PL_OPEN) {
            return result.getAccount() == null ? result.getPLOpen() :
                result.getAccount().getSummary().convertToAccountCurrency(result.getCurrencyConverter(), result,
                    result.getPLOpen());
        } else if (function == Function.PL_DAY) {
            return result.getAccount() == null ? result.getPLDay() :
                result.getAccount().getSummary().convertToAccountCurrency(result.getCurrencyConverter(), result,
                    result.getPLDay());
        } else if (function == Function.DELTA) {
            return result.getGreeks().getDelta();
        } else if (function == Function.GAMMA) {
            return result.getGreeks().getGamma();
        } else if (function == Function.THETA) {
            return result.getGreeks().getTheta();
        } else if (function == Function.VEGA) {
            return result.getGreeks().getVega();
        } else if (function == Function.RHO) {
            return result.getGreeks().getRho();
        }

        // Reached when no function or an unlisted one is set.
        return Double.NaN;
    }

    public AnalysisCalculationResult calculate(double x) {
        return chartParams.calculate(x, null);
    }

    /**
     * Sets the new color into the Curve.
     */
    public void setColor(Color color) {
        this.color = color;
        commonCurve.setCurveColor(color);
    }

    /**
     * Returns a new list on each call, holding the one shared curve.
     */
    public Collection<Curve> getCurves() {
        List<Curve> curves = new ArrayList<>();
        curves.add(commonCurve);
        return curves;
    }

    public boolean isCurveInitialized() {
        return commonCurve.isInitialized();
    }

    public void updateRange(Span span, Consumer<Span> edtConsumer, AnalysisCalculationDataCache dataCache) {
        if (dataCache != null) {
            commonCurve.updateRangeInSeparateThread(span, edtConsumer, dataCache);
        } else {
            commonCurve.updateRange(span, edtConsumer);
        }
    }

    public double getValue(double x) {
        // Rounds half up to two decimals: 1.236 gives 124.1, floored to 124, so 1.24. The function
        // is called without a cache.
        return Math.floor(commonCurve.getFunction().func(x) * 100 + 0.5) / 100;
    }

    public int getYPos(double x, int y, double value, int ascent) {
        double nextValue = getValue(x);

        // Places a label 3 pixels above y when the value at x is not above the given value,
        // otherwise one ascent below.
        return y + (nextValue <= value ? -3 : ascent);
    }
}
