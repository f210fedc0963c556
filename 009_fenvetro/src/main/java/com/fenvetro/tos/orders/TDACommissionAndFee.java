/*
 * Holds a commission amount and fees keyed by NgOmsFee. Instances come from the one-argument
 * constructor, which gives an empty fee map, or from a Builder that copies an existing instance
 * and then merges in more fees. getFee exposes the map only through a read-only view.
 */
package com.fenvetro.tos.orders;

import com.fenvetro.tos.enums.NgOmsFee;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

/**
 * A class that contains commission amount and fees by type.
 */
public class TDACommissionAndFee implements Serializable {
	private static final long serialVersionUID = 2513203702040551100L;

	/**
	 * Shared instance with commission 0 and no fees, returned by every call to zero().
	 */
	private static final TDACommissionAndFee ZERO = new TDACommissionAndFee(0.);

	public static class Builder {

		private double commission;
		private final Map<NgOmsFee, Double> fees;

		/**
		 * A null source leaves commission at 0 and the fee map empty, so it behaves like starting
		 * from zero().
		 */
		public Builder(final TDACommissionAndFee tdaCommissionAndFee) {

			// EnumMap keeps fees in NgOmsFee declaration order, so iteration and toString follow
			// that order.
			fees = new EnumMap<>(NgOmsFee.class);
			if (tdaCommissionAndFee == null) {

				return;
			}

			this.commission = tdaCommissionAndFee.commission;
			fees.putAll(tdaCommissionAndFee.fees);
		}

		/**
		 * Keys already present are overwritten: a copy holding fee X=1.0 that is given {X=2.0}
		 * ends with X=2.0.
		 */
		public Builder addFees(final Map<NgOmsFee, Double> fees) {

			this.fees.putAll(fees);
			return this;
		}

		public TDACommissionAndFee build() {

			return new TDACommissionAndFee(this);
		}
	}

	public static TDACommissionAndFee zero() {

		return ZERO;
	}

	private final double commission;
	private final Map<NgOmsFee, Double> fees;

	private TDACommissionAndFee(TDACommissionAndFee.Builder builder) {

		this.commission = builder.commission;
		this.fees = builder.fees;
	}

	public TDACommissionAndFee(final double commission) {

		this.commission = commission;
		this.fees = new EnumMap<>(NgOmsFee.class);
	}

	public double getCommission() {

		return commission;
	}

	public Map<NgOmsFee, Double> getFee() {

		return Collections.unmodifiableMap(fees);
	}

	@Override
	public String toString() {

		return "TDACommissionAndFee{" + "commission=" + commission + ", fees=" + fees + '}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		TDACommissionAndFee that = (TDACommissionAndFee) o;
		// Double.compare counts NaN as equal to NaN and treats 0.0 and -0.0 as different, unlike
		// ==.
		return Double.compare(that.commission, commission) == 0 && Objects.equals(fees, that.fees);
	}

	@Override
	public int hashCode() {

		return Objects.hash(commission, fees);
	}
}
