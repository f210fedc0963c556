/*
 * Holds the daily options-statistics values produced by a set of chart scripts. Each script is
 * built at day aggregation and exposed through FORMULAS, and every result that comes back is
 * routed into a field by setFieldByDFormula, which picks the field by finding which script text
 * the incoming formula contains. The three size-index values and the implied volatility are not
 * script results; they arrive through their own setters. clearData returns every field to zero
 * before a new set of values is loaded.
 */
package com.fenvetro.tos.ui.user.qsheet.optionsstatistics;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NonNls;

public class OptionsStatisticsScriptData {
    @NonNls
    private static final String VWAP_FORMULA = ThinkScriptRequest.toString("vwap", ChartAggregationPeriod.DAY);
    @NonNls
    private static final String IV52HIGH_FORMULA =
        ThinkScriptRequest.toString("def IV = if isnan(imp_volatility) then IV[1] else imp_volatility;" +
            "def H = Highest(IV, 252);" +
            "plot IVHigh = if isInfinite(H) then Double.NaN else H;", ChartAggregationPeriod.DAY);
    @NonNls
    private static final String IV52LOW_FORMULA =
        ThinkScriptRequest.toString("def IV = if isnan(imp_volatility) then IV[1] else imp_volatility;" +
            "def L = Lowest(IV, 252);" +
            "plot IVLow = if isInfinite(L) then Double.NaN else L;", ChartAggregationPeriod.DAY);
    @NonNls
    private static final String PERCIV_FORMULA =
        ThinkScriptRequest.toString("def IV = if isnan(imp_volatility) then IV[1] else imp_volatility;" +
            "def H = Highest(IV, 252);" +
            "def L = Lowest(IV, 252); " +
            "plot PercIV = if isInfinite(H) or isInfinite(L) then Double.NaN else 100 * (IV - L) / (H - L);", ChartAggregationPeriod.DAY);
    @NonNls
    private static final String HV52HIGH_FORMULA =
        ThinkScriptRequest.toString("def HV = HistoricalVolatility();" +
                "def HVX = if isnan(HV) then HVX[1] else HV;" +
                "def H = Highest(HVX, 252);" +
                "plot IVHigh = if isInfinite(H) then Double.NaN else H;", ChartAggregationPeriod.DAY);
    @NonNls
    private static final String HV52LOW_FORMULA =
        ThinkScriptRequest.toString("def HV = HistoricalVolatility();" +
                "def HVX = if isnan(HV) then HVX[1] else HV;" +
                "def L = Lowest(HVX, 252);" +
                "plot IVLow = if isInfinite(L) then Double.NaN else L;", ChartAggregationPeriod.DAY);
    @NonNls
    private static final String PERCHV_FORMULA =
        ThinkScriptRequest.toString("def HV = HistoricalVolatility();" +
                "def HVX = if isnan(HV) then HVX[1] else HV;" +
                "def H = Highest(HVX, 252);" +
                "def L = Lowest(HVX, 252); " +
                "plot PercHV = if isInfinite(H) or isInfinite(L) then Double.NaN else 100 * (HVX - L) / (H - L);", ChartAggregationPeriod.DAY);
    @NonNls
    private static final String VOLSIZIDX_FORMULA =
        ThinkScriptRequest.toString("imp_volatility / Average(imp_volatility, 5)[1]", ChartAggregationPeriod.DAY);
    @NonNls
    private static final String STSIZIDX_FORMULA =
        ThinkScriptRequest.toString("volume / Average(volume, 5)[1]", ChartAggregationPeriod.DAY);

    /**
     * These six formulas use the 252-bar window; FORMULAS lists them first, followed by the three
     * others, for nine entries in total.
     */
    public static final String[] ANNUAL_AGGREGATION_FORNULAS =
        {IV52HIGH_FORMULA, IV52LOW_FORMULA, HV52HIGH_FORMULA, HV52LOW_FORMULA, PERCHV_FORMULA, PERCIV_FORMULA};
    private static final String[] NON_ANNUAL_FORMULAS = {VWAP_FORMULA, VOLSIZIDX_FORMULA, STSIZIDX_FORMULA};
    public static final String[] FORMULAS = ArrayUtils.addAll(ANNUAL_AGGREGATION_FORNULAS, NON_ANNUAL_FORMULAS);

    private double VWAP;

    private double IV52High;
    private double IV52Low;
    private double percIV;
    private double HV52High;
    private double HV52Low;
    private double percHV;
    /**
     * No formula fills this field; it is set only through setSizIndex. The same holds for
     * callSizIndex and putSizIndex.
     */
    private double sizIndex;
    private double callSizIndex;
    private double putSizIndex;
    private double volSizIdx;
    private double stSizIdx;

    private double impliedVolatility;

    /**
     * Zero is the cleared value for every field, including the setter-fed ones; a NaN that a
     * script returned stays in place until the next clear or set.
     */
    public void clearData() {
        VWAP = 0;
        IV52High = 0;
        IV52Low= 0;
        percIV = 0;
        HV52High = 0;
        HV52Low = 0;
        percHV = 0;
        sizIndex = 0;
        callSizIndex = 0;
        putSizIndex = 0;
        volSizIdx = 0;
        stSizIdx = 0;
        impliedVolatility = 0;
    }

    /**
     * A null or empty formula, or one that contains none of the nine script strings, leaves every
     * field unchanged.
     */
    public void setFieldByDFormula(String formula, double data) {
        if (formula== null || formula.isEmpty()) {
            return;
        }

        // The tests run in this order and the first constant found inside formula wins, so a
        // formula string holding two scripts fills only the earlier field.
        if (formula.contains(VWAP_FORMULA)) {
            VWAP = data;
        } else if (formula.contains(IV52HIGH_FORMULA)) {
            IV52High = data;
        } else if (formula.contains(IV52LOW_FORMULA)) {
            IV52Low = data;
        } else if (formula.contains(PERCIV_FORMULA)) {
            percIV = data;
        } else if (formula.contains(HV52HIGH_FORMULA)) {
            HV52High = data;
        } else if (formula.contains(HV52LOW_FORMULA)) {
            HV52Low = data;
        } else if (formula.contains(PERCHV_FORMULA)) {
            percHV = data;
        } else if (formula.contains(VOLSIZIDX_FORMULA)) {
            volSizIdx = data;
        } else if (formula.contains(STSIZIDX_FORMULA)) {
            stSizIdx = data;
        }
    }

    public void setSizIndex(double sizIndex) {
        this.sizIndex = sizIndex;
    }

    public void setCallSizIndex(double callSizIndex) {
        this.callSizIndex = callSizIndex;
    }

    public void setPutSizIndex(double putSizIndex) {
        this.putSizIndex = putSizIndex;
    }
    public double getVWAP() {
        return VWAP;
    }

    public double getIV52High() {
        return IV52High;
    }

    public double getIV52Low() {
        return IV52Low;
    }

    public double getPercIV() {
        return percIV;
    }

    public double getHV52High() {
        return HV52High;
    }

    public double getHV52Low() {
        return HV52Low;
    }

    public double getPercHV() {
        return percHV;
    }

    public double getSizIndex() {
        return sizIndex;
    }

    public double getCallSizIndex() {
        return callSizIndex;
    }

    public double getPutSizIndex() {
        return putSizIndex;
    }

    public double getVolSizIdx() {
        return volSizIdx;
    }

    public double getStSizIdx() {
        return stSizIdx;
    }

    public double getImpliedVolatility() {
        return impliedVolatility;
    }

    public void setImpliedVolatility(double impliedVolatility) {
        this.impliedVolatility = impliedVolatility;
    }
}
