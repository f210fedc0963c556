/*
 * A fee store keyed by fee type, where each subclass chooses the map. Amounts go in through setFee
 * (replace) or addFee (accumulate). getFee reads back 0 for absent types, while getTotalFee and
 * getNonZeroFeeTypes skip NaN amounts.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractFees<T> implements Fees<T>, Serializable {

	private static final long serialVersionUID = 3396507393144579906L;

	protected final Map<T, Double> feeMap;

	/**
	 * createEmptyMap runs inside the constructor, before any subclass constructor body, so
	 * implementations must not rely on subclass instance fields.
	 */
	protected AbstractFees() {
		feeMap = createEmptyMap();
	}

	protected AbstractFees(final AbstractFees<T> fees) {
		feeMap = createEmptyMap();
		// Entries are copied into a fresh map, so later changes to either object's fees do not
		// reach the other.
		feeMap.putAll(fees.feeMap);
	}

	// subclasses supply the map implementation used for fee storage
	protected abstract Map<T, Double> createEmptyMap();

	public double getTotalFee() {
		double result = 0;
		for (double fee : feeMap.values()) {
			// NaN amounts are skipped, so a total over {1.0, NaN, 2.5} is 3.5 rather than NaN.
			if (!Double.isNaN(fee))
				result += fee;
		}
		return result;
	}

	public void addFee(T feeType, double feeValue) {
		// Adds to any existing amount: addFee(t, 2.5) then addFee(t, 1.0) leaves 3.5, and a
		// missing key starts from the given value.
		feeMap.merge(feeType, feeValue, Double::sum);
	}

	public void setFee(T feeType, double feeValue) {
		feeMap.put(feeType, feeValue);
	}

	public void reset() {
		feeMap.clear();
	}

	@Override
	public double getFee(T feeType) {
		Double result = feeMap.get(feeType);
		// An absent type reads as 0, but a stored NaN is returned as NaN.
		return result == null ? 0 : result;
	}

	@Override
	public List<T> getNonZeroFeeTypes() {
		List<T> result = new ArrayList<T>();
		// Order follows the map's iteration order; entries that are 0, -0.0 or NaN are left out.
		for (Map.Entry<T, Double> entry : feeMap.entrySet()) {
			if (!Double.isNaN(entry.getValue()) && entry.getValue() != 0) {
				result.add(entry.getKey());
			}
		}
		return result;
	}
}
