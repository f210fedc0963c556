/*
 * Describes one plotted line of the analysis chart: a mode and numeric parameter that adjust the
 * analysis argument, a color id and an optional legend. calculate evaluates the model at one chart
 * price with these settings, and getLegend turns the same parameter into label text.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.analysis.AnalysisArgument;
import com.fenvetro.tos.math.analysis.AnalysisCalculationDataCache;
import com.fenvetro.tos.math.analysis.AnalysisCalculationResult;
import com.fenvetro.tos.math.analysis.AnalysisPriceRule;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.util.CommonFormatters;

public class ChartParams {
	public ChartParams(AnalysisModel model, MultiPlotLineMode mode, Number param, boolean commissionsRequired) {
		// Uses color id 0 and no legend, so in SINGLE mode the label falls back to TOTAL.
		this(model, mode, param, 0, null, commissionsRequired);
	}

	public ChartParams(AnalysisModel model, MultiPlotLineMode mode, Number param, int colorId, String legend, boolean commissionsRequired) {
		this.model = model;
		this.mode = mode;
		this.param = param;
		this.colorId = colorId;
		this.legend = legend;
		this.commissionsRequired = commissionsRequired;
	}

	public int getColorId() {
		return colorId;
	}

	public AnalysisCalculationResult calculate(double x, AnalysisCalculationDataCache calculationDataCache) {
		// When a cache is given, its argument object is reused and overwritten on each call;
		// otherwise the model creates a new one.
		AnalysisArgument argument = calculationDataCache != null ? calculationDataCache.getCachedAnalysisArgument() :
				model.createAnalysisArgument();
		// The price is locked to x, so each point is priced at the chart's x value rather than by
		// a live rule.
		argument.setPriceRule(AnalysisPriceRule.LOCKED_PRICE);
		argument.setPrice(x);
		if (mode == MultiPlotLineMode.VOL_STEP)
			argument.setVolatilityStep(param.doubleValue());
		if (mode == MultiPlotLineMode.DAY_STEP)
			argument.setDaysStep(param.intValue());
		// In both date modes param holds the date as a long, the same value getLegend formats.
		if ((mode == MultiPlotLineMode.EXP_DATE) || (mode == MultiPlotLineMode.FIXED_DATE))
			argument.setTime(param.longValue());
		argument.setCommissionsRequired(commissionsRequired);
		// Negative color ids are passed as 0.
		return model.calculateForOrder(argument, colorId > 0 ? colorId : 0, calculationDataCache);
	}

	public String getLegend() {
		if (mode == MultiPlotLineMode.VOL_STEP)
			return CommonFormatters.formatVolatility(model.getStockVolatility() + param.doubleValue());
		if (mode == MultiPlotLineMode.DAY_STEP)
			return CommonFormatters.formatDate(model.getDateAsLong() + param.longValue() * 24 * 60 * 60 * 1000L);
		if ((mode == MultiPlotLineMode.EXP_DATE) || (mode == MultiPlotLineMode.FIXED_DATE))
			return CommonFormatters.formatDate(param.longValue());
		if (mode == MultiPlotLineMode.SINGLE) {
			return legend == null ? TOTAL : legend;
		}
		// Modes not handled above get an empty label.
		return "";
	}

	private static final String TOTAL = LocalizerHook.getString_u("userbase.simeditor.chart.ChartParams.Total", "TOTAL");

	private final AnalysisModel model;
	private final MultiPlotLineMode mode;
	private final Number param;
	private final int colorId;
	private final String legend;
	private final boolean commissionsRequired;
}
