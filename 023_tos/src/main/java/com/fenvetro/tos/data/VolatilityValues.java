/*
 * Holds an immutable snapshot of volatility, interest rate and yield, plus smile and model
 * parameters copied from an OptionSeriesVolatility when one is given; any parameter not available
 * is stored as NaN, so readers must test with Double.isNaN rather than compare to zero.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatility;

public class VolatilityValues {
	private final double volatility;
	private final double interestRate;
	private final double yield;
	private final double smileLowLimit;
	private final double smileHighLimit;
	private final double smileBase;
	private final double smileK1;
	private final double smileK2;
	private final double alpha;
	private final double beta;
	private final double mu;
	private final double rho;
	private final double sigma;

	public VolatilityValues(double volatility, double interestRate, double yield) {
		// Without a series every smile and model field becomes NaN.
		this(volatility, interestRate, yield, null);
	}

	public VolatilityValues(double volatility, double interestRate, double yield, OptionSeriesVolatility osv) {
		this.volatility = volatility;
		this.interestRate = interestRate;
		this.yield = yield;
		// smile limits are kept only for a non-legacy smile
		boolean legacySmile = osv == null || Double.isNaN(osv.getAlpha()) && osv.getSmileLowLimit() >= 0;
		// The smile counts as legacy when no series is given or when alpha is NaN and the low
		// limit is non-negative; e.g. alpha NaN with low limit 0.5 gives NaN limits, while alpha
		// 0.3 keeps both limits as read.
		smileLowLimit = legacySmile ? Double.NaN : osv.getSmileLowLimit();
		smileHighLimit = legacySmile ? Double.NaN : osv.getSmileHighLimit();
		// The remaining parameters are copied whenever a series exists, regardless of the legacy
		// test.
		smileBase = osv == null ? Double.NaN : osv.getSmileBase();
		smileK1 = osv == null ? Double.NaN : osv.getSmileK1();
		smileK2 = osv == null ? Double.NaN : osv.getSmileK2();
		alpha = osv == null ? Double.NaN : osv.getAlpha();
		beta = osv == null ? Double.NaN : osv.getBeta();
		mu = osv == null ? Double.NaN : osv.getMu();
		rho = osv == null ? Double.NaN : osv.getRho();
		sigma = osv == null ? Double.NaN : osv.getSigma();
	}

	public double getVolatility() {
		return volatility;
	}

	public double getInterestRate() {
		return interestRate;
	}

	public double getYield() {
		return yield;
	}

	public double getSmileLowLimit() {
		return smileLowLimit;
	}

	public double getSmileHighLimit() {
		return smileHighLimit;
	}

	public double getSmileBase() {
		return smileBase;
	}

	public double getSmileK1() {
		return smileK1;
	}

	public double getSmileK2() {
		return smileK2;
	}

	public double getAlpha() {
		return alpha;
	}

	public double getBeta() {
		return beta;
	}

	public double getMu() {
		return mu;
	}

	public double getRho() {
		return rho;
	}

	public double getSigma() {
		return sigma;
	}
}
