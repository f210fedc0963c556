/*
 * Holds one balance movement (amount and cost of an instrument for an account) as a mutable value
 * with identifiers, status, tags and optional typed custom data. Instances come from the
 * positional constructors, the copy constructor, clone or the nested Builder, and these paths do
 * not behave alike. The full positional constructor rejects a null account key, instrument or
 * type, normalizes the key, takes the unrealized flag from the instrument and caches the
 * instrument DV. The Builder path checks nothing, stores the key as given and takes unrealized
 * from the builder when set. getPrice divides cost by amount and by the cached DV, or by the live
 * instrument DV when the cached value is zero.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.data.tags.OrderTag;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.NgOmsFee;
import com.fenvetro.tos.enums.OrderReason;
import com.fenvetro.tos.enums.TransferStatus;
import com.fenvetro.tos.enums.TransferType;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.multicurrency.MulticurrencyEntity;
import com.fenvetro.tos.util.TimeDef;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Transfer represents the movement of money (cash, margin, fees, commissions) into, within, and out of accounts.
 */
public class Transfer implements AbstractBalanceAdjustment, Cloneable, Serializable, MulticurrencyEntity {
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 8187597350255473435L;

	/**
	 * Undefined transfer id.
	 */
	public static final int ID_UNDEFINED = 0;

	/**
	 * Represents the {@code TAG} string by which an execution marks its execution legs. The transfer's {@code TAG}
	 * will be marked with a {@code '#'} sign followed by the ordinal index of the execution leg.
	 */
	public static final String EXECUTION_LEG_TAG = "exec_leg#";

	// Balance adjustment tags
	public static final String TAG_SETTLED_BALANCE_ADJ = "settled";
	/**
	 * The balance adjustment tags are plain strings held in the tag field, so any check on them is
	 * an exact, case-sensitive equals.
	 */
	public static final String TAG_UNSETTLED_SELL_BALANCE_ADJ = "unsettled_sell";
	public static final String TAG_NON_MARGINABLE_BALANCE_ADJ = "non_marginable";
	public static final String TAG_NON_NEGOTIABLE_BALANCE_ADJ = "non_negotiable";

	// Tag used to handle commissions override
	public static final String TAG_COMMISSION_OVERRIDE = "override";

	// Subaccount tags
	public static final String TAG_MARGIN_SUBACCOUNT = "SUBACC_MARGIN";
	/**
	 * TAG_FUTURES_SUBACCOUNT is read by isFuturesRelatedCashTransfer, so renaming its text changes
	 * which cash transfers count as futures related.
	 */
	public static final String TAG_SHORT_SUBACCOUNT = "SUBACC_SHORT";
	public static final String TAG_CASH_SUBACCOUNT = "SUBACC_CASH";
	public static final String TAG_FUTURES_SUBACCOUNT = "SUBACC_FUTURES";

	// Transfer descriptions
	public static final String POSITION_LIQUIDATION = "Position liquidation";
	public static final String CASH_LIQUIDATION = "Cash liquidation";
	/**
	 * isPLLiquidation matches this exact text against the description, so editing the string
	 * changes which liquidation transfers are classified as P/L.
	 */
	public static final String PL_LIQUIDATION = "P/L liquidation";

	// Accounting methodology switch descriptions
	public static final String FIFO_SWITCH_DESCRIPTION = "FIFO P/L Adjustment";
	public static final String AVG_SWITCH_DESCRIPTION = "AVERAGE P/L Adjustment";

	/**
	 * Comparator for Transfers that compares them by account id.
	 */
	public static final Comparator<Transfer> ACCOUNT_ID_COMPARATOR = Comparator.comparingInt(Transfer::getAccountId);

	/**
	 * Comparator for Transfers that compares them by order id.
	 */
	public static final Comparator<Transfer> ORDER_ID_COMPARATOR = Comparator.comparingLong(Transfer::getOrderId);

	/**
	 * Comparator for transfers that compares them by time.
	 */
	public static final Comparator<Transfer> TIME_COMPARATOR = Comparator.comparingLong(Transfer::getTime);

	/**
	 * Zero (ID_UNDEFINED) is the default from the Builder and the short constructors and means no
	 * id has been assigned yet.
	 */
	private long transferId;
	private long ticketId;
	private long orderId;
	private long executionId;
	private long time;

	/**
	 * The Builder treats zero here as unset and fills it in setTradeDayIdIfEmpty.
	 */
	private int tradeDayId;

	private AccountKey accountKey;
	private int version;
	private Instrument instrument;

	private double amount;
	private double cost;
	private double instrumentDV; // optional value, cached instrument DV, may be zero
	private TransferType type;
	private TosFees.FeeType feeType;
	private NgOmsFee ngOmsFeeType;
	private TransferStatus status;
	private String description;
	/**
	 * The only field with no setter and no change after construction; the copy constructors, the
	 * Builder and clone all carry it over.
	 */
	private final int userNoteId;
	/**
	 * Defaults to instrument.isUnrealizedCash() in both the positional constructor and build()
	 * unless the Builder is given an explicit value.
	 */
	private boolean unrealized;
	private int settlementDayId;
	private String tag;
	private String clearingRefId;
	private OrderReason orderReason;
	private UserKey clientKey;

	/**
	 * Read through getCustomData, which casts to whatever subtype the caller asks for.
	 */
	private TransferCustomData customData;

	/**
	 * No copy path except clone carries this flag. The copy constructor, Builder(Transfer) and
	 * build() never assign it, so copies made that way start with false.
	 */
	private boolean isAnalysePositionCloseTrade;
	private boolean suppressed;

	private boolean autotrade;

	/**
	 * Gathers fields in any order and builds a Transfer with no validation. Defaults are
	 * ID_UNDEFINED for transferId, zero for the other ids, VALID status and a zero cached DV.
	 */
	public static class Builder {
		private long transferId = ID_UNDEFINED;
		private long ticketId = 0L;
		private long orderId = 0L;
		private long executionId = 0L;
		private AccountKey accountKey;
		private long time;
		private int tradeDayId;
		private int version;
		private Instrument instrument;
		private double amount;
		private double cost;
		private double instrumentDV;
		private TransferType type;
		private TosFees.FeeType feeType;
		private NgOmsFee ngOmsFeeType;
		private TransferStatus status = TransferStatus.VALID;
		private String description;
		private int userNoteId = 0;
		/**
		 * Boxed so that null can mean "not chosen". build() then asks the instrument instead.
		 */
		private Boolean unrealized;
		private int settlementDayId;
		private String tag;
		private String clearingRefId;
		private OrderReason orderReason;
		private UserKey clientKey;

		private boolean autotrade;

		private TransferCustomData customData;

		private boolean suppressed;

		/**
		 * A Builder left without an instrument and without an unrealized value fails in build(),
		 * which dereferences the instrument to pick the default.
		 */
		public Builder() {
		}

		/**
		 * Copies every field except isAnalysePositionCloseTrade. Because unrealized is copied from
		 * a primitive it is never null here, so build() keeps the prototype's flag even if the
		 * instrument is replaced.
		 */
		public Builder(Transfer prototype) {
			this.transferId = prototype.transferId;
			this.ticketId = prototype.ticketId;
			this.orderId = prototype.orderId;
			this.executionId = prototype.executionId;
			this.time = prototype.time;
			this.tradeDayId = prototype.tradeDayId;
			this.accountKey = prototype.accountKey;
			this.version = prototype.version;
			this.instrument = prototype.instrument;
			this.amount = prototype.amount;
			this.cost = prototype.cost;
			this.instrumentDV = prototype.instrumentDV;
			this.type = prototype.type;
			this.feeType = prototype.feeType;
			this.ngOmsFeeType = prototype.ngOmsFeeType;
			this.status = prototype.status;
			this.description = prototype.description;
			this.userNoteId = prototype.userNoteId;
			this.unrealized = prototype.unrealized;
			this.settlementDayId = prototype.settlementDayId;
			this.tag = prototype.tag;
			this.clearingRefId = prototype.clearingRefId;
			this.orderReason = prototype.orderReason;
			this.clientKey = prototype.clientKey;
			this.autotrade = prototype.autotrade;
			this.customData = prototype.customData;
			this.suppressed = prototype.suppressed;
		}

		/**
		 * Copies the builder's state so the new builder can be changed without affecting the
		 * original. The referenced objects are shared, not duplicated.
		 */
		public Builder(Builder prototype) {
			this.transferId = prototype.transferId;
			this.ticketId = prototype.ticketId;
			this.orderId = prototype.orderId;
			this.executionId = prototype.executionId;
			this.time = prototype.time;
			this.tradeDayId = prototype.tradeDayId;
			this.accountKey = prototype.accountKey;
			this.version = prototype.version;
			this.instrument = prototype.instrument;
			this.amount = prototype.amount;
			this.cost = prototype.cost;
			this.instrumentDV = prototype.instrumentDV;
			this.type = prototype.type;
			this.feeType = prototype.feeType;
			this.ngOmsFeeType = prototype.ngOmsFeeType;
			this.status = prototype.status;
			this.description = prototype.description;
			this.userNoteId = prototype.userNoteId;
			this.unrealized = prototype.unrealized;
			this.settlementDayId = prototype.settlementDayId;
			this.tag = prototype.tag;
			this.clearingRefId = prototype.clearingRefId;
			this.orderReason = prototype.orderReason;
			this.clientKey = prototype.clientKey;
			this.autotrade = prototype.autotrade;
			this.customData = prototype.customData;
			this.suppressed = prototype.suppressed;
		}

		public Builder setClientKey(UserKey clientKey) {
			this.clientKey = clientKey;
			return this;
		}

		public Builder setTransferId(long transferId) {
			this.transferId = transferId;
			return this;
		}

		public Builder setTicketId(long ticketId) {
			this.ticketId = ticketId;
			return this;
		}

		public Builder setOrderId(long orderId) {
			this.orderId = orderId;
			return this;
		}

		public Builder setExecutionId(long executionId) {
			this.executionId = executionId;
			return this;
		}

		public Builder setAccountKey(AccountKey accountKey) {
			this.accountKey = accountKey;
			return this;
		}

		public Builder setTime(long time) {
			this.time = time;
			return this;
		}

		/**
		 * Computes the trade day only while it is still zero. For example, after setTradeDayId(5)
		 * it stays 5. Because it reads the current instrument and time, call it after
		 * setInstrument and setTime, or the day is derived from a null instrument and time 0.
		 */
		public Builder setTradeDayIdIfEmpty(GlobalParameters gp, TimingContext timingContext) {
			if (tradeDayId == 0) {
				tradeDayId = gp.getTradeDayId(instrument, timingContext, time);
			}
			return this;
		}

		public Builder setTradeDayId(int tradeDayId) {
			this.tradeDayId = tradeDayId;
			return this;
		}

		public Builder setVersion(int version) {
			this.version = version;
			return this;
		}

		public Builder setInstrument(Instrument instrument) {
			this.instrument = instrument;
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

		/**
		 * Unlike the full positional constructor, the Builder does not cache the DV on its own.
		 * Leaving it at zero makes getPrice read instrument.getDV() on every call.
		 */
		public Builder setInstrumentDV(double instrumentDV) {
			this.instrumentDV = instrumentDV;
			return this;
		}

		public Builder setType(TransferType type) {
			this.type = type;
			return this;
		}

		public Builder setFeeType(TosFees.FeeType feeType) {
			this.feeType = feeType;
			return this;
		}

		public Builder setNgOmsFeeType(NgOmsFee ngOmsFeeType) {
			this.ngOmsFeeType = ngOmsFeeType;
			return this;
		}

		public Builder setStatus(TransferStatus status) {
			this.status = status;
			return this;
		}

		public Builder setDescription(String description) {
			this.description = description;
			return this;
		}

		public Builder setUserNoteId(int userNoteId) {
			this.userNoteId = userNoteId;
			return this;
		}

		/**
		 * Passing null restores the default, in which build() takes the value from the instrument.
		 */
		public Builder setUnrealized(Boolean unrealized) {
			this.unrealized = unrealized;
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

		public Builder setClearingRefId(String clearingRefId) {
			this.clearingRefId = clearingRefId;
			return this;
		}

		public Builder setOrderReason(OrderReason orderReason) {
			this.orderReason = orderReason;
			return this;
		}

		public Builder setAutotrade(boolean autotrade) {
			this.autotrade = autotrade;
			return this;
		}

		public Builder setSuppressed(boolean suppress) {
			this.suppressed = suppress;
			return this;
		}

		public Builder setCustomData(TransferCustomData customData) {
			this.customData = customData;
			return this;
		}

		/**
		 * Each call creates a new Transfer from the current state, so one builder can produce
		 * several transfers.
		 */
		public Transfer build() {
			return new Transfer(this);
		}
	}

	/**
	 * Transfer constructor for tests and other uses.
	 * <p>The tradeDay will be extracted from explicitly provided timestamp.
	 * Use {@link #Transfer(long, long, long, long, int, AccountKey, Instrument, double, double, TransferType, String)}
	 * if you already have valid tradeDayId value.
	 *
	 * @param ticketId    the ticket id
	 * @param executionId the execution id
	 * @param orderId     the order id
	 * @param time        the time of transfer
	 * @param accountKey  The {@link AccountKey account key} associated with the transfer.
	 * @param instrument  The {@link Instrument instrument} associated with the transfer.
	 * @param amount      can be negative
	 * @param cost        can be negative
	 * @param type        the transfer type
	 * @param description text description
	 * @param gp 		  the global parameters
	 * @param timingContext 	timing context
	 */
	public Transfer(long ticketId, long executionId, long orderId, long time,
					AccountKey accountKey, Instrument instrument, double amount, double cost,
					TransferType type, String description, GlobalParameters gp, TimingContext timingContext) {
		// The trade day is derived from the instrument, timing context and time through
		// GlobalParameters before the chained constructor runs its null checks.
		this(ticketId, executionId, orderId, time,
				gp.getTradeDayId(instrument, timingContext, time),
				accountKey, instrument, amount, cost, type, description);
	}

	/**
	 * Transfer constructor for tests and other uses.
	 * @param ticketId    the ticket id
	 * @param executionId the execution id
	 * @param orderId     the order id
	 * @param time        the time of transfer
	 * @param tradeDayId  the trade day id
	 * @param accountKey  The {@link AccountKey account key} associated with the transfer.
	 * @param instrument  The {@link Instrument instrument} associated with the transfer.
	 * @param amount      the transfer amount, can be negative
	 * @param cost        the transfer cost, can be negative
	 * @param type        the transfer type
	 */
	public Transfer(long ticketId, long executionId, long orderId, long time, int tradeDayId,
					AccountKey accountKey, Instrument instrument, double amount, double cost,
					TransferType type, String description) {
		// Note the reordering: this constructor takes executionId before orderId, while the full
		// constructor takes orderId first. The other defaults are version 0, no fee type, VALID
		// status, user note 0, settlement day 0, no tag and no client key.
		this(ID_UNDEFINED, ticketId, orderId, executionId, time, tradeDayId, accountKey,
				0, instrument, amount, cost, type, null, TransferStatus.VALID,
				description, 0, 0, null, null);
	}

	/**
	 * Every positional constructor ends here, so its null checks and derived defaults apply to all
	 * of them, but not to the Builder or the copy constructors.
	 */
	public Transfer(long transferId, long ticketId, long orderId, long executionId,
					long time, int tradeDayId, AccountKey accountKey, int version, Instrument instrument, double amount, double cost,
					TransferType type, TosFees.FeeType feeType, TransferStatus status,
					String description, int userNoteId, int settlementDayId, String tag, UserKey clientKey) {
		// The checks run before any assignment, so a rejected call fails fast with the parameter
		// name as the message.
		if (accountKey == null) {
			throw new NullPointerException("accountKey");
		}
		if (instrument == null) {
			throw new NullPointerException("instrument");
		}
		if (type == null) {
			throw new NullPointerException("type");
		}
		this.transferId = transferId;
		this.ticketId = ticketId;
		this.orderId = orderId;
		this.executionId = executionId;
		this.time = time;
		this.tradeDayId = tradeDayId;
		// Passed through AccountKey.toAccountKey, as setAccountKey does. The Builder and copy
		// constructors store the key unchanged.
		this.accountKey = AccountKey.toAccountKey(accountKey);
		this.version = version;
		this.instrument = instrument;
		this.amount = amount;
		this.cost = cost;
		this.type = type;
		this.feeType = feeType;
		this.status = status;
		this.description = description;
		this.userNoteId = userNoteId;
		// Only a starting value; setUnrealized may override it later.
		this.unrealized = instrument.isUnrealizedCash(); // Just init default
		this.settlementDayId = settlementDayId;
		this.tag = tag;
		this.clientKey = clientKey;
		this.instrumentDV = instrument.getDV(); // Pre-cache instrument DV for getPrice() method
	}

	/**
	 * Copies fields one by one, so the account key, instrument, client key and custom data are
	 * shared with the prototype. isAnalysePositionCloseTrade is left false and the account key is
	 * not normalized again.
	 */
	public Transfer(Transfer prototype) {
		this.transferId = prototype.transferId;
		this.ticketId = prototype.ticketId;
		this.orderId = prototype.orderId;
		this.executionId = prototype.executionId;
		this.time = prototype.time;
		this.tradeDayId = prototype.tradeDayId;
		this.accountKey = prototype.accountKey;
		this.version = prototype.version;
		this.instrument = prototype.instrument;
		this.amount = prototype.amount;
		this.cost = prototype.cost;
		this.instrumentDV = prototype.instrumentDV;
		this.type = prototype.type;
		this.feeType = prototype.feeType;
		this.ngOmsFeeType = prototype.ngOmsFeeType;
		this.status = prototype.status;
		this.description = prototype.description;
		this.userNoteId = prototype.userNoteId;
		this.unrealized = prototype.unrealized;
		this.settlementDayId = prototype.settlementDayId;
		this.tag = prototype.tag;
		this.clearingRefId = prototype.clearingRefId;
		this.orderReason = prototype.orderReason;
		this.clientKey = prototype.clientKey;
		this.autotrade = prototype.autotrade;
		this.customData = prototype.customData;
		this.suppressed = prototype.suppressed;
	}

	/**
	 * Performs none of the null checks of the positional constructors, so a built transfer may
	 * have a null account key, instrument or type. Those nulls surface later in getters such as
	 * getAccountId, getCurrency or isCommissionFeeTransfer.
	 */
	private Transfer(Builder builder) {
		this.transferId = builder.transferId;
		this.ticketId = builder.ticketId;
		this.orderId = builder.orderId;
		this.executionId = builder.executionId;
		this.time = builder.time;
		this.tradeDayId = builder.tradeDayId;
		this.accountKey = builder.accountKey;
		this.version = builder.version;
		this.instrument = builder.instrument;
		this.amount = builder.amount;
		this.cost = builder.cost;
		this.instrumentDV = builder.instrumentDV;
		this.type = builder.type;
		this.feeType = builder.feeType;
		this.ngOmsFeeType = builder.ngOmsFeeType;
		this.status = builder.status;
		this.description = builder.description;
		this.userNoteId = builder.userNoteId;
		//if unrealized not defined explicitly then use value from instrument
		this.unrealized = builder.unrealized != null ? builder.unrealized : builder.instrument.isUnrealizedCash();
		this.settlementDayId = builder.settlementDayId;
		this.tag = builder.tag;
		this.clearingRefId = builder.clearingRefId;
		this.orderReason = builder.orderReason;
		this.clientKey = builder.clientKey;
		this.autotrade = builder.autotrade;
		this.customData = builder.customData;
		this.suppressed = builder.suppressed;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Currency getCurrency() {
		// Follows the instrument, so replacing the instrument with setInstrument also changes the
		// currency.
		return instrument.getCurrency();
	}

	public long getTransferId() {
		return transferId;
	}

	public void setTransferId(long transferId) {
		this.transferId = transferId;
	}

	public long getTicketId() {
		return ticketId;
	}

	public void setTicketId(long ticketId) {
		this.ticketId = ticketId;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public long getExecutionId() {
		return executionId;
	}

	public void setExecutionId(long executionId) {
		this.executionId = executionId;
	}

	@Override
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getTradeDayId() {
		return tradeDayId;
	}

	public void setTradeDayId(int tradeDayId) {
		this.tradeDayId = tradeDayId;
	}

	/**
	 * ACCOUNT_ID_COMPARATOR sorts through this, so it throws on a transfer whose account key is
	 * null.
	 */
	public int getAccountId() {
		return accountKey.getAccountId();
	}

	public String getAccountCode() {
		return accountKey.getAccountCode();
	}

	public AccountKey getAccountKey() {
		return accountKey;
	}

	/**
	 * Keeps the non-null invariant and the same normalization as the full positional constructor.
	 */
	public void setAccountKey(AccountKey accountKey) {
		if (accountKey == null) {
			throw new NullPointerException();
		}
		this.accountKey = AccountKey.toAccountKey(accountKey);
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Returns the instrument associated with the transfer.
	 * @return the instrument associated with the transfer
	 */
	public Instrument getInstrument() {
		return instrument;
	}

	/**
	 * Sets the instrument associated with the transfer.
	 * @param instrument the new instrument
	 */
	public void setInstrument(Instrument instrument) {
		if (instrument == null) {
			throw new NullPointerException();
		}
		this.instrument = instrument;
	}

	public UserKey getClientKey() {
		return clientKey;
	}

	/**
	 * Returns an empty string rather than null when no client is attached.
	 */
	public String getClientCode() {
		return clientKey == null ? "" : clientKey.getUserCode();
	}

	public void setClientKey(UserKey clientKey) {
		this.clientKey = clientKey;
	}

	@Override
	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	@Override
	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	/**
	 * The result is the cost per unit divided by DV. For example, cost 1500, amount 10 and DV 100
	 * give 1500 / 10 / 100 = 1.5. An amount that TosMath.isZero accepts returns 0.0 instead of
	 * dividing by a near-zero value.
	 */
	public double getPrice() {
		if (TosMath.isZero(getAmount())) {
			return 0.0;
		} else {
			return cost / amount / getInstrumentDV();
		}
	}

	/**
	 * A cached DV of zero means "not cached" and falls back to the instrument, which happens for
	 * builder-made transfers unless setInstrumentDV was called.
	 */
	private double getInstrumentDV() {
		return instrumentDV != 0 ? instrumentDV : instrument.getDV();
	}

	@Override
	public TransferType getType() {
		return type;
	}

	public void setType(TransferType type) {
		if (type == null) {
			throw new NullPointerException();
		}
		this.type = type;
	}

	public TosFees.FeeType getFeeType() {
		return feeType;
	}

	public NgOmsFee getNgOmsFeeType() {
		return ngOmsFeeType;
	}

	public void setFeeType(TosFees.FeeType feeType) {
		this.feeType = feeType;
	}

	public TransferStatus getStatus() {
		return status;
	}

	public void setStatus(TransferStatus status) {
		this.status = status;
	}

	/**
	 * True only for VALID. PENDING, INVALID and a null status all give false.
	 */
	public boolean isValid() {
		return status == TransferStatus.VALID;
	}

	@Deprecated
	public void setValid(boolean valid) {
		// Maps true to VALID and false to INVALID, so it can never produce PENDING.
		setStatus(valid ? TransferStatus.VALID : TransferStatus.INVALID);
	}

	public boolean isPending() {
		return status == TransferStatus.PENDING;
	}

	/**
	 * Returns true if transfer type is either commission transfer or regulatory fee transfer.
	 *
	 * @return true/false whether transfer is commission or regulatory fee transfer.
	 */
	public boolean isCommissionFeeTransfer() {
		// Delegates the classification to the transfer type.
		return getType().isCommissionFee();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getUserNoteId() {
		return userNoteId;
	}

	public boolean isUnrealized() {
		return unrealized;
	}

	public void setUnrealized(boolean unrealized) {
		this.unrealized = unrealized;
	}

	public int getSettlementDayId() {
		return settlementDayId;
	}

	public void setSettlementDayId(int settlementDayId) {
		this.settlementDayId = settlementDayId;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getClearingRefId() {
		return clearingRefId;
	}

	public OrderReason getOrderReason() {
		return orderReason;
	}

	public void setOrderReason(OrderReason orderReason) {
		this.orderReason = orderReason;
	}

	public boolean isFuturesRelatedCashTransfer() {
		// Both conditions must hold: a cash instrument and exactly the futures subaccount tag. A
		// null tag gives false.
		return getInstrument().getType() == InstrumentType.CASH && TAG_FUTURES_SUBACCOUNT.equals(getTag());
	}

	public void setAutotrade(boolean autotrade) {
		this.autotrade = autotrade;
	}

	public boolean isAutotrade() {
		return autotrade;
	}

	@SuppressWarnings("unchecked")
	public <T extends TransferCustomData> T getCustomData() {
		return (T) customData;
	}

	public boolean supportsSyncCommands() {
		// All five conditions must hold: funding or withdrawal type, a forex currency instrument,
		// an account with an assigned forex account, a non-zero amount and a tag other than the
		// external order tag. The amount test is an exact comparison, unlike the TosMath.isZero
		// check in getPrice. A null tag passes the last test.
		return (type == TransferType.FUNDING || type == TransferType.WITHDRAWAL)
				&& instrument.isForexCurrency()
				&& accountKey.hasAssignedForexAccount()
				&& amount != 0
				&& !OrderTag.EXTERNAL_TAG.getTagString().equals(tag);
	}

	public boolean isForexRelated() {
		return instrument.isForexCurrency();
	}

	public boolean isSuppressed() {
		return suppressed;
	}

	public void setSuppressed(boolean suppressed) {
		this.suppressed = suppressed;
	}

	@Override
	public String toString() {
		// The fee type is appended only when set. The settlement day is rendered through
		// TimeDef.SERVER, so settlement day 0 is resolved like any other id.
		return type + (feeType == null ? "" : "/" + feeType) + " " + amount + " of " + instrument +
				" cost " + cost + " at " + accountKey + " by TR#" + transferId + " T#" + ticketId + "  O#" + orderId + " " +
				(unrealized ? " (unrealized)" : "") +
				" settl " + TimeDef.SERVER.getById(settlementDayId).toString() +
				" " + description;
	}

	@Override
	public Transfer clone() {
		try {
			// A field-by-field shallow copy that, unlike the copy constructors, keeps
			// isAnalysePositionCloseTrade. The instrument, keys and custom data stay shared with
			// the original.
			return (Transfer)super.clone();
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so Object.clone does not throw here.
			throw new InternalError(e); // Should not happen
		}
	}

	public Instrument getUnderlyingInstrument() {
		return instrument.getUnderlyingInstrument();
	}

	public String getUnderlyingSymbol() {
		// Dereferences both the instrument and its underlying instrument, so both must be present.
		return instrument.getUnderlyingInstrument().getSymbol();
	}

	public String getSymbol(){
		return instrument.getSymbol();
	}

	public boolean isPLLiquidation() {
		// Requires both the LIQUIDATION type and the exact PL_LIQUIDATION description, so other
		// liquidation descriptions give false.
		return getType() == TransferType.LIQUIDATION && PL_LIQUIDATION.equals(getDescription());
	}

	/**
	 * Set this on the instance itself or on a clone, because copies built through the copy
	 * constructor or the Builder reset it to false.
	 */
	public void setAnalysePositionCloseTrade(boolean isAnalysePositionCloseTrade){
		this.isAnalysePositionCloseTrade = isAnalysePositionCloseTrade;
	}

	public boolean isAnalysePositionCloseTrade() {
		return isAnalysePositionCloseTrade;
	}
}
