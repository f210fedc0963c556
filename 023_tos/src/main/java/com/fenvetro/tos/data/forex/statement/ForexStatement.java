/*
 * Holds one line of a forex cash statement: a snapshot of per-currency balances together with the
 * balance correction that produced them and the year-to-date commission total. Statements come
 * from the nested Builder. It keeps a mutable map of per-currency balance builders and applies one
 * correction at a time through applyCorrection. It folds later builders in with merge, and build
 * then freezes a currency-sorted balance list and a correction. Most getters of ForexStatement
 * forward to the correction, while the getSummary methods add up the base-currency figures of all
 * balances.
 */
package com.fenvetro.tos.data.forex.statement;

import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.TransferType;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.util.Timing;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ForexStatement implements Serializable {
	private static final long serialVersionUID = 8146312046269188858L;

	/**
	 * Orders statements by their corrections: time, then type, currency, sorted id and amount.
	 */
	public static final Comparator<ForexStatement> COMPARATOR = (s1, s2) ->
		FxBalanceCorrection.COMPARATOR.compare(s1.correction, s2.correction);

	private final List<FxStatementBalance> balances;
	private final FxBalanceCorrection correction;
	private final double commissionsYear;
	private final String description;

	public ForexStatement(List<FxStatementBalance> balances, FxBalanceCorrection correction, double commissionsYear) {
		this.balances = balances;
		this.correction = correction;
		this.commissionsYear = commissionsYear;
		// createDescription reads correction through isBalance, so correction must be assigned
		// before this call; the description is computed once here and never refreshed.
		this.description = createDescription();
	}

	public boolean isBalance() {
		return getType() == FxStatementType.BALANCE;
	}

	/**
	 * @return list of balances, sorted by currency
	 */
	public List<FxStatementBalance> getBalances() {
		return balances;
	}

	public long getTime() {
		return correction.getTime();
	}

	public long getTicketId() {
		return correction.getTicketId();
	}

	public double getAmount() {
		return correction.getAmount();
	}

	/**
	 * Multiplies the correction amount by the rate from getRate; amount 200 at rate 1.25 gives
	 * 250.
	 */
	public double getAmountBase(CurrencyConverter currencyConverter) {
		return calc(correction.getAmount(), getRate(currencyConverter));
	}

	public double getRate(CurrencyConverter currencyConverter) {
		return correction.getRate(currencyConverter);
	}

	public double getActualRate() {
		return correction.getActualRate();
	}

	public Currency getCurrency() {
		return correction.getCurrency();
	}

	public FxStatementType getType() {
		return correction.getType();
	}

	public int getSettlementDayId() {
		return correction.getSettlementDayId();
	}

	public double getCommission() {
		return correction.getCommission();
	}

	public FxBalanceCorrection getCorrection() {
		return correction;
	}

	public String getDescription() {
		return description;
	}

	public double getCommissionsYear() {
		return commissionsYear;
	}

	/**
	 * @return sum of base currency balances of underlying currency balances
	 */
	public double getSummaryCash() {
		// An empty balance list gives 0.0 for this and the other summary sums.
		double result = 0.0;
		for (FxStatementBalance cb : balances) {
			result += cb.getBalanceBaseCurrency();
		}
		return result;
	}

	/**
	 * @return sum of base currency unrealized balances of underlying currency balances
	 */
	public double getSummaryUpl() {
		double result = 0.0;
		for (FxStatementBalance cb : balances) {
			result += cb.getUnrealizedBaseCurrency();
		}
		return result;
	}

	/**
	 * @return sum of base currency in conversion balances of underlying currency balances
	 */
	public double getSummaryInConversion() {
		double result = 0.0;
		for (FxStatementBalance cb : balances) {
			result += cb.getInConversionBaseCurrency();
		}
		return result;
	}

	/**
	 * Cash plus unrealized, both in base currency; cash 1000 and upl -50 give 950.
	 */
	public double getSummaryBalance() {
		return getSummaryCash() + getSummaryUpl();
	}

	/**
	 * Unrealized plus in-conversion, both in base currency.
	 */
	public double getSummaryUnsettled() {
		return getSummaryUpl() + getSummaryInConversion();
	}

	@Override
	public String toString() {
		return buildSummaryDescription() + "\t" + description + "\t" + correction.toString();
	}

	private String buildSummaryDescription() {
		return "bal=" + getSummaryBalance() + ", cash=" + getSummaryCash() + ", upl=" + getSummaryUpl() +
			", in_conversion=" + getSummaryInConversion() + ", ytd=" + commissionsYear;
	}

	private String createDescription() {
		// Only BALANCE lines get a generated text; other types reuse the correction's own
		// description.
		if (isBalance()) {
			// A new SimpleDateFormat per call avoids sharing a formatter that is not thread-safe.
			// The formatter and the zone label both use the Timing.CST zone, so the printed day
			// and the label agree.
			SimpleDateFormat df = new SimpleDateFormat("dd.MM");
			df.setTimeZone(Timing.CST.getTimeZone());
			String date = df.format(correction.getTime());
			String tzDisplayName = Timing.CST.getTimeZone().getDisplayName(false, TimeZone.SHORT);
			return String.format("Cash balance at the start of the business day %s %s.", date, tzDisplayName);
		} else {
			return correction.getDescription();
		}
	}

	public static double calc(double value, double rate) {
		return value * rate;
	}

	public static boolean isZero(double value) {
		// Tests the value after TosMath.round3 rather than exactly, so any value that round3 maps
		// to 0.0 counts as zero.
		return TosMath.round3(value) == 0.0;
	}

	public static class Builder {
		/**
		 * Uses the reversed correction order, so the builder whose correction has the latest time
		 * comes first.
		 */
		public static final Comparator<Builder> BUILDER_COMPARATOR = (b1, b2) ->
			FxBalanceCorrection.REVERSE_COMPARATOR.compare(b1.getCorrection(), b2.getCorrection());

		private static final Comparator<FxStatementBalance> CURRENCY_COMPARATOR =
			Comparator.comparing(FxStatementBalance::getCurrency);

		public static final String SETTLEMENT = "Settlement";
		public static final String ROLLOVER = "Rollover";
		public static final String LIQUIDATION = "P/L liquidation";

		private final Currency baseCurrency;
		/**
		 * Until copyFrom replaces it or a caller fills it through getCorrectionBuilder, this
		 * builder has rate 0.0, amount 0.0 and a null type.
		 */
		private FxBalanceCorrection.Builder correctionBuilder = FxBalanceCorrection.Builder.newBuilder();
		private Map<Currency, FxStatementBalance.Builder> balances;
		private double commissionsYear;
		/**
		 * Only merge reads this flag; when it is set, merge rewrites the correction into a
		 * base-currency total.
		 */
		private boolean merged;

		/**
		 * Builder could be created only with base currency, in case when there is no forex balances.
		 * @param baseCurrency account base currency
		 */
		public Builder(Currency baseCurrency) {
			this(Collections.emptyList(), baseCurrency);
		}

		/**
		 * Each existing balance is wrapped in its own builder keyed by currency; if two balances
		 * share a currency, the later one replaces the earlier in the map.
		 */
		public Builder(List<FxStatementBalance> balances, Currency baseCurrency) {
			Map<Currency, FxStatementBalance.Builder> result = new HashMap<>(balances.size());
			for (FxStatementBalance balance : balances) {
				result.put(balance.getCurrency(), new FxStatementBalance.Builder(balance));
			}
			this.balances = result;
			this.baseCurrency = baseCurrency;
		}

		/**
		 * @return new ForexStatement from this builder
		 */
		public ForexStatement build() {
			// The map has no order, so balances are sorted by currency before being frozen, which
			// gives the resulting statement its currency order.
			List<FxStatementBalance> currencyBalances = new ArrayList<>(balances.size());
			for (Map.Entry<Currency, FxStatementBalance.Builder> entry : balances.entrySet()) {
				FxStatementBalance.Builder balanceBuilder = entry.getValue();
				currencyBalances.add(balanceBuilder.build(entry.getKey()));
			}
			currencyBalances.sort(CURRENCY_COMPARATOR);

			double originalAmount = correctionBuilder.getAmount();
			FxStatementType type = correctionBuilder.getType();

			// conversion and P/L realization corrections are built with zero amount; the original amount is restored afterwards
			if (type == FxStatementType.CONVERSION || type == FxStatementType.PL_REALIZATION
				|| type == FxStatementType.CONVERSION_CLEANUP || type == FxStatementType.PL_REALIZATION_CLEANUP) {
				correctionBuilder.setAmount(0.0);
			}

			FxBalanceCorrection correction = correctionBuilder.build();

			// Restoring keeps the builder reusable: applyCorrection and getCorrection read the
			// real amount after build returns.
			correctionBuilder.setAmount(originalAmount);

			return new ForexStatement(currencyBalances, correction, commissionsYear);
		}

		public FxBalanceCorrection getCorrection() {
			// Builds a new correction on every call with the current amount, without the zeroing
			// that build applies to conversion and P/L realization types.
			return correctionBuilder.build();
		}

		public FxBalanceCorrection.Builder getCorrectionBuilder() {
			return correctionBuilder;
		}

		public Builder setBalances(Map<Currency, FxStatementBalance.Builder> balances) {
			this.balances = balances;
			return this;
		}

		public Builder setCommissionsYear(double commissionsYear) {
			this.commissionsYear = commissionsYear;
			return this;
		}

		public Builder setMerged(boolean merged) {
			this.merged = merged;
			return this;
		}

		/**
		 * Creates correction builder from existing correction.
		 * @param correction forex balance correction object, which fields will be set into it's builder
		 * @return this builder
		 */
		public Builder copyFrom(FxBalanceCorrection correction) {
			// Replaces the correction builder entirely; newBuilder keeps the
			// FxDoiBalanceCorrection subtype when the correction has it.
			correctionBuilder = FxBalanceCorrection.Builder.newBuilder(correction);
			return this;
		}

		public Map<Currency, FxStatementBalance.Builder> getBalances() {
			return balances;
		}

		/**
		 * The commission is applied first, so a correction with a commission but zero amount still
		 * updates the base balance and the year total.
		 */
		public void applyCorrection() {
			applyCommission();

			if (correctionBuilder.getAmount() == 0.0) {
				return;
			}

			// Creates an empty balance for the currency if none exists yet; removeEmptyBalance at
			// the end drops it again if it stays empty and is not the base currency.
			FxStatementBalance.Builder currencyBalance = getBalanceFromMap(correctionBuilder.getCurrency());
			FxStatementType type = correctionBuilder.getType();

			final double amount = correctionBuilder.getAmount();
			final double rate = correctionBuilder.getRate();

			switch (type) {
				case TRADE:
				case CLOSE:
				case ROLL_OPEN:
				case ROLL_CLOSE:
					// Trades, closes and rolls change only the unrealized part, at the
					// correction's rate.
					currencyBalance.addToUnrealized(amount, rate, true);
					break;
				case DIVIDEND_OR_INTEREST:
					// Dividend or interest and conversion fees are added at rate 1.0 rather than
					// the correction's rate.
					currencyBalance.addToBalance(amount, 1.0, true);
					break;
				case CONVERSION_FEE:
					currencyBalance.addToBalance(amount, 1.0, true);
					break;
				case FUNDING:
				case WITHDRAWAL:
					currencyBalance.addToBalance(amount, rate, true);
					break;
				case PL_REALIZATION:
				case PL_REALIZATION_CLEANUP:
					// Moves the amount from unrealized into the balance: realizing 50 at rate 1.2
					// lowers unrealized by 50 and raises the balance by 50.
					currencyBalance.addToUnrealized(-amount, rate, true);
					currencyBalance.addToBalance(amount, rate, true);

					// For foreign currencies we also add realized P/L to the balance in-conversion.
					// For the base currency the in-conversion balance is not changed.
					if (correctionBuilder.getCurrency() != baseCurrency) {
						currencyBalance.addToInConversion(amount, rate, true);
					}
					break;
				case CONVERSION:
				case CONVERSION_CLEANUP: {
					// The base currency receives the converted value at rate 1.0, and the foreign
					// amount comes off both its balance and its in-conversion part. For amount 100
					// at rate 1.1 the base balance gains 110, and the currency's balance and
					// in-conversion each lose 100.
					FxStatementBalance.Builder baseBalance = getBalanceFromMap(baseCurrency);
					baseBalance.addToBalance(calc(amount, rate), 1.0, true);
					currencyBalance.addToBalance(-amount, rate, true);
					currencyBalance.addToInConversion(-amount, rate, true);
					break;
				}
				case LIQUIDATION:
					currencyBalance.addToBalance(amount, rate, true);
					break;
				case UNREALIZED_LIQUIDATION:
					currencyBalance.addToUnrealized(amount, rate, true);
					break;
				default:
					// Types without a case, BALANCE among them, throw here, but only with a
					// non-zero amount, because zero amounts returned earlier.
					throw new IllegalStateException("Illegal transfer type: " + type);
			}

			removeEmptyBalance(correctionBuilder.getCurrency(), currencyBalance);
		}

		/**
		 * If transfers is merged (it has flag {@link Builder#merged}), adds all balance to the base currency and
		 * updates transfer accordingly.
		 * @param builder next merging builder
		 */
		public void merge(Builder builder) {
			// When merged, the correction becomes a base-currency line with rate 1.0 and
			// settlement day 0. Its ticket id is cleared unless the type is a liquidation
			// transfer.
			if (merged) {
				correctionBuilder.setRate(1.0);
				correctionBuilder.setCurrency(baseCurrency);
				correctionBuilder.setSettlementDayId(0);

				correctionBuilder.setDescription(resolveCorrectionDescription());
				if (correctionBuilder.getType().getTransferType() != TransferType.LIQUIDATION) {
					correctionBuilder.setTicketId(0L);
				}

				// amount of merged transfer is the negated sum of all currency balances minus year commissions
				double amount = 0.0;
				for (FxStatementBalance.Builder cbBuilder : balances.values()) {
					amount += cbBuilder.getBalanceBaseCurrency();
					amount += cbBuilder.getUnrealizedBaseCurrency();
				}
				// Uses only this builder's balances, before the other builder's are merged in;
				// balances and unrealized summing to 120 with a year commission of 5 give amount
				// -125.
				correctionBuilder.setAmount(-amount - commissionsYear);
			}

			// The correction records the year total as it stood before this merge; only afterwards
			// is the other builder's total added.
			correctionBuilder.setCommission(commissionsYear);
			setCommissionsYear(commissionsYear + builder.commissionsYear);

			// Runs after the merged amount is computed, so the incoming balances do not affect it.
			mergeBalances(builder.balances);
		}

		private String resolveCorrectionDescription() {
			// Settlement is checked before rollover and liquidation, so a type matching several
			// gets Settlement; a type matching none gets an empty description.
			if (correctionBuilder.getType().isSettlementType()) {
				return SETTLEMENT;
			} else if (correctionBuilder.getType().isRolloverType()) {
				return ROLLOVER;
			} else if (correctionBuilder.getType().getTransferType() == TransferType.LIQUIDATION) {
				return LIQUIDATION;
			} else {
				return "";
			}
		}

		public long getTime() {
			return correctionBuilder.getTime();
		}

		public double getCommissionsYear() {
			return commissionsYear;
		}

		public boolean isBalance() {
			return correctionBuilder.getType() == FxStatementType.BALANCE;
		}

		private void applyCommission() {
			// A zero commission skips both updates; otherwise the year total and the base-currency
			// balance each grow by the commission, the latter at rate 1.0.
			if (correctionBuilder.getCommission() == 0.0) {
				return;
			}
			// updating year commissions
			this.commissionsYear += correctionBuilder.commission;

			// updating base currency balance
			FxStatementBalance.Builder baseBalance = getBalanceFromMap(baseCurrency);
			baseBalance.addToBalance(correctionBuilder.commission, 1.0, true);
		}

		private void mergeBalances(Map<Currency, FxStatementBalance.Builder> mergedBalances) {
			if (mergedBalances.isEmpty()) {
				return;
			}

			for (Map.Entry<Currency, FxStatementBalance.Builder> entry : mergedBalances.entrySet()) {
				Currency currency = entry.getKey();
				FxStatementBalance.Builder mergedBuilder = entry.getValue();
				FxStatementBalance.Builder builder = balances.get(currency);
				if (builder == null) {
					// An absent currency takes the other builder's balance object itself, so both
					// builders then refer to the same instance.
					balances.put(currency, mergedBuilder);
				} else {
					builder.merge(mergedBuilder);
					// The merged values may cancel out, in which case a foreign balance that
					// became empty is dropped.
					removeEmptyBalance(currency, builder);
				}
			}
		}

		/**
		 * Removes balance if it equals to zero and it is not base currency.
		 * @param currency currency
		 * @param builder balance builder
		 */
		private void removeEmptyBalance(Currency currency, FxStatementBalance.Builder builder) {
			// The base currency entry is never removed, so it stays in the statement even at zero.
			if (currency != baseCurrency && builder.isEmpty()) {
				balances.remove(currency);
			}
		}

		private FxStatementBalance.Builder getBalanceFromMap(Currency currency) {
			FxStatementBalance.Builder balance = balances.computeIfAbsent(currency, k -> new FxStatementBalance.Builder());
			return balance;
		}
	}
}
