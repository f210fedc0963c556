package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.NgOmsFee;

import java.util.EnumMap;
import java.util.Map;

/**
 * Commission and fees arranged in a (Fee) => (Amount) collection,
 * where {@link NgOmsFee} represents types of fees used in NG OMS messages.
 */
public class NgOmsFees extends AbstractFees<NgOmsFee> {
	private static final long serialVersionUID = 6902195934057582651L;

	public NgOmsFees() {
	}

	public NgOmsFees(NgOmsFees fees) {
		super(fees);
	}

	/**
	 * EnumMap keeps fees in NgOmsFee declaration order and rejects null keys.
	 */
	protected Map<NgOmsFee, Double> createEmptyMap() {
		return new EnumMap<>(NgOmsFee.class);
	}

	@Override
	public String getFeeName(NgOmsFee feeType) {
		return feeType.getFeeName();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Uses instanceof, so subclasses can compare equal. Only the fee map is compared.
		if (!(o instanceof NgOmsFees))
			return false;

		NgOmsFees fees = (NgOmsFees)o;

		if (!feeMap.equals(fees.feeMap))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return feeMap.hashCode();
	}
}
