/*
 * Immutable degree clamped to -1..1, with NaN marking the shared EMPTY value, plus a shared
 * Formatter that prints a degree as a percentage.
 */
package com.fenvetro.tos.ui.user.columns.thinkscript.highlowgraph;

import com.fenvetro.tos.math.TosMath;

import java.text.NumberFormat;

import org.jetbrains.annotations.NonNls;

public class HighLowGraphValue {

	public static final HighLowGraphValue EMPTY = new HighLowGraphValue(Double.NaN);
	public static final Formatter FORMATTER = new Formatter();

	/**
	 * NaN when empty
	 * Range: [-1..1]
	 */
	private final double degree;

	public HighLowGraphValue(double degree) {
		this.degree = normalizeDegree(degree);
	}

	/**
	 * NaN is returned untouched so isEmpty can still detect it; otherwise 2.5 becomes 1, -3
	 * becomes -1 and 0.4 is kept.
	 */
	private static double normalizeDegree(double degree) {
		if (Double.isNaN(degree)) {
			return degree;
		} else if (TosMath.compare(degree, 1) >= 0) {
			return 1;
		} else if (TosMath.compare(degree, -1) <= 0) {
			return -1;
		}

		return degree;
	}

	public double getDegree() {
		return degree;
	}

	public double getAbsDegree() {
		return Math.abs(degree);
	}

	public boolean isEmpty() {
		return Double.isNaN(degree);
	}

	@Override
	@NonNls
	public String toString() {
		return "HighLowGraphValue{" +
			"degree=" + degree +
			'}';
	}

	public static class Formatter {
		public String formatPercents(HighLowGraphValue value) {
			// A fresh NumberFormat for the default locale is taken on each call, so the shared
			// FORMATTER keeps no format state between calls.
			NumberFormat percentFormat = NumberFormat.getPercentInstance();
			return percentFormat.format(value.getDegree());
		}
	}
}
