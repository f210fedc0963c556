/*
 * Accumulates five running totals over positions: futures cash value, futures mark value, option
 * buying power, net liquidation value and day-trade buying power. Each add method sums into its
 * total and nothing resets it, so repeated adds keep growing the same totals.
 */
package com.fenvetro.tos.data.margin;

import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.util.Filter;

public class PositionAggregator {
	private double futuresCashValue;
	private double futuresMarkValue;
	private double optionBP;
	private double netLiq;
	private double dtbp;

	public double getFuturesCashValue() {
		return futuresCashValue;
	}

	public double getFuturesMarkValue() {
		return futuresMarkValue;
	}

	public double getOptionBP() {
		return optionBP;
	}

	public double getNetLiq() {
		return netLiq;
	}

	public double getDTBP() {
		return dtbp;
	}

	public void addFuturesCashValue(double futuresCashValue) {
		this.futuresCashValue += futuresCashValue;
	}

	public void addFuturesMarkValue(double futuresMarkValue) {
		this.futuresMarkValue += futuresMarkValue;
	}

	public void addOptionBP(double optionBP) {
		this.optionBP += optionBP;
	}

	public void addNetLiq(double netLiq) {
		this.netLiq += netLiq;
	}

	public void addDTBP(double dtbp) {
		this.dtbp += dtbp;
	}

	/**
	 * In this base class the totals are left unchanged; TOSPositionAggregator overrides it to walk
	 * the table.
	 */
	public void aggregate(PositionTable positions, Filter<Position> filter) {}
}
