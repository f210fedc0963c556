/*
 * Fee amounts for the FeeType enum, stored in an EnumMap so iteration follows declaration order.
 * Here equals and hashCode compare the raw maps, so an absent fee and an explicit 0 differ at this
 * level, whereas FuturesFeeData compares through getFee and treats them as the same. sumFees
 * builds a new instance that keeps only nonzero per-type sums.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.KeyId;
import com.fenvetro.tos.util.CollectionUtils;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class TosFees extends AbstractFees<TosFees.FeeType> {
	private static final long serialVersionUID = 874843921529524116L;

	public TosFees() {
	}

	public TosFees(TosFees fees) {
		super(fees);
	}

	/**
	 * Fixed groupings of fee types; their contents are given here, and how they are used is
	 * decided by callers.
	 */
	public static final List<FeeType> SYSTEM_FEE = CollectionUtils.asConstList(new FeeType[]{FeeType.OR, FeeType.SEC, FeeType.OPTION_EXCHANGE});
	public static final List<FeeType> SYSTEM_FEE_BY_ORDER = CollectionUtils.asConstList(new FeeType[]{FeeType.MSO, FeeType.EQUITY_EXCHANGE});

	@Override
	protected Map<FeeType, Double> createEmptyMap() {
		// EnumMap iterates in FeeType declaration order, which fixes the order of
		// getNonZeroFeeTypes.
		return new EnumMap<>(FeeType.class);
	}

	@Override
	public String getFeeName(FeeType feeType) {
		return feeType.getFeeName();
	}

	public Map<TosFees.FeeType, Double> getFeeMap() {
		// Returns the backing map itself, so callers can change this object's fees through it.
		return feeMap;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TosFees))
			return false;
		TosFees fees = (TosFees) o;

		if (!feeMap.equals(fees.feeMap))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return feeMap.hashCode();
	}

	public static TosFees sumFees(TosFees f1, TosFees f2) {
		TosFees result = new TosFees();
		for (FeeType type : FeeType.values()) {
			// Absent types read as 0. If f1 has CLEARING 1.5 and f2 has CLEARING -1.5, the sum is
			// 0 and CLEARING is omitted; a NaN sum is not equal to 0, so it is kept.
			double val = f1.getFee(type) + f2.getFee(type);
			if (val != 0)
				result.addFee(type, val);
		}
		return result;
	}

	public enum FeeType implements KeyId<String> {
		CLEARING("Clearing Fee"),
		EXCHANGE("Exchange Fee"),
		NFA("NFA Fee"),
		DESK_OFFICE("Desk/Back Office Fee"),
		GLOBEX("Globex Fee"),
		PIT_BROKERAGE("Pit Brokerage Fee"),
		TRANSACTION("Transaction Fee"),
		OR("Options Regulatory Fee"),
		SEC("Securities and Exchange Commission"),
		GST("Goods and Services Tax"),
		CONVERSION_MARKUP("Conversion"),
		TAF("Trading Activity Fee"),
		MSO("Mandatory Sell Out"),
		EQUITY_EXCHANGE("Equity and Option Exchange Fees"),
		/**
		 * EQUITY_EXCHANGE and OPTION_EXCHANGE share one display name, so getFeeName does not
		 * identify a type uniquely, but getId does.
		 */
		OPTION_EXCHANGE("Equity and Option Exchange Fees");

		private String feeName;

		FeeType(String feeName) {
			this.feeName = feeName;
		}

		public String getFeeName() {
			return feeName;
		}

		@Override
		public String getId() {
			return name();
		}
	}
}
