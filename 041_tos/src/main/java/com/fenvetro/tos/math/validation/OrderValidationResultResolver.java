/*
 * Turns order-validation outcomes into text for the user and into sets of instrument types. Three
 * private registries, each an EnumMap filled by a static initializer, hold one entry per code:
 * RejectText for reject codes, WarningText for warning codes, and RejectionRelatedInstruments for
 * the instrument types a reject concerns. Each public static method looks up a code in the
 * matching registry and delegates to that entry. Some entries are anonymous subclasses that read
 * buying-power or net-liq figures from the result, or a warning's comments, and fill them into a
 * MessageFormat template. Reject texts for three codes also pick a contact line from the account
 * through getContact.
 */
package com.fenvetro.tos.math.validation;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.math.validation.impl.data.ValidationIssue;
import com.fenvetro.tos.util.InstrumentFormatters;
import com.fenvetro.tos.util.TradingFormatters;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The suppressed checks cover apostrophes and escape sequences, and both appear in the literal
 * texts below.
 */
@SuppressWarnings({"checkstyle:Apostrophe", "checkstyle:SpecialEscapes"})
public final class OrderValidationResultResolver {
	// Used only by getContact, to record which contact line was chosen for a reject.
	private static final Logging log = Logging.getLogging(OrderValidationResultResolver.class);

	// Never instantiated; every member is static.
	private OrderValidationResultResolver() {
	}

	// A null result is treated as RejectCode.OK, whose registered text is null, so callers get
	// null for both a null result and an OK result. Any other code is expected to have an entry in
	// RejectText.MAP. The entry's override may read validation data from the result, so the result
	// must carry the data that code's text needs.
	public static String getRejectReason(OrderValidationResult result) {
		RejectCode rejectCode = result != null ? result.getRejectCode() : RejectCode.OK;
		RejectText rejectText = RejectText.MAP.get(rejectCode);
		return rejectText.getText(result);
	}

	// Returns the stored text without formatting it. BP_BELOW_ZERO gives its sentence with a
	// literal {0} in it. MISSING_QUOTES, which is registered with the one-argument constructor,
	// gives its own code name.
	public static String getRejectTextForCode(RejectCode rejectCode) {
		RejectText rejectText = RejectText.MAP.get(rejectCode);
		return rejectText.getText();
	}

	// A null source, or one with no warnings, gets the shared immutable empty map.
	public static Map<WarningCode, String> getWarningReason(OrderWarningSource warningSource) {
		if (warningSource == null || warningSource.getWarnings().isEmpty()) {
			return Collections.emptyMap();
		}

		// The EnumMap keeps one entry per code, in enum declaration order. If two warnings share a
		// code, the later one's text replaces the earlier one, so two CANCEL_WORKING_ORDER
		// warnings leave only the last warning's comments.
		Map<WarningCode, String> map = new EnumMap<>(WarningCode.class);
		for (OrderWarning warning : warningSource.getWarnings()) {
			WarningCode warningCode = warning.getWarningCode();
			WarningText warningText = WarningText.MAP.get(warningCode);
			map.put(warningCode, warningText.getText(warning, warningSource));
		}
		return Collections.unmodifiableMap(map);
	}

	// A null code yields a new, empty EnumSet. A non-null code always finds an entry, because the
	// registry is filled from every RejectCode value. In both cases the caller gets its own
	// mutable set.
	public static Set<InstrumentType> getRelatedInstrumentsFrom(RejectCode code) {
		return Optional.ofNullable(code)
			.map(RejectionRelatedInstruments::getRelatedInstrumentsFrom)
			.orElse(EnumSet.noneOf(InstrumentType.class));
	}

	// Generic missing-quotes message, returned when getContact gives the "Default" sentinel.
	public static final String NO_QUOTE_TOS_NOT_TDA = "Your order cannot be accepted because the system is missing quotes to validate it.\nTry to send this order again later. If the problem persists call thinkorswim trade desk.";

	/**
	 * Helper to get the contact to show based on the account type.
	 *
	 * @param rejectCode the reject code, used to prefix the log message
	 * @param result     the validation result whose account decides the contact
	 *
	 * @return the contact text for the account, or "Default" if no specific contact applies
	 */
	private static String getContact(RejectCode rejectCode, OrderValidationResult result) {
		// Only used as a prefix for the log line. The three codes below get a label, and any other
		// code logs with an empty prefix.
		String rejectType = "";
		switch (rejectCode) {
		case MISSING_QUOTES:
			rejectType = "MissingQuotes Warning : ";
			break;
		case DTBP_NOT_AVAILABLE:
			rejectType = "DtbpNotAvailable Warning: ";
			break;
		case FUTURES_MARGIN_NOT_AVAILABLE:
			rejectType = "FuturesMarginNotAvailable Warning: ";
			break;
		default:
			break;
		}

		// The suffix check runs first, so an account that matches both tests gets the first
		// contact line. Both result and its account must be non-null here.
		if (result.getAccount().getSummary().isSCHWSuffixAccount()) {
			log.info(rejectType + "Schwab phone number");
			return "a CHARLES SCHWAB Client Services Representative at 800-555-0100";
		} else if (result.getAccount().getType().isTDA()) {
			log.info(rejectType + "TDA phone number");
			return "a TD AMERITRADE Client Services Representative at 800-555-0101";
		} else {
			// A sentinel, not text for the user. The three callers compare it with equals and
			// substitute their own generic message.
			return "Default";
		}
	}

	// Each instance puts itself into MAP in its constructor, so the static block only builds
	// objects and throws away the references. Plain entries return fixed text. Anonymous
	// subclasses override getText(result) to build their text from the result.
	private static class RejectText {
		private static final Map<RejectCode, RejectText> MAP = new EnumMap<>(RejectCode.class);

		static {
			// OK, like EMPTY_VALIDATION_RESULT at the end, maps to null text, so getRejectReason
			// returns null for these codes.
			new RejectText(RejectCode.OK, null);
			new RejectText(RejectCode.NO_CUSIP, "Please call the Thinkorswim trade desk to enter this order");
			new RejectText(RejectCode.NO_OPTION_TRADING, "No option trading is allowed on this account");
			new RejectText(RejectCode.NO_SHORT_STOCK_ON_CASH, "You are not allowed to short stock on a cash account.");
			new RejectText(RejectCode.NO_SHORT_BONDS, "This order exceeds the current position.");
			new RejectText(RejectCode.NO_SHARES_OVERSELL,
				"We are unable to process your sell order because the number of shares entered exceeds the number of shares in your current position. Please enter a reduced number of shares.");
			new RejectText(RejectCode.NO_FUND_OVERSELL,
				"Mutual Funds short sell and oversell is prohibited.");
			new RejectText(RejectCode.NO_SHORT_UNMARGINABLE,
				"You are not allowed to short trade unmarginable stocks.");
			new RejectText(RejectCode.NO_NON_NEGOTIABLE_ORDERS,
				"These shares are currently non-negotiable. Please contact a Client Service representative for more information.");
			new RejectText(RejectCode.NO_AMOUNT_OVERSELL,
				"We are unable to process your sell order because the dollar value entered exceeds the percentage dollar value of your current position (95% of for non-IRA's and 90% for IRA account) in this fund. Please enter a reduced value. If you would like to sell all shares, please enter the order in share quantity.");
			new RejectText(RejectCode.CANNOT_OPEN_NEW_POSITIONS, "On this account you cannot open new positions.");
			new RejectText(RejectCode.CANNOT_OPEN_NEW_TRADE_POSITIONS,
				"On this account you cannot open new equity positions.");
			new RejectText(RejectCode.CANNOT_OPEN_NEW_FOREX_POSITIONS,
				"On this account you cannot open new forex positions.");
			new RejectText(RejectCode.CANNOT_OPEN_NEW_FUTURES_POSITIONS,
				"On this account you cannot open new futures positions.");
			new RejectText(RejectCode.NO_TRADING, "No trading is allowed on this account");
			new RejectText(RejectCode.NO_EQUITY_TRADING, "No equity trading is allowed on this account");
			new RejectText(RejectCode.NO_FOREX_TRADING, "No forex trading is allowed on this account");
			new RejectText(RejectCode.NO_FUTURES_TRADING, "No futures trading is allowed on this account");

			// The one-argument constructor stores the code name as text, which only the
			// no-argument getText exposes. This override returns a message chosen by contact
			// instead.
			new RejectText(RejectCode.MISSING_QUOTES) {
				@Override
				public String getText(OrderValidationResult result) {
					String contact = OrderValidationResultResolver.getContact(RejectCode.MISSING_QUOTES, result);
					if ("Default".equals(contact)) {
						return NO_QUOTE_TOS_NOT_TDA;
					}
					return "Your order cannot be accepted because the system is missing quotes to validate it.\nTry to send this order again later. If the problem persists contact \n" + contact + ".";
				}
			};
			// Fills {0} with the resulting forex buying-power effect, formatted by
			// TradingFormatters. MessageFormat treats a single apostrophe as a quote character, so
			// an apostrophe added to any formatted template here must be doubled.
			new RejectText(RejectCode.FX_BP_BELOW_ZERO,
				"Your forex buying power will be below zero {0} if this order is accepted.") {
				@Override
				public String getText(OrderValidationResult result) {
					double bp = result.getValidationData().getForexBP().getResulting().getBPEffect();
					return MessageFormat.format(text, TradingFormatters.formatBP(bp));
				}

			};

			new RejectText(RejectCode.IRA_FUTURES_INSUFFICIENT_NETLIQ,
				"Your account has insufficient net liquidation value to trade futures");
			new RejectText(RejectCode.FUTURES_LIMIT_EXCEEDED,
				"You will exceed your futures position limit by making this trade.");
			new RejectText(RejectCode.ONLY_FUTURES, "Only Futures trading is allowed on this account");
			new RejectText(RejectCode.ONLY_FX, "Only Forex trading is allowed on this account");
			new RejectText(RejectCode.ONLY_FX_FUTURES, "Only Forex and Futures trading is allowed on this account");
			new RejectText(RejectCode.NO_FUNDS_AND_BONDS, "Mutual funds and bonds cannot be traded on this account");
			new RejectText(RejectCode.DAY_TRADES_EM_REJECT, "You are not allowed to make day trades");
			new RejectText(RejectCode.DAY_TRADES_LIMIT,
				"You are not allowed to make more than 3 day trades in 5 business days");
			new RejectText(RejectCode.TINY_ACCOUNT_SHORT_STOCK,
				"You are not allowed to short stock on account with netliq below $2000");
			new RejectText(RejectCode.TINY_ACCOUNT_MARGIN_BUY_STOCK,
				"You are not allowed to use margin to buy stock on account with netliq below $2000");
			new RejectText(RejectCode.TINY_ACCOUNT_REUSE_FUNDS_INTRADAY,
				"You are not allowed to reuse funds intraday on account with netliq below $2000");
			new RejectText(RejectCode.TDAU_NON_STANDARD_OPTION,
				"Trading in options with non-standard deliverables is not allowed on this account.");
			new RejectText(RejectCode.TDAU_TRADING_CAP_EXCESS, "You can't exceed account trading cap on this account.");
			new RejectText(RejectCode.HARD_TO_BORROW,
				"This stock is not available to borrow. If you want us to try to locate it for you, please call our trade desk.");
			// Both DTBP codes read the day-trading buying power's resulting effect, not the forex
			// or option figure.
			new RejectText(RejectCode.DTBP_PROHIBITED_POSITION, "You will open a prohibited position with DTBP: {0}") {
				@Override
				public String getText(OrderValidationResult result) {
					double dtbp = result.getValidationData().getDayTradingBP().getResulting().getBPEffect();
					return MessageFormat.format(text, TradingFormatters.formatBP(dtbp));
				}
			};
			new RejectText(RejectCode.DTBP_BELOW_ZERO,
				"Your DTBP will be below zero {0} if this order is accepted.") {
				@Override
				public String getText(OrderValidationResult result) {
					double dtbp = result.getValidationData().getDayTradingBP().getResulting().getBPEffect();
					return MessageFormat.format(text, TradingFormatters.formatBP(dtbp));
				}
			};

			// Uses the same contact pattern as MISSING_QUOTES: the "Default" sentinel selects a
			// generic message, and any other value is inserted into the sentence.
			new RejectText(RejectCode.DTBP_NOT_AVAILABLE) {
				@Override
				public String getText(OrderValidationResult result) {
					String contact = OrderValidationResultResolver.getContact(RejectCode.DTBP_NOT_AVAILABLE, result);
					if ("Default".equals(contact)) {
						return "Your order cannot be accepted, because your DTBP is not available. Please call thinkorswim trade desk.";
					}
					return "Your order cannot be accepted, because your Day Trade Buying Power is not available.\nPlease contact " + contact + " for more information.";
				}
			};

			new RejectText(RejectCode.NO_OPENING_SPREADS_ON_CASH_ACCOUNT,
				"Opening spreads are not allowed on CASH accounts");
			new RejectText(RejectCode.NO_OTC_SHORT_SELL,
				"Clients are unable to place Short Sells for OTCBBN Securities.");
			new RejectText(RejectCode.NO_EXTO_OCO, "EXTENDED OVERNIGHT HOURS order may not be a part of OCO group.");
			new RejectText(RejectCode.OCO_TIF_MISMATCH, "Orders in the same OCO group must have the same TIF.");
			new RejectText(RejectCode.NO_OTC_STOCK_OPENING,
				"Clients are unable to place a Market Order on an Opening Transaction for OTCBBN securities.");
			new RejectText(RejectCode.EM_RESTRICTION,
				"Because of an EM restriction on this account, you can not open any new equity and equity option positions.");
			new RejectText(RejectCode.CANNOT_USE_OVERNIGHT,
				"You are not allowed to use overnight liq. funds on this account.");
			new RejectText(RejectCode.CANNOT_USE_INTRADAY_AND_OVERNIGHT,
				"You are not allowed to use intraday proceeds and overnight liq. funds on this account.");
			// Passes its own code to getContact, so the log line gets the futures-margin prefix.
			new RejectText(RejectCode.FUTURES_MARGIN_NOT_AVAILABLE){
				@Override
				public String getText(OrderValidationResult result) {
					String contact = OrderValidationResultResolver.getContact(RejectCode.FUTURES_MARGIN_NOT_AVAILABLE, result);
					if ("Default".equals(contact)) {
						return "FUTURE order cannot be validated, because margin is not available. Please call thinkorswim trade desk.";
					}
					return "Your order cannot be validated because margin is not available. \nPlease contact " + contact + ".";
				}
			};
			// The two plain BP codes read the option buying power's resulting effect.
			new RejectText(RejectCode.BP_PROHIBITED_POSITION, "You will open a prohibited position with BP: {0}") {
				@Override
				public String getText(OrderValidationResult result) {
					double bp = result.getValidationData().getOptionBP().getResulting().getBPEffect();
					return MessageFormat.format(text, TradingFormatters.formatBP(bp));
				}
			};
			new RejectText(RejectCode.BP_BELOW_ZERO,
				"Your buying power will be below zero {0} if this order is accepted.") {
				@Override
				public String getText(OrderValidationResult result) {
					double bp = result.getValidationData().getOptionBP().getResulting().getBPEffect();
					return MessageFormat.format(text, TradingFormatters.formatBP(bp));
				}
			};
			new RejectText(RejectCode.NO_SHORT_SELLS, "You are not allowed to place Short Sells.");
			// The net-liq requirement comes from the validation data and is formatted as money
			// through InstrumentFormatters, not the BP formatter.
			new RejectText(RejectCode.FUTURES_INSUFFICIENT_NETLIQ, "Must have minimum Net Liq of {0} to trade futures") {

				@Override
				public String getText(OrderValidationResult result) {
					double netLiqReq = result.getValidationData().getFuturesNetLiqReq();
					return MessageFormat.format(text, InstrumentFormatters.formatMoney(netLiqReq));
				}

			};
			new RejectText(RejectCode.FUTURES_OPTIONS_INSUFFICIENT_NETLIQ,
				"Must have minimum Net Liq of {0} to trade options on futures") {
				@Override
				public String getText(OrderValidationResult result) {
					double netLiqReq = result.getValidationData().getFuturesOptionsNetLiqReq();
					return MessageFormat.format(text, InstrumentFormatters.formatMoney(netLiqReq));
				}

			};
			new RejectText(RejectCode.TRADE_LIMITS_EXCEEDED, "Order will exceed limit");
			new RejectText(RejectCode.VERIFICATION_FAILED, "Order cannot pass verification");
			new RejectText(RejectCode.INVALID_PRICE_INCREMENT, "Invalid price increment");
			// Joins with commas every observed problem from issues whose validation unit is
			// NonTradableInstrumentRejectRule, and drops issues from other units. If nothing
			// matches, the result is an empty string, not the code name.
			new RejectText(RejectCode.NON_TRADABLE_INSTRUMENT) {
				@Override
				public String getText(OrderValidationResult result) {
					List<String> issues = result.getValidationIssues().stream()
						.filter(issue -> "NonTradableInstrumentRejectRule".equals(issue.getValidationUnit()))
						.map(ValidationIssue::getObservedProblems)
						.flatMap(Collection::stream)
						.collect(Collectors.toList());

					return String.join(",", issues);
				}
			};
			new RejectText(RejectCode.BLASTALL_NO_INST_TRADING_GENERIC_MSG,
					"OrderGroup contains one or more non-authorized trading instruments.");

			// Null text, so getRejectReason returns null for an empty validation result, the same
			// as for OK.
			new RejectText(RejectCode.EMPTY_VALIDATION_RESULT, null);
		}

		/**
		 * Called only by getRejectTextForCode; it bypasses every override.
		 */
		private String getText() {
			return text;
		}

		/**
		 * Holds a literal message, a MessageFormat template, the code name, or null.
		 */
		protected final String text;

		/**
		 * Used by entries whose override builds the whole message; the code name stays as the
		 * unformatted text.
		 */
		RejectText(RejectCode code) {
			this(code, code.name());
		}

		/**
		 * Text is assigned before registration. Map.put returns the previous entry, so a second
		 * registration for the same code throws. Because that throw happens inside the static
		 * initializer, class initialization fails, and later uses of the class also fail.
		 */
		RejectText(RejectCode code, String text) {
			this.text = text;
			if (MAP.put(code, this) != null) {
				throw new IllegalArgumentException("Reject text for code '" + code + "' duplication");
			}
		}

		/**
		 * The base version ignores result, so plain entries such as OK accept the null result that
		 * getRejectReason can pass.
		 */
		public String getText(OrderValidationResult result) {
			return text;
		}
	}

	// Mirrors RejectText for warnings. Entries register themselves in MAP, and overrides receive
	// both the warning and its source so they can read comments or resolve the account.
	private static class WarningText {
		private static final Map<WarningCode, WarningText> MAP = new EnumMap<>(WarningCode.class);

		static {

			new WarningText(WarningCode.EM_CALL_OPENING_TRADE,
				"Executing one more day trade (round trip), will restrict this account to closing transactions only because you do not have the minimum $25,000 equity to be permitted to be a pattern day trader. If you want to learn more, please go to the Learning Center and search “Pattern Day Trading”.");
			new WarningText(WarningCode.EM_CALL_DAY_TRADE,
				"Closing this position will result in a day trade and your account will be set to closing only until your accounts net liquidating value is above 25k. If you want to learn more, please go to the Learning Center and search “Pattern Day Trading”.");
			// The account code in the message comes from getWarningAccount, so it names the
			// warning order's account when there is one.
			new WarningText(WarningCode.DT_OPENING_BELOW_25K) {
				@Override
				public String getText(OrderWarning warning, OrderWarningSource warningSource) {
					return "Warning (for " + getWarningAccount(warning, warningSource).getAccountCode() + "): If you enter this opening trade then close the trade today, you will create more than 3 day trades in 5 days, and you will have a margin call placed on your account. If you are not familiar with what this means for your account, please go to the Learning Center within the Education Tab and search \"Pattern Day Trading\". Click “Confirm and Send” if you want to enter this trade.";
				}
			};
			new WarningText(WarningCode.DT_CLOSING_ABOVE_25K) {
				@Override
				public String getText(OrderWarning warning, OrderWarningSource warningSource) {
					return "Note (for " + getWarningAccount(warning, warningSource).getAccountCode() + "): You may enter this closing trade. This will be more than 3rd day trade in 5 days and your account will be flagged as \"pattern day trader\". For more information, please see our FAQ on pattern day trading. Click \"Confirm and Send\" if you want to enter this trade.";
				}
			};
			new WarningText(WarningCode.DT_OPENING_ABOVE_25K) {
				@Override
				public String getText(OrderWarning warning, OrderWarningSource warningSource) {
					return "Note (for " + getWarningAccount(warning, warningSource).getAccountCode() + "): You may enter this opening trade, but if you close it today you will have done more than 3 day trades in 5 days and your account will be flagged as \"pattern day trader\". For more information, please see our FAQ on pattern day trading. Click \"Confirm and Send\" if you want to enter this trade.";
				}
			};
			new WarningText(WarningCode.FRONT_END_LOAD_FUND,
				"The mutual fund you have selected to invest in has a front load sales charge, which means an additional sales charge will be assessed to the Net Asset Value (NAV) at the time of purchase. However, you may be eligible for a reduced front load sales charge (\"breakpoint discount\") on this purchase. A breakpoint discount is a reduction of the sales charge associated with Class A shares and may be offered to clients who already hold a position in that fund or fund family. For more information about breakpoint discounts, please read the Mutual Funds Breakpoint Discounts Disclosure Statement.");
			new WarningText(WarningCode.OVERNIGHT_FUNDS_USED,
				"The buying power designated to make this trade was created from the liquidation of an overnight position. FINRA rules mandate that use of funds created from the liquidation of overnight positions can not be used for day trading until the following day. Therefore, you can only make this trade if you intend to hold the position overnight and failure to do so may result in a day-trade margin call.");
			// The warning's comments fill {0}, and the newline puts them on a line of their own.
			new WarningText(WarningCode.CANCEL_WORKING_ORDER,
				"Entering this order will cancel your open working orders\n({0})") {
				@Override
				public String getText(OrderWarning warning, OrderWarningSource warningSource) {
					return MessageFormat.format(text, warning.getComments());
				}
			};
			// Puts the warning's comments, such as the restriction, into the sentence. The same
			// MessageFormat apostrophe rule applies to this template.
			new WarningText(WarningCode.ACCOUNT_TRADE_RESTRICTION,
				"This account has an applicable trade restriction on this instrument: {0}.\nDo you wish to force the order anyway?") {
				@Override
				public String getText(OrderWarning warning, OrderWarningSource warningSource) {
					return MessageFormat.format(text, warning.getComments());
				}
			};

			// Uses the same formatting as ACCOUNT_TRADE_RESTRICTION, with the comments filling
			// {0}.
			new WarningText(WarningCode.CITI_TRADE_RESTRICTION,
				"This account has {0} note which has trade restriction on this instrument.\nDo you wish to force the order anyway?") {
				@Override
				public String getText(OrderWarning warning, OrderWarningSource warningSource) {
					return MessageFormat.format(text, warning.getComments());
				}
			};

			new WarningText(WarningCode.AUTOTRADE_POSITION_CLOSING_TRADE, "This position was established via Autotrade. Please, inform them of this transaction to prevent a duplicate closing order.");
		}

		/**
		 * Used by the three day-trade warnings, whose overrides build the whole message and never
		 * show the code name.
		 */
		WarningText(WarningCode code) {
			this(code, code.name());
		}

		/**
		 * Registering a code twice throws, which fails class initialization in the same way as in
		 * RejectText.
		 */
		WarningText(WarningCode code, String text) {
			this.text = text;
			if (MAP.put(code, this) != null) {
				throw new IllegalArgumentException("Warning text for code '" + code + "' duplication");
			}
		}

		protected final String text;

		public String getText(OrderWarning warning, OrderWarningSource warningSource) {
			return text;
		}

		/**
		 * Prefers the account of the order attached to the warning. A warning without an order is
		 * attributed to the source's account, so the source and its account must be non-null in
		 * that case.
		 */
		private static AccountKey getWarningAccount(OrderWarning warning, OrderWarningSource warningSource) {
			if (warning.getOrder() != null) {
				return warning.getOrder().getAccountKey();
			} else {
				return warningSource.getAccount().getAccountKey();
			}
		}
	}

	// Maps each reject code to the instrument types it concerns. The static block registers an
	// entry for every RejectCode value.
	private static class RejectionRelatedInstruments {
		private final static Map<RejectCode, RejectionRelatedInstruments> CODE_TO_INSTRUMENT_TYPE = new EnumMap<>(RejectCode.class);

		static {
			// Iterating over values() guarantees an entry for every code. Codes not named below
			// fall to default and relate to every instrument type. For example, NO_EQUITY_TRADING
			// gives {STOCK}, while MISSING_QUOTES gives all types.
			Arrays.stream(RejectCode.values()).forEach(code -> {
				switch (code) {
				case FUTURES_MARGIN_NOT_AVAILABLE:
				case FUTURES_INSUFFICIENT_NETLIQ:
				case FUTURES_LIMIT_EXCEEDED:
				case NO_FUTURES_TRADING:
					new RejectionRelatedInstruments(code, InstrumentType.FUTURE);
					break;
				case CANNOT_OPEN_NEW_FOREX_POSITIONS:
				case NO_FOREX_TRADING:
					new RejectionRelatedInstruments(code, InstrumentType.FOREX);
					break;
				case NO_EQUITY_TRADING:
					new RejectionRelatedInstruments(code, InstrumentType.STOCK);
					break;
				// The only code linked to two types, because it concerns options on futures.
				case FUTURES_OPTIONS_INSUFFICIENT_NETLIQ:
					new RejectionRelatedInstruments(code, InstrumentType.FUTURE, InstrumentType.OPTION);
					break;
				case NO_OPTION_TRADING:
					new RejectionRelatedInstruments(code, InstrumentType.OPTION);
					break;
				default:
					new RejectionRelatedInstruments(code, InstrumentType.values());
				}
			});
		}

		protected final Set<InstrumentType> instruments;

		/**
		 * The entry is registered before its field is set. That is harmless because lookups happen
		 * only after the static block finishes. The varargs array is copied into an EnumSet, so
		 * later changes to the array cannot reach the entry.
		 */
		protected RejectionRelatedInstruments(RejectCode rejectCode, InstrumentType... instruments) {
			CODE_TO_INSTRUMENT_TYPE.put(rejectCode, this);
			this.instruments = EnumSet.copyOf(Arrays.asList(instruments));
		}

		/**
		 * Returns a copy, so callers can change the returned set without altering the registry.
		 */
		protected Set<InstrumentType> getInstruments() {
			return EnumSet.copyOf(instruments);
		}

		/**
		 * Expects a non-null code, because a null lookup finds no entry. The outer
		 * getRelatedInstrumentsFrom screens out null first.
		 */
		public static Set<InstrumentType> getRelatedInstrumentsFrom(RejectCode rejectCode) {
			return CODE_TO_INSTRUMENT_TYPE.get(rejectCode).getInstruments();
		}
	}
}
