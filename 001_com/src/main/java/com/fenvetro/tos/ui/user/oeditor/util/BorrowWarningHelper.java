package com.fenvetro.tos.ui.user.oeditor.util;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.data.borrow.BorrowInfo;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.orders.PositionEffectCalculator;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.borrow.BorrowInfoViewStrategy;
import com.fenvetro.tos.ui.user.borrow.BorrowLabel;
import com.fenvetro.tos.ui.user.centrals.borrow.BorrowCentral;
import com.fenvetro.tos.util.OrderGroupMarker;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Helper class for composing a hard-to-borrow warning (if any) for an order.
 * General algorithm for composing the warning message is the following:
 * <ol>
 *     <li>Loop through an order's legs and calculate intended borrowQty for all <b>unique</b> securities</li>
 *     <li>Filter intended borrowQty based on an existing position in those securities</li>
 *     <li>Choose a message template based on a resulting set of borrowed securities (see method comment below)</li>
 * </ol>
 */
public class BorrowWarningHelper {
	/**
	 * Passed to the borrow central lookup and to the borrow view strategy.
	 */
	private final ContextDescriptor cd;
	// Account based on which a Hard-to-borrow warning is generated
	private final Account account;
	// Orders based on which a Hard-to-borrow warning is generated
	private final List<OrderData> orders;
	// Order type marker used for template selection (see method comment below)
	private final OrderGroupMarker marker;

	/**
	 * The number of days per year used for the daily fee estimate.
	 */
	public static final int DAILY_ESTIMATED_RATE_DIVISOR = 360;

	/**
	 * The borrow rate that denotes absence of a borrow rate.
	 */
	private static final int NULL_BORROW_RATE_PLACEHOLDER = -999;

	/**
	 * The first %s takes the rate in percent, and %% prints a literal percent sign. The second %s
	 * takes the fee already formatted to two decimals.
	 */
	private static final String HTB_SECURITIES_WARNING = //
		LocalizerHook.getString_u("userbase.oeditor.util.HtbSecuritiesWarning",
		"The estimated annualized rate to sell short is %s%%. The estimated daily fee for your order is $%s. Please note that you will be charged <br>" +
		"one day's interest even if the order doesn't execute, as shares are reserved at the time of order entry. By selecting 'Send', you are <br>" +
		"agreeing to pay this fee. More details can be found at www.broker.example/shortsale");

	/**
	 * Takes the same two arguments, in the same order, as HTB_SECURITIES_WARNING.
	 */
	private static final String HTB_OPTIONS_WARNING = //
		LocalizerHook.getString_u("userbase.oeditor.util.HtbOptionsWarning",
		"The underlying security of this option is currently hard to borrow. If this order results in a short position due to assignment or exercise, <br>" +
		"a daily borrow fee will be charged. The current borrow rate is %s%%. If all shares of this option were assigned or exercised, the daily fee <br>" +
		"would be $%s based on yesterday's closing price. The borrow rate and fee are subject to change daily based upon market conditions.");

	private static final String HTB_MULTI_WARNING = //
		LocalizerHook.getString_u("userbase.oeditor.util.HtbMultiWarning",
		"More than one of the securities in this list are subject to a hard to borrow fee.");

	private static final String HTB_NULL_WARNING = //
		LocalizerHook.getString_u("userbase.oeditor.util.HtbNullWarning",
		"This security is currently hard-to-borrow. Short sale orders for HTB securities may not be accepted during non-market hours due to short sale locate requirements.");

	private static final String ADVANCED_ORDER_WARNING = //
		LocalizerHook.getString_u("userbase.oeditor.util.AdvancedOrderWarning",
		"Securities in this order are subject to a HTB fee.");

	/**
	 * Resolved once from the account. Every borrow info lookup and borrow label check uses this
	 * value.
	 */
	private final ClearingFirm firm;

	public BorrowWarningHelper(ContextDescriptor cd, Account account, List<OrderData> orders, OrderGroupMarker marker) {
		this.cd = cd;
		this.account = account;
		// This is a read-only view, not a copy, so later changes to the caller's list still show
		// here.
		this.orders = Collections.unmodifiableList(orders);
		this.marker = marker;
		this.firm = BorrowCentral.wrapDefault(account);
	}

	/**
	 * Calculates and creates a hard-to-borrow warning for this type of order.
	 *
	 * @return hard-to-borrow warning for this type of order
	 */
	public String getBorrowWarning() {
		// The steps must run in this order. Filtering expects per-instrument sums, and the
		// template choice expects only the entries that survived filtering.
		Map<Instrument, Double> instrumentToQty = new HashMap<>();
		countEligibleSymbols(instrumentToQty, orders, firm);
		filterEligibleSymbols(instrumentToQty);
		return getApplicableWarning(instrumentToQty, marker, firm);
	}

	/**
	 * Populates {@code instrumentToQty} with instruments and their intended borrow volume derived from {@code orders}
	 */
	void countEligibleSymbols(Map<Instrument, Double> instrumentToQty, List<OrderData> orders, ClearingFirm firm) {
		// Keys are leg instruments, so a stock and its options are separate entries even though
		// borrow info is looked up by underlying symbol. Two option series on one underlying
		// therefore lead to the multi warning.
		for (OrderData order : orders) {
			for (OrderLeg leg : order.getLegs()) {
				double curLegQty;
				// Process only equity and equity option symbols
				if (!leg.getInstrument().isEquity() && !leg.getInstrument().isEquityOption())
					continue;

				Instrument ins = leg.getInstrument();
				// Borrow info is requested by the underlying instrument symbol
				Supplier<BorrowInfo> borrowSupplier = getBorrowInfoSupplier(firm, ins.getUnderlyingSymbol());
				// A leg goes on only when its label is HARD and the rate is missing or negative.
				// Every supplier call repeats the lookup.
				BorrowLabel borrowLabel = getBorrowLabel(ins.getUnderlyingInstrument(), firm, borrowSupplier);
				// If instrument isn't hard-to-borrow or borrow rate for the instrument is known, no need to track borrow
				if (borrowLabel != BorrowLabel.HARD || borrowSupplier.get() != null &&
					borrowSupplier.get().getBorrowRate() != null && borrowSupplier.get().getBorrowRate() >= 0) {
					continue;
				}
				// Example: 2 put contracts bought with SPC 100 count as -200 shares. A call sold
				// counts as its quantity times SPC, with no negation.
				if (leg.getInstrument().isEquity()) {
					// The leg quantity is taken with its own sign. A sum stays in the map only if
					// it is negative.
					curLegQty = leg.getQuantity();
				} else {
					// Buy Calls or Sell Puts doesn't involve borrowing fee
					if (isBuyCall(leg) || isSellPut(leg))
						continue;
					// In other cases calculate extra borrowed quantity (in shares)
					curLegQty = leg.getQuantity() * leg.getInstrument().getSPC();
					// Negate (deposit) for Buy Puts
					if (isBuyPut(leg))
						curLegQty = -curLegQty;
				}
				// Add instrument's borrow volume to a counter
				instrumentToQty.merge(ins, curLegQty, Double::sum);
			}
		}
	}

	/**
	 * Filters {@code instrumentToQty} deleting those rows, where a borrow volume isn't negative (since they imply
	 * a deposit of money), or based on an existing position in the instrument.
	 */
	void filterEligibleSymbols(Map<Instrument, Double> instrumentToQty) {
		// An explicit iterator lets entries be removed or updated during the traversal.
		Iterator<Map.Entry<Instrument, Double>> iter = instrumentToQty.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Instrument, Double> curEntry = iter.next();
			// No need to borrow money since we would like to deposit it
			if (curEntry.getValue() >= 0) {
				iter.remove();
				continue;
			}
			// A zero or short position leaves the sum unchanged. Example: a sum of -300 with a 100
			// long gives -200, which is kept. With a 500 long it gives +200, which is removed.
			double positionQty = PositionEffectCalculator.getBalanceQuantity(account, curEntry.getKey());
			// If a position volume is not positive, proceed to the next symbol
			if (positionQty > 0) {
				// Obtain total intended borrow volume
				double totalBorrowedQty = curEntry.getValue() + positionQty;

				// No need to borrow money if we take it back from closed position
				if (totalBorrowedQty >= 0) {
					iter.remove();
					continue;
				}
				// Update borrowed quantity accounting for a position volume
				curEntry.setValue(totalBorrowedQty);
			}
		}
	}

	/**
	 * Composes an applicable hard-to-borrow warning describing the result set of instruments -> borrowQty.
	 * The {@code instrumentToQty} map and {@code marker} define a priority of an applicable warning as follows:
	 * <ol>
	 *     <li><b>summary</b> warning template specifies general text and is applicable only for Advanced
	 *     orders and their leg orders, and also for All At Once orders</li>
	 *     <li><b>multi</b> warning template specifies text and is applicable for any order that
	 *     results in non-zero {@code instrumentToQty} with more than one entry</li>
	 *     <li><b>info</b> warning template specifies tailored text with current borrow rate and daily
	 *     bulk estimated fee with respect to intended borrow and is applied for opening Sell/Short orders for single
	 *     instrument (or for plain Sell orders of instrument for which an account has a long position)</li>
	 *     <li><b>null</b> warning template specifies the text and is applicable for opening
	 *     Sell/Short orders for single instrument, when a borrow rate for instrument is missing</li>
	 *     <li>Null is returned for orders or order groups which doesn't require a borrow fee</li>
	 * </ol>
	 *
	 * @return hard-to-borrow warning template describing the result set of instruments -> borrowQty
	 */
	String getApplicableWarning(Map<Instrument, Double> instrumentToQty, OrderGroupMarker marker, ClearingFirm firm) {
		// Nothing left to borrow means no warning.
		if (instrumentToQty.isEmpty())
			return null;

		// Summary warning applied for All At Once or Advanced order group
		if (marker != OrderGroupMarker.ALONE && marker != OrderGroupMarker.INDEPENDENT)
			return ADVANCED_ORDER_WARNING;

		// Multiple hard-to-borrow instruments get the multi warning
		if (instrumentToQty.size() > 1)
			return HTB_MULTI_WARNING;

		// Exactly one entry remains at this point.
		Map.Entry<Instrument, Double> borrowedEntry = instrumentToQty.entrySet().iterator().next();
		// Borrow info is fetched again here, so it reflects the current rate, not the one seen
		// while counting.
		BorrowInfo info = getBorrowInfoSupplier(firm, borrowedEntry.getKey().getUnderlyingSymbol()).get();

		// Null warning is applied if order interacts with instrument, for which we cannot derive borrow rate
		if (info == null || info.getBorrowRate() == null)
			return HTB_NULL_WARNING;

		// Change sign and normalize borrow rate to interval [0, 1]
		double formattedRate = - info.getBorrowRate() / 100;
		// Change sign and obtain intended borrowQty
		double intendedBorrowQty = - borrowedEntry.getValue();
		// Calculate borrow fee based on borrow rate, intended borrow volume, number of days in year, and
		// underlying instrument yesterday's price
		double fee = formattedRate * intendedBorrowQty *
			borrowedEntry.getKey().getUnderlyingInstrument().getYesterdayPrice() / DAILY_ESTIMATED_RATE_DIVISOR;

		// The placeholder rate shows the null text, and the fee computed above is discarded.
		if (info.getBorrowRate() == NULL_BORROW_RATE_PLACEHOLDER)
			return HTB_NULL_WARNING;

		// Stored rates are negative percents. Example: a rate of -12 gives 0.12. With 200 shares
		// at yesterday's price 50, the fee is 0.12*200*50/360 = 3.333, printed as 3.33.
		return borrowedEntry.getKey().isEquity() ?
			String.format(HTB_SECURITIES_WARNING, formattedRate * 100, String.format("%.2f", fee)) :
			String.format(HTB_OPTIONS_WARNING, formattedRate * 100, String.format("%.2f", fee));
	}

	/**
	 * Returns supplier that creates a borrow info for a security.
	 *
	 * @return supplier that creates a borrow info for a security
	 */
	Supplier<BorrowInfo> getBorrowInfoSupplier(ClearingFirm firm, String symbol) {
		// Without a borrow central in the context, every lookup yields null.
		BorrowCentral borrowCentral = BorrowCentral.KEY.getValue(cd);
		if (borrowCentral == null)
			return () -> null;
		// Nothing is cached, so each get() queries the borrow central again.
		return () -> borrowCentral.getBorrowInfo(firm, symbol);
	}

	/**
	 * Returns a borrow label appropriate for the instrument.
	 *
	 * @return a borrow label appropriate for the instrument
	 */
	BorrowLabel getBorrowLabel(Instrument ins, ClearingFirm firm, Supplier<BorrowInfo> supplier) {
		return BorrowInfoViewStrategy.getViewStrategy(cd, firm).getBorrowLabel(ins, supplier);
	}

	/**
	 * Returns {@code true} if order leg consists of a Call Buy position for some underlying instrument.
	 *
	 * @return {@code true} if order leg consists of a Call Buy position for some underlying instrument
	 */
	static boolean isBuyCall(OrderLeg leg) {
		// Sell calls match none of these checks and are counted as borrowing.
		return leg.getOrderSide() == OrderSide.BUY &&
			SymbolUtil.getOptionCode(leg.getInstrument().getSymbol()) == 'C';
	}

	/**
	 * Returns {@code true} if order leg consists of a Put Buy position for some underlying instrument.
	 *
	 * @return {@code true} if order leg consists of a Put Buy position for some underlying instrument
	 */
	static boolean isBuyPut(OrderLeg leg) {
		// A match here negates the leg, so a bought put counts toward borrowing.
		return leg.getOrderSide() == OrderSide.BUY &&
			SymbolUtil.getOptionCode(leg.getInstrument().getSymbol()) == 'P';
	}

	/**
	 * Returns {@code true} if order leg consists of a Put Sell position for some underlying instrument.
	 *
	 * @return {@code true} if order leg consists of a Put Sell position for some underlying instrument
	 */
	static boolean isSellPut(OrderLeg leg) {
		return leg.getOrderSide() == OrderSide.SELL &&
			SymbolUtil.getOptionCode(leg.getInstrument().getSymbol()) == 'P';
	}
}
