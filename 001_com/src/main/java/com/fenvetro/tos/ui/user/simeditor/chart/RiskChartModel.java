package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.tos.chart.Span;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.math.analysis.AnalysisCalculationDataCache;
import com.fenvetro.tos.math.analysis.AnalysisParameters;
import com.fenvetro.tos.math.analysis.AnalysisParametersSnapshot;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.OncePerCollectionConsumer;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;

import java.awt.Color;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import javax.swing.UIManager;

/**
 * Holds the risk curves and applies the shared function and color palette to all of them.
 */
class RiskChartModel {
	/**
	 * setColors indexes this array and uses its length as a modulus, so it must hold at least one
	 * color.
	 */
	private Color[] palette = (Color[]) UIManager.get("Analyze.chartColors");

	private final AnalysisModel analysisModel;
	private final List<CurveHolder> curveHolders = new ArrayList<>();
	private Function function = Function.PL_OPEN;

	public RiskChartModel(AnalysisModel analysisModel) {
		this.analysisModel = analysisModel;
	}

	/**
	 * Sets the list of curves and updates to their colors.
	 * @param curveHolders the list of risk curves
	 */
	public void setAndInitializeCurveHolders(Collection<CurveHolder> curveHolders) {
		this.curveHolders.clear();
		this.curveHolders.addAll(curveHolders);
		// Reapplies the current function so newly added holders match the existing ones.
		setFunction(function); // ensure that the actual function is exactly the same as the perspective curve function
		setColors();
	}

	/**
	 * This returns the internal list itself, not a copy.
	 */
	public List<CurveHolder> getCurveHolders() {
		return curveHolders;
	}

	public Collection<Curve> getCurves() {
		List<Curve> curves = new ArrayList<>();
		for (CurveHolder curveHolder : curveHolders) {
			curves.addAll(curveHolder.getCurves());
		}
		return curves;
	}

	public void updateYSpan(Span sx, Consumer<Span> externalEdtConsumer) {
		// Each holder reports its span through its own EDT consumer. The external consumer gets
		// the union of the collected spans through OncePerCollectionConsumer. A data cache is
		// passed only when every curve is initialized, and each holder then gets its own new
		// cache.
		Set<Span> calculatedSpans = new HashSet<>();
		OncePerCollectionConsumer<CurveHolder> perCollectionConsumer = new OncePerCollectionConsumer<>(curveHolders,
			() -> externalEdtConsumer.accept(getUnionSpan(calculatedSpans)));
		boolean allCurvesInitialized = isAllCurvesInitialized();
		curveHolders.forEach(curveHolder -> {
			Consumer<Span> edtConsumer = span -> {
				calculatedSpans.add(span);
				perCollectionConsumer.accept(curveHolder);
			};
			curveHolder.updateRange(sx, edtConsumer, allCurvesInitialized ? createDataCache() : null);
		});
	}

	public boolean isAllCurvesInitialized() {
		for (CurveHolder curveHolder : curveHolders) {
			if (!curveHolder.isCurveInitialized()) {
				return false;
			}
		}
		return true;
	}

	private AnalysisCalculationDataCache createDataCache() {
		AnalysisParameters cachedSymbolParam = getCachedSymbolParam();
		return new AnalysisCalculationDataCache(new WaitingEdtExecutor(), cachedSymbolParam, analysisModel.createAnalysisArgument(cachedSymbolParam));
	}

	private AnalysisParameters getCachedSymbolParam() {
		AnalysisParameters modelCurrentParams = analysisModel.getCurrentParameters();
		Instrument modelSymbolInstrument = analysisModel.getSymbolInstrument();
		// Returns null when the parameters or the instrument are missing; otherwise it returns a
		// snapshot of both.
		if (modelCurrentParams == null || modelSymbolInstrument == null)
			return null;
		return new AnalysisParametersSnapshot(modelCurrentParams, modelSymbolInstrument);
	}

	/**
	 * Colors the curves in accordance with the list of colors.
	 */
	private void setColors() {
		for (int i = 0; i < curveHolders.size(); i++) {
			CurveHolder holder = curveHolders.get(i);
			// A colorId from 1 to length - 1 picks that color, and anything else falls back to the
			// list position. For example, with 5 colors, a holder at index 7 with id 0 gets
			// palette[2].
			if (holder.getColorId() > 0 && holder.getColorId() < palette.length)
				holder.setColor(palette[holder.getColorId()]);
			else
				holder.setColor(palette[i % palette.length]);
		}
	}

	/**
	 * Sets the color palette.
	 * @param colors Color palette.
	 */
	public void setPalette(Color[] colors) {
		this.palette = colors;
		setColors();
	}

    /**
	 * Sets the function of the curves.
	 * @param function function
	 */
	public void setFunction(Function function) {
		this.function = function;
		for (CurveHolder curveHolder : curveHolders) {
			curveHolder.setFunction(function);
		}
	}

	/**
	 * Returns the value of the risk curve with index
	 * <code>curveIndex</code> at <code>x</code>.
	 *
	 * @param curveIndex curve index
	 * @param x the point at which the value is taken
	 * @return the value at the point
	 */
	public double getValue(int curveIndex, double x) {
		// With no holders this returns 0 for any index. Otherwise the index must be valid.
		return curveHolders.isEmpty() ? 0 : curveHolders.get(curveIndex).getValue(x);
	}

	/**
	 * Returns the y position of the risk curve with index
	 * <code>curveIndex</code> at <code>x</code>.
	 *
	 * @param curveIndex curve index
	 * @param x the point at which the position is taken
	 * @param y y position
	 * @param value curve value
	 * @param ascent text ascent
	 * @return y position of the curve
	 */
	public int getYPos(int curveIndex, double x, int y, double value, int ascent) {
		// As in getValue, any index gives 0 when there are no holders.
		return curveHolders.isEmpty() ? 0 : curveHolders.get(curveIndex).getYPos(x, y, value, ascent);
	}

	/**
	 * Returns the union of the given spans.
	 *
	 * @param spanCollection {@link Span} some spans -- to find their union span
	 * @return union of spans
	 */
	public static Span getUnionSpan(Collection<Span> spanCollection) {
		// An empty collection gives a span from positive to negative infinity.
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		for (Span span : spanCollection) {
			min = Math.min(min, span.min());
			max = Math.max(max, span.max());
		}
		return new Span(min, max);
	}

	private static class WaitingEdtExecutor implements Executor {
		@Override
		public void execute(Runnable command) {
			try {
				// The command runs through Threads.invokeAndWait. Its checked exceptions are
				// rethrown as IllegalStateException.
				Threads.invokeAndWait(command);
			} catch (InvocationTargetException | InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
