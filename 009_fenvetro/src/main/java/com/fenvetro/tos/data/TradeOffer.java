/*
 * Immutable trade offer, created only after Builder.build validates the account key, version and
 * remaining trade count. matches decides whether an order qualifies. It first requires that trades
 * remain, that the accounts are equal, that the order has legs and that the offer has a rule
 * expression. It then binds order facts and every enum constant name into a fresh variables
 * context and evaluates a rule compiled lazily from ruleExpression. The two indexers derive lookup
 * keys by offer id and by TDA account code.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.api.InvalidUsageException;
import com.fenvetro.tos.enums.InstrumentSubType;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.rules.Rule;
import com.fenvetro.tos.rules.TosRulesEngine;
import com.fenvetro.tos.rules.VariablesContext;
import com.fenvetro.tos.rules.impl.VariablesContextImpl;
import com.fenvetro.util.Indexer;

import java.io.Serializable;

public class TradeOffer implements Serializable {
	private static final long serialVersionUID = -3916704744506321599L;

	public static final int ID_UNDEFINED = 0;

	private static class IdIndexer extends Indexer<Integer, TradeOffer> implements Serializable {
		private static final long serialVersionUID = -5002158816298002193L;

		@Override
		public Integer getObjectKey(TradeOffer value) {
			return value.getTradeOfferId();
		}

		/**
		 * Deserialization returns the shared ID_INDEXER instead of a new instance, so identity
		 * comparisons against the constant still hold.
		 */
		protected Object readResolve() {
			return ID_INDEXER;
		}
	}
	
	public static final Indexer<Integer, TradeOffer> ID_INDEXER = new IdIndexer();

	private static class AccountCodeIndexer extends Indexer<String, TradeOffer> implements Serializable {
		private static final long serialVersionUID = -5002158816298002193L;

		@Override
		public String getObjectKey(TradeOffer value) {
			return value.getAccountKey().getTDAAccountCode();
		}

		protected Object readResolve() {
			return TDA_ACCOUNT_CODE_INDEXER;
		}
	}

	public static final Indexer<String, TradeOffer> TDA_ACCOUNT_CODE_INDEXER = new AccountCodeIndexer();

	static final String CTX_RULE_MARKET_ORDER = "MARKET_ORDER";
	static final String CTX_RULE_LIMIT_ORDER = "LIMIT_ORDER";
	static final String CTX_RULE_STOP_ORDER = "STOP_ORDER";
	static final String CTX_RULE_INSTRUMENT_TYPE = "INSTRUMENT_TYPE";

	public static class Builder {
		private int tradeOfferId;
		private long createTime;
		private String offerCode;
		private AccountKey accountKey;
		private int version;
		private String ruleExpression;
		private int tradesLeft;

		public Builder() {
		}

		/**
		 * Starts from every field of an existing offer, so one setter call plus build() yields a
		 * modified copy. The cached rule is not carried over and is compiled again on the new
		 * offer.
		 */
		public Builder(TradeOffer tradeOffer) {
			this.tradeOfferId = tradeOffer.getTradeOfferId();
			this.createTime = tradeOffer.getCreateTime();
			this.offerCode = tradeOffer.getOfferCode();
			this.accountKey = tradeOffer.getAccountKey();
			this.version = tradeOffer.getVersion();
			this.ruleExpression = tradeOffer.getRuleExpression();
			this.tradesLeft = tradeOffer.getTradesLeft();
		}

		public Builder setCreateTime(long createTime) {
			this.createTime = createTime;
			return this;
		}

		public Builder setTradeOfferId(int tradeOfferId) {
			this.tradeOfferId = tradeOfferId;
			return this;
		}

		public Builder setOfferCode(String offerCode) {
			this.offerCode = offerCode;
			return this;
		}

		public Builder setAccountKey(AccountKey accountKey) {
			this.accountKey = accountKey;
			return this;
		}

		public Builder setVersion(int version) {
			this.version = version;
			return this;
		}

		public Builder setRuleExpression(String ruleExpression) {
			this.ruleExpression = ruleExpression;
			return this;
		}

		public Builder setTradesLeft(int ordersLeft) {
			this.tradesLeft = ordersLeft;
			return this;
		}

		/**
		 * tradeOfferId, offerCode, createTime and ruleExpression are not checked. An unset id
		 * stays 0, equal to ID_UNDEFINED, and a null rule expression makes matches return false.
		 */
		public TradeOffer build() {
			if (accountKey == null || !accountKey.isDefined())
				throw new InvalidUsageException("accountKey is not defined or null");
			if (tradesLeft < 0)
				throw new InvalidUsageException("tradesLeft must be non-negative");
			if (version < 0)
				throw new InvalidUsageException("version must be non-negative");

			return new TradeOffer(this);
		}

	}

	private final int tradeOfferId;
	private final long createTime;
	private final String offerCode;
	private final AccountKey accountKey;
	private final int version;
	private final String ruleExpression;
	private final int tradesLeft;

	/**
	 * Compiled form of ruleExpression, filled on first use by getRule. It is transient so it is
	 * rebuilt after deserialization, and volatile so a rule stored by one thread is seen by
	 * others.
	 */
	private transient volatile Rule rule;

	TradeOffer(Builder builder) {
		this.tradeOfferId = builder.tradeOfferId;
		this.createTime = builder.createTime;
		this.offerCode = builder.offerCode;
		this.accountKey = builder.accountKey;
		this.version = builder.version;
		this.ruleExpression = builder.ruleExpression;
		this.tradesLeft = builder.tradesLeft;
	}

	public int getTradeOfferId() {
		return tradeOfferId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getOfferCode() {
		return offerCode;
	}

	public AccountKey getAccountKey() {
		return accountKey;
	}

	public int getVersion() {
		return version;
	}

	public String getRuleExpression() {
		return ruleExpression;
	}

	public int getTradesLeft() {
		return tradesLeft;
	}

	/**
	 * Returns whether this {@code TradeOffer} still has trades left.
	 */
	public boolean isOpen() {
		// A count of 0 closes the offer; build() rejects negative values.
		return tradesLeft > 0;
	}

	public boolean matches(OrderData order) {
		if (!isOpen())
			return false;

		if (!accountKey.equals(order.getAccountKey()))
			return false;

		if (order.getLegsCount() == 0)
			return false;

		if (ruleExpression == null)
			return false;

		VariablesContext ctx = new VariablesContextImpl();

		// The flags come straight from hasPrice and hasStopPrice, so MARKET_ORDER is true only
		// when both are false, and a type reporting both sets LIMIT_ORDER and STOP_ORDER together.
		ctx.setVariable(CTX_RULE_MARKET_ORDER, !order.getType().hasPrice() && !order.getType().hasStopPrice());
		ctx.setVariable(CTX_RULE_LIMIT_ORDER, order.getType().hasPrice());
		ctx.setVariable(CTX_RULE_STOP_ORDER, order.getType().hasStopPrice());

		// For an equity-with-option spread the instrument type is STOCK whatever the first leg is;
		// otherwise leg 0 decides.
		if (order.getSpread().isEquityWithOption()) {
			ctx.setVariable(CTX_RULE_INSTRUMENT_TYPE, InstrumentType.STOCK);
		} else {
			ctx.setVariable(CTX_RULE_INSTRUMENT_TYPE, order.getLeg(0).getInstrument().getType());
		}

		// Binding each constant's name to itself lets a rule expression refer to enum values such
		// as STOCK by name.
		for (InstrumentType value: InstrumentType.values()) {
			ctx.setVariable(value.name(), value);
		}

		for (InstrumentSubType value: InstrumentSubType.values()) {
			ctx.setVariable(value.name(), value);
		}

		for (OrderType value : OrderType.values()) {
			ctx.setVariable(value.name(), value);
		}

		//STOP orders also match as market orders
		if (order.getType() == OrderType.STOP) {
			// This runs after the constant loops, so no binding can overwrite it, and a STOP order
			// ends with MARKET_ORDER and STOP_ORDER both true.
			ctx.setVariable(CTX_RULE_MARKET_ORDER, true);
		}

		boolean result = getRule().evaluate(ctx);

		//ETF orders get a second check as stock
		if (!result && order.getLeg(0).getInstrument().getType() == InstrumentType.ETF) {
			// The same context is reused with only the instrument type changed, so an ETF order
			// that fails as ETF still matches when the rule accepts STOCK. Non-ETF orders get a
			// single evaluation.
			ctx.setVariable(CTX_RULE_INSTRUMENT_TYPE, InstrumentType.STOCK);
			result = getRule().evaluate(ctx);
		}

		return result;
	}

	private Rule getRule() {
		// Reads the volatile field once into a local. Two threads arriving before it is set may
		// each compile the expression, and the later write replaces the earlier one.
		Rule rule = this.rule;
		if (rule != null)
			return rule;

		rule = TosRulesEngine.createRule(ruleExpression);
		this.rule = rule;
		return rule;
	}

	@Override
	public boolean equals(Object o) {
		// Compares id, trades left, version, account key, offer code and rule expression, and
		// hashCode uses the same six fields; createTime and the cached rule are ignored.
		// accountKey is dereferenced directly because build() refuses a null one.
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		TradeOffer that = (TradeOffer)o;

		if (tradeOfferId != that.tradeOfferId)
			return false;
		if (tradesLeft != that.tradesLeft)
			return false;
		if (version != that.version)
			return false;
		if (!accountKey.equals(that.accountKey))
			return false;
		if (offerCode != null ? !offerCode.equals(that.offerCode) : that.offerCode != null)
			return false;
		if (ruleExpression != null ? !ruleExpression.equals(that.ruleExpression) : that.ruleExpression != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = tradeOfferId;
		result = 31 * result + (offerCode != null ? offerCode.hashCode() : 0);
		result = 31 * result + accountKey.hashCode();
		result = 31 * result + version;
		result = 31 * result + (ruleExpression != null ? ruleExpression.hashCode() : 0);
		result = 31 * result + tradesLeft;
		return result;
	}

	@Override
	public String toString() {
		// rule prints as null until matches has called getRule on this instance.
		return "TradeOffer{" +
				"tradeOfferId=" + tradeOfferId +
				", createTime=" + createTime +
				", offerCode='" + offerCode + '\'' +
				", accountKey=" + accountKey +
				", version=" + version +
				", ruleExpression='" + ruleExpression + '\'' +
				", tradesLeft=" + tradesLeft +
				", rule=" + rule +
				'}';
	}
}
