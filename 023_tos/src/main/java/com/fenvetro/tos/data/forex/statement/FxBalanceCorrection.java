/*
 * Describes one change to forex balances as an immutable value: time, ticket, amount, rate,
 * currency, statement type, settlement day, description, commission and a sorting id. Instances
 * come from the nested Builder, filled either by setters or by newBuilder copying an existing
 * correction, which keeps the FxDoiBalanceCorrection subtype. A NaN rate means no fixed rate, and
 * getRate then takes the rate from the currency converter instead.
 */
package com.fenvetro.tos.data.forex.statement;

import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.multicurrency.CurrencyConverter;

import java.io.Serializable;
import java.util.Comparator;

public class FxBalanceCorrection implements Serializable {
	private static final long serialVersionUID = -7822705492629212349L;

	/**
	 * Sorts by time, then type and currency in their natural order, then sortedId and finally
	 * amount, so corrections at the same time get a fixed order unless all five keys tie.
	 */
	public static final Comparator<FxBalanceCorrection> COMPARATOR =
		Comparator.comparingLong(FxBalanceCorrection::getTime)
			.thenComparing(FxBalanceCorrection::getType)
			.thenComparing(FxBalanceCorrection::getCurrency)
			.thenComparingLong(FxBalanceCorrection::getSortedId)
			.thenComparingDouble(FxBalanceCorrection::getAmount);

	/**
	 * The reverse of COMPARATOR, latest time first.
	 */
	public static final Comparator<FxBalanceCorrection> REVERSE_COMPARATOR = COMPARATOR.reversed();

	private final long time;
	private final long ticketId;
	private final double amount;
	private final double rate;
	private final Currency currency;
	private final FxStatementType type;
	private final int settlementDayId;
	private final String description;
	private final double commission;
	private final long sortedId;

	protected FxBalanceCorrection(long time, long ticketId, double amount, double rate, Currency currency, FxStatementType type,
		int settlementDayId, String description, double commission, long sortedId) {
		this.time = time;
		this.ticketId = ticketId;
		this.amount = amount;
		this.rate = rate;
		this.currency = currency;
		this.type = type;
		this.settlementDayId = settlementDayId;
		this.description = description;
		this.commission = commission;
		this.sortedId = sortedId;
	}

	public long getTime() {
		return time;
	}

	public long getTicketId() {
		return ticketId;
	}

	public double getAmount() {
		return amount;
	}

	public double getRate(CurrencyConverter currencyConverter) {
		// A NaN rate is resolved to the converter's rate from this currency to FX_USD; any other
		// value, including 0.0, is returned as stored.
		return Double.isNaN(rate) ? currencyConverter.getConversionRate(getCurrency(), Currency.FX_USD) : rate;
	}

	public double getActualRate() {
		// Returns the stored rate, NaN included, without consulting any converter.
		return rate;
	}

	public Currency getCurrency() {
		return currency;
	}

	public FxStatementType getType() {
		return type;
	}

	public int getSettlementDayId() {
		return settlementDayId;
	}

	public String getDescription() {
		return description;
	}

	public double getCommission() {
		return commission;
	}

	public long getSortedId() {
		return sortedId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		FxBalanceCorrection that = (FxBalanceCorrection) o;

		if (time != that.time) return false;
		if (ticketId != that.ticketId) return false;
		// Double.compare treats two NaN values as equal and tells 0.0 from -0.0, which == would
		// not.
		if (Double.compare(that.amount, amount) != 0) return false;
		if (Double.compare(that.rate, rate) != 0) return false;
		if (settlementDayId != that.settlementDayId) return false;
		if (Double.compare(that.commission, commission) != 0) return false;
		if (currency != null ? !currency.equals(that.currency) : that.currency != null) return false;
		if (type != that.type) return false;
		// equals and hashCode both leave out sortedId, so they agree with each other, while
		// COMPARATOR uses it; two equal corrections may still sort apart.
		return description != null ? description.equals(that.description) : that.description == null;
	}

	@Override
	public int hashCode() {
		int result;
		long temp;
		// Each long and each double's bit pattern is folded by XORing its high and low halves
		// before the multiply-by-31 combination.
		result = (int) (time ^ (time >>> 32));
		result = 31 * result + (int) (ticketId ^ (ticketId >>> 32));
		temp = Double.doubleToLongBits(amount);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(rate);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + (currency != null ? currency.hashCode() : 0);
		result = 31 * result + (type != null ? type.hashCode() : 0);
		result = 31 * result + settlementDayId;
		result = 31 * result + (description != null ? description.hashCode() : 0);
		temp = Double.doubleToLongBits(commission);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public String toString() {
		return "t=" + time + ", tId=" + ticketId + ", amount=" + amount + ", rate=" + rate + ", cur=" + currency +
			", type=" + type + ", settlDayId=" + settlementDayId + ", desc='" + description + "', com=" + commission +
			", sortId=" + sortedId;
	}

	public static class Builder {
		protected long time;
		protected long ticketId;
		protected double amount;
		protected double rate;
		protected Currency currency;
		protected FxStatementType type;
		protected int settlementDayId;
		protected String description;
		protected double commission;
		protected long sortedId;

		/**
		 * Protected so subclass builders such as DoiBuilder can extend it; other callers use
		 * newBuilder.
		 */
		protected Builder() {
		}

		public long getTime() {
			return time;
		}

		public long getTicketId() {
			return ticketId;
		}

		public double getAmount() {
			return amount;
		}

		public double getRate() {
			return rate;
		}

		public Currency getCurrency() {
			return currency;
		}

		public FxStatementType getType() {
			return type;
		}

		public int getSettlementDayId() {
			return settlementDayId;
		}

		public String getDescription() {
			return description;
		}

		public double getCommission() {
			return commission;
		}

		public long getSortedId() {
			return sortedId;
		}

		public Builder setTime(long time) {
			this.time = time;
			return this;
		}

		public Builder setTicketId(long ticketId) {
			this.ticketId = ticketId;
			return this;
		}

		public Builder setAmount(double amount) {
			this.amount = amount;
			return this;
		}

		public Builder setRate(double rate) {
			this.rate = rate;
			return this;
		}

		public Builder setCurrency(Currency currency) {
			this.currency = currency;
			return this;
		}

		public Builder setType(FxStatementType type) {
			this.type = type;
			return this;
		}

		public Builder setSettlementDayId(int settlementDayId) {
			this.settlementDayId = settlementDayId;
			return this;
		}

		public Builder setDescription(String description) {
			this.description = description;
			return this;
		}

		public Builder setCommission(double commission) {
			this.commission = commission;
			return this;
		}

		public Builder setSortedId(long sortedId) {
			this.sortedId = sortedId;
			return this;
		}

		/**
		 * Can be called repeatedly; each call creates a new correction from the current field
		 * values.
		 */
		public FxBalanceCorrection build() {
			return new FxBalanceCorrection(time, ticketId, amount, rate, currency, type, settlementDayId, description,
				commission, sortedId);
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static Builder newBuilder(FxBalanceCorrection correction) {
			Builder builder;
			// The FxDoiBalanceCorrection subtype is kept by starting from a DoiBuilder and copying
			// its financing pair and position quantity; the common fields below are copied for
			// either kind.
			if (correction instanceof FxDoiBalanceCorrection) {
				FxDoiBalanceCorrection.DoiBuilder doiBuilder = FxDoiBalanceCorrection.DoiBuilder.newBuilder();
				doiBuilder.setFinancingPositionFxPair(((FxDoiBalanceCorrection)correction).getFinancingPositionFxPair());
				doiBuilder.setPositionQuantity(((FxDoiBalanceCorrection)correction).getPositionQuantity());
				builder = doiBuilder;
			} else {
				builder = new Builder();
			}
			builder.setTime(correction.getTime());
			builder.setAmount(correction.getAmount());
			builder.setCommission(correction.getCommission());
			builder.setCurrency(correction.getCurrency());
			builder.setDescription(correction.getDescription());
			// Copies the actual rate, so a NaN rate stays NaN instead of being resolved through a
			// converter.
			builder.setRate(correction.getActualRate());
			builder.setSettlementDayId(correction.getSettlementDayId());
			builder.setSortedId(correction.getSortedId());
			builder.setType(correction.getType());
			builder.setTicketId(correction.getTicketId());
			return builder;
		}
	}
}
