/*
 * One futures fee schedule, made of TosFees amounts plus the product, membership type and
 * transaction type it applies to, under a numeric id. The id is left out of equals and hashCode,
 * so two schedules with different ids but the same fees and keys are equal. Fees are compared
 * through getFee, so a missing fee and an explicit 0 count as the same. The copy constructors
 * build a new TosFees from the source, while the all-fields constructor keeps the caller's TosFees
 * instance. equalsPMT matches only the product, membership and transaction type, and compares the
 * product with case sensitivity, unlike equals.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;
import java.util.Comparator;

public class FuturesFeeData implements Serializable {
	private static final long serialVersionUID = 8415123488115108018L;
	/**
	 * Same value an id has after the no-arg constructor, which leaves id at 0.
	 */
	public static final int ID_UNDEFINED = 0;

	private TosFees fees;
	private int id;
	private ExchangeMembershipType exchangeMembershipType;
	private TransactionType transactionType;
	private String product;

	public FuturesFeeData() {
		// Membership type, transaction type and product stay null here; hashCode dereferences all
		// three, so they must be set first.
		this.fees = new TosFees();
	}

	public FuturesFeeData(int feeId) {
		this.id = feeId;
		this.fees = new TosFees();
	}

	public FuturesFeeData(int id, TosFees fees, ExchangeMembershipType exchangeMembershipType, TransactionType transactionType, String product) {
		this.id = id;
		this.fees = fees;
		this.exchangeMembershipType = exchangeMembershipType;
		this.transactionType = transactionType;
		this.product = product;
	}

	public FuturesFeeData(int feeId, FuturesFeeData fee) {
		// The fees map is copied through the TosFees copy constructor; the other fields are enum
		// constants or a String, and are shared.
		this(feeId, new TosFees(fee.fees), fee.exchangeMembershipType, fee.transactionType, fee.product);
	}

	public FuturesFeeData(FuturesFeeData fee) {
		this(fee.getId(), fee);
	}

	public int getId() {
		return id;
	}

	public boolean equalsPMT(FuturesFeeData data) {
		// Calls getProduct on the argument, so data's product must be non-null.
		return data.getProduct().equals(product)
				&& data.getExchangeMembershipType() == exchangeMembershipType
				&& data.getTransactionType() == transactionType;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof FuturesFeeData)) return false;

		FuturesFeeData that = (FuturesFeeData) o;

		if (exchangeMembershipType != that.exchangeMembershipType) return false;

		for (TosFees.FeeType fType: TosFees.FeeType.values()) {
			if (fees.getFee(fType) != that.fees.getFee(fType)) return false;
		}

		// Case-insensitive product match; caseInsensitiveHash folds case the same way, so "es" and
		// "ES" also hash alike.
		if (!product.equalsIgnoreCase(that.product)) return false;
		return transactionType == that.transactionType;
	}

	@Override
	public int hashCode() {
		int result = 0;
		for (TosFees.FeeType fType: TosFees.FeeType.values()) {
			// Read as in equals, so an absent fee and an explicit 0 (or -0.0) hash alike.
			double fee = fees.getFee(fType);
			result = 31 * result + (fee == 0 ? 0 : Double.hashCode(fee));
		}
		result = 31 * result + exchangeMembershipType.hashCode();
		result = 31 * result + transactionType.hashCode();
		result = 31 * result + caseInsensitiveHash(product);

		return result;
	}

	private static int caseInsensitiveHash(String s) {
		int h = 0;
		for (int i = 0; i < s.length(); ) {
			int cp = s.codePointAt(i);
			// Folds each code point to upper case and then to lower case, the same comparison
			// equalsIgnoreCase makes per character, so strings it treats as equal give the same
			// hash.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
			i += Character.charCount(cp);
		}
		return h;
	}

	public TosFees getFees() {
		return fees;
	}

	public void setFees(TosFees fees) {
		this.fees = fees;
	}

	public ExchangeMembershipType getExchangeMembershipType() {
		return exchangeMembershipType;
	}

	public void setExchangeMembershipType(ExchangeMembershipType exchangeMembershipType) {
		this.exchangeMembershipType = exchangeMembershipType;
	}

	public double getTotal() {
		return fees.getTotalFee();
	}

	public TransactionType getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(TransactionType transactionType) {
		this.transactionType = transactionType;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public enum TransactionType {
		FUTURE_TRADE("FUTURE TRADE"),
		FUTOPT_TRADE("FUTOPT TRADE"),
		FUTURE_SETTLEMENT("FUTURE SETTLEMENT"),
		FUTOPT_EA("FUTOPT E&A");

		private final String name;

		TransactionType(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Orders by id ascending and ignores every other field.
	 */
	public static final Comparator<FuturesFeeData> FUTURES_FEE_ID_COMPARATOR = Comparator.comparingInt(FuturesFeeData::getId);
}
