/*
 * Immutable value describing one transfer inside an account adjustment: instrument, type, amount,
 * cost, settlement day, tag and description. Instances come only from the nested Builder, which
 * can start empty, copy another AccountAdjustmentTransfer, or read the same fields from a general
 * Transfer. Its build method passes the builder to the private constructor, which copies each
 * field. The instrument ID and the currency are not stored; each call reads them from the
 * instrument.
 */
package com.fenvetro.tos.data.forex;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Transfer;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.TransferType;
import com.fenvetro.tos.multicurrency.MulticurrencyEntity;

import java.io.Serializable;

/**
 * Immutable representation of Account Adjustment Transfer data transfer object.
 * Can be built from a more general {@link Transfer}.
 */
public class AccountAdjustmentTransfer implements MulticurrencyEntity, Serializable {
	private static final long serialVersionUID = 1968077950966565793L;

	/**
	 * Unique ID of transfer
	 */
	private final long transferId;
	/**
	 * Reference to instrument.
	 */
	private final Instrument instrument;
	/**
	 * Transfer type
	 */
	private final TransferType type;
	/**
	 * Transferred amount.
	 */
	private final double amount;
	/**
	 * Cost of the transfer.
	 */
	private final double cost;
	/**
	 * Settlement day id
	 */
	private final int settlementDayId;
	/**
	 * Tag of the transfer.
	 */
	private final String tag;
	/**
	 * Human-readable description.
	 */
	private final String description;

	/**
	 * No checks are made; any field left unset in the builder keeps its Java default (0, 0.0 or
	 * null).
	 */
	private AccountAdjustmentTransfer(Builder builder) {
		this.transferId = builder.transferId;
		this.instrument = builder.instrument;
		this.type = builder.type;
		this.amount = builder.amount;
		this.cost = builder.cost;
		this.settlementDayId = builder.settlementDayId;
		this.tag = builder.tag;
		this.description = builder.description;
	}

	public long getTransferId() {
		return transferId;
	}

	/**
	 * Returns instrument objects.
	 *
	 * @return instrument objects
	 * @see #instrument
	 */
	public Instrument getInstrument() {
		return instrument;
	}

	/**
	 * Instrument Id.
	 *
	 * @return instrument Id
	 * @see Instrument#getInstrumentId()
	 */
	public int getInstrumentId() {
		// Throws NullPointerException when the transfer was built without an instrument.
		return instrument.getInstrumentId();
	}

	/**
	 * Currency of the instrument.
	 */
	public Currency getCurrency() {
		// Follows the instrument, so a transfer always reports its instrument's currency; this
		// also needs a non-null instrument.
		return instrument.getCurrency();
	}

	public TransferType getType() {
		return type;
	}

	public double getAmount() {
		return amount;
	}

	public double getCost() {
		return cost;
	}

	public int getSettlementDayId() {
		return settlementDayId;
	}

	public String getTag() {
		return tag;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		// The instrument prints through its own toString; a null tag or description prints as
		// 'null' in quotes.
		return "AccountAdjustmentTransfer{" +
				"transferId=" + transferId +
				", instrument=" + instrument +
				", type=" + type +
				", amount=" + amount +
				", cost=" + cost +
				", settlementDayId=" + settlementDayId +
				", tag='" + tag + '\'' +
				", description='" + description + '\'' +
				'}';
	}

	/**
	 * Setters return the builder for chaining, and one builder can build several transfers from
	 * its current values.
	 */
	public static class Builder {
		private long transferId;
		private Instrument instrument;
		private TransferType type;
		private double amount;
		private double cost;
		private int settlementDayId;
		private String tag;
		private String description;

		public Builder() {
		}

		/**
		 * Copies all eight fields, so a transfer can be rebuilt with one value changed, for
		 * example new Builder(t).setAmount(100).build().
		 */
		public Builder(AccountAdjustmentTransfer transfer) {
			this.transferId = transfer.transferId;
			this.instrument = transfer.instrument;
			this.type = transfer.type;
			this.amount = transfer.amount;
			this.cost = transfer.cost;
			this.settlementDayId = transfer.settlementDayId;
			this.tag = transfer.tag;
			this.description = transfer.description;
		}

		/**
		 * Reads the same eight values through the Transfer getters and takes whatever they return,
		 * nulls included, without checks.
		 */
		public Builder(Transfer transfer) {
			this.transferId = transfer.getTransferId();
			this.instrument = transfer.getInstrument();
			this.type = transfer.getType();
			this.amount = transfer.getAmount();
			this.cost = transfer.getCost();
			this.settlementDayId = transfer.getSettlementDayId();
			this.tag = transfer.getTag();
			this.description = transfer.getDescription();
		}

		public Builder setTransferId(long transferId) {
			this.transferId = transferId;
			return this;
		}

		public Builder setInstrument(Instrument instrument) {
			this.instrument = instrument;
			return this;
		}

		public Builder setType(TransferType type) {
			this.type = type;
			return this;
		}

		public Builder setAmount(double amount) {
			this.amount = amount;
			return this;
		}

		public Builder setCost(double cost) {
			this.cost = cost;
			return this;
		}

		public Builder setSettlementDayId(int settlementDayId) {
			this.settlementDayId = settlementDayId;
			return this;
		}

		public Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		public Builder setDescription(String description) {
			this.description = description;
			return this;
		}

		public AccountAdjustmentTransfer build() {
			return new AccountAdjustmentTransfer(this);
		}
	}
}
