/*
 * Supplies the chart with upper and lower boundary curves for the ITM, OTM and TOUCHING
 * probability types, plus the colour to draw each in. init builds six CurveFunction instances,
 * stores them in the up and down EnumMaps keyed by type, then fills the colour map through
 * lookAndFeelUpdated. Each function maps an x value to a price. It derives stock parameters at x
 * from the AnalysisModel and passes them, with the current probability level from the
 * ProbabilityControlModel, to StockModel. The level is read on every call, so a new control
 * setting changes the curves without rebuilding them.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.tos.math.StockModel;
import com.fenvetro.tos.math.StockParameters;
import com.fenvetro.tos.math.analysis.AnalysisCalculationDataCache;
import com.fenvetro.tos.math.analysis.AnalysisParameters;
import com.fenvetro.tos.math.analysis.ProbabilityType;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.UIManager;

public class ProbabilityFunctionProvider implements LAFAware {
    /**
     * Colour resolver shared by the ITM and OTM curves; it is resolved against the active look and
     * feel in lookAndFeelUpdated rather than fixed once.
     */
    public static final ResourceGetter<Color> REAL_CURVE_COLOR_GETTER =
            new SimpleColorGetter(ColorKey.D_129, ColorKey.B_202);

    /**
     * Up and down functions per type, filled only in init; looking up a type without an entry
     * returns null.
     */
    private final Map<ProbabilityType, CurveFunction> upFunctionMap = new EnumMap<ProbabilityType, CurveFunction>(ProbabilityType.class);
    private final Map<ProbabilityType, CurveFunction> downFunctionMap = new EnumMap<ProbabilityType, CurveFunction>(ProbabilityType.class);
    /**
     * Rewritten on each look-and-feel update, so getCurveColor follows the active theme.
     */
    private final Map<ProbabilityType, Color> curveColorMap = new EnumMap<ProbabilityType, Color>(ProbabilityType.class);

    private final AnalysisModel model;

    /**
     * Taken from the model at construction; the functions read the chosen probability level from
     * it on every evaluation.
     */
    private final ProbabilityControlModel probabilityControlModel;

    public ProbabilityFunctionProvider(AnalysisModel model) {
        this.model = model;

        this.probabilityControlModel = model.getProbabilityControlModel();

        init();
    }

    /**
     * Builds the six curve functions, registers them by type and sets the initial colours; it is
     * called once, from the constructor.
     */
    private void init() {
        // ITM
        CurveFunction upITMFunction = new CurveFunction() {
            public double func(double x, AnalysisCalculationDataCache calculationDataCache) {
                // NaN marks that there is no value at x while the model has no weighted symbol;
                // the same guard appears in all six functions.
                double value = Double.NaN;
                if (model.getWeightedSymbol() != null) {
                    StockParameters params = getStockParams(x, calculationDataCache);
                    // The upper curve passes the level unchanged as a normal value, and the
                    // matching down function passes it negated to get the bound below.
                    value = StockModel.getPriceByNormalValue(params,
                            probabilityControlModel.getProbabilityValue(ProbabilityType.ITM));
                }
                return value;
            }
        };

        CurveFunction downITMFunction = new CurveFunction() {
            public double func(double x, AnalysisCalculationDataCache calculationDataCache) {
                double value = Double.NaN;
                if (model.getWeightedSymbol() != null) {
                    StockParameters params = getStockParams(x, calculationDataCache);
                    // Same as the upper ITM curve with the level negated, so a level of 1.5 is
                    // passed as -1.5.
                    value = StockModel.getPriceByNormalValue(params,
                            -probabilityControlModel.getProbabilityValue(ProbabilityType.ITM));
                }
                return value;
            }
        };

        // OTM
        CurveFunction upOTMFunction = new CurveFunction() {
            public double func(double x, AnalysisCalculationDataCache calculationDataCache) {
                double value = Double.NaN;
                if (model.getWeightedSymbol() != null) {
                    StockParameters params = getStockParams(x, calculationDataCache);
                    value = StockModel.getPriceByNormalValue(params,
                            probabilityControlModel.getProbabilityValue(ProbabilityType.OTM));
                }
                return value;
            }
        };

        CurveFunction downOTMFunction = new CurveFunction() {
            public double func(double x, AnalysisCalculationDataCache calculationDataCache) {
                double value = Double.NaN;
                if (model.getWeightedSymbol() != null) {
                    StockParameters params = getStockParams(x, calculationDataCache);
                    // Lower OTM bound: the OTM level negated, as in the ITM pair.
                    value = StockModel.getPriceByNormalValue(params,
                            -probabilityControlModel.getProbabilityValue(ProbabilityType.OTM));
                }
                return value;
            }
        };

        // touching
        CurveFunction upTouchingFunction = new CurveFunction() {
            public double func(double x, AnalysisCalculationDataCache calculationDataCache) {
                double value = Double.NaN;
                if (model.getWeightedSymbol() != null) {
                    StockParameters params = getStockParams(x, calculationDataCache);
                    // Touching uses a direction flag (1 here, -1 for the lower curve) and halves
                    // what is left of the probability: a level of 0.8 gives (1 - 0.8) / 2 = 0.1.
                    value = StockModel.getPriceByTouchingProbability(params, 1,
                            (1 - probabilityControlModel.getProbabilityValue(ProbabilityType.TOUCHING)) / 2);
                }
                return value;
            }
        };

        CurveFunction downTouchingFunction = new CurveFunction() {
            public double func(double x, AnalysisCalculationDataCache calculationDataCache) {
                double value = Double.NaN;
                if (model.getWeightedSymbol() != null) {
                    StockParameters params = getStockParams(x, calculationDataCache);
                    // Direction -1 selects the lower touching curve, with the same halved
                    // remainder as the upper one.
                    value = StockModel.getPriceByTouchingProbability(params, -1,
                            (1 - probabilityControlModel.getProbabilityValue(ProbabilityType.TOUCHING)) / 2);
                }
                return value;
            }
        };

        upFunctionMap.put(ProbabilityType.ITM, upITMFunction);
        downFunctionMap.put(ProbabilityType.ITM, downITMFunction);

        upFunctionMap.put(ProbabilityType.OTM, upOTMFunction);
        downFunctionMap.put(ProbabilityType.OTM, downOTMFunction);

        upFunctionMap.put(ProbabilityType.TOUCHING, upTouchingFunction);
        downFunctionMap.put(ProbabilityType.TOUCHING, downTouchingFunction);

        // Sets the colours once at construction; a later look-and-feel change runs the same method
        // again.
        lookAndFeelUpdated(LAFUtil.getCurrent());
    }

    /**
     * Uses the symbol parameters held in calculationDataCache when a cache is given; with a null
     * cache the model computes the parameters for x by itself.
     */
    private StockParameters getStockParams(double x, AnalysisCalculationDataCache calculationDataCache) {
        if (calculationDataCache != null) {
            AnalysisParameters cachedSymbolParam = calculationDataCache.getCachedSymbolParam();
            return model.getStockParams(x, cachedSymbolParam);
        } else {
            return model.getStockParams(x);
        }
    }

    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        Color realCurveColor = LAFUtil.resolve(laf, REAL_CURVE_COLOR_GETTER);
        curveColorMap.put(ProbabilityType.OTM, realCurveColor);
        curveColorMap.put(ProbabilityType.ITM, realCurveColor);
        // Touching curves take the text colour from UIManager instead of the resolver, so they are
        // drawn differently from ITM and OTM.
        curveColorMap.put(ProbabilityType.TOUCHING, UIManager.getColor("controlText"));
    }

    /**
     * Returns null for any type that has no entry in the map.
     */
    public CurveFunction getUpFunction(ProbabilityType probabilityType) {
        return upFunctionMap.get(probabilityType);
    }

    public CurveFunction getDownFunction(ProbabilityType probabilityType) {
        return downFunctionMap.get(probabilityType);
    }

    public Color getCurveColor(ProbabilityType probabilityType) {
        return curveColorMap.get(probabilityType);
    }
}
