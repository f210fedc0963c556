/*
 * Turns an order-confirmation input into summed buying-power figures, margin results and warnings
 * across all accounts in the order. Callers run prepare first. It copies each account's order list
 * into a CalculationData and drops triggered-by orders for TDAML accounts. That data then goes to
 * calculate, which asks the validation factory for one validation result per account, converts
 * each account's figures into the input's currencies and adds them into a fresh output. Afterwards
 * calculate may set the BP effect to zero for an exact replace, or subtract the green commission.
 */
package com.fenvetro.tos.util.orderconfirmation.calculator;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderState;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.FuturesMargining;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.math.validation.OrderValidationResult;
import com.fenvetro.tos.math.validation.OrderWarning;
import com.fenvetro.tos.math.validation.OrderWarningSource;
import com.fenvetro.tos.math.validation.WarningCode;
import com.fenvetro.tos.math.validation.impl.data.MarginResultAvailable;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.util.orderconfirmation.OrderConfirmationUtil;
import com.fenvetro.tos.util.orderconfirmation.commission.OrderConfirmationCommissionCalculator;
import com.fenvetro.tos.util.orderconfirmation.context.OrderConfirmationInput;
import com.fenvetro.tos.util.orderconfirmation.factory.OrderConfirmationValidationFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class OrderConfirmationMarginCalculator {

	/**
	 * Holds the input and the per-account order lists built by prepare; calculate walks these
	 * lists, not the input's own map, to choose accounts and orders.
	 */
	public static class CalculationData {

		private final OrderConfirmationInput input;
		private final Map<Account, List<OrderData>> accountToOrders = new HashMap<>();

		public CalculationData(OrderConfirmationInput input) {
			this.input = input;
		}
	}

	@NotNull
	private final OrderConfirmationCommissionCalculator commissionCalculator;
	@NotNull
	private final CurrencyConverter converter;
	/**
	 * When false, updateBuyingPowerForGreenCommissions returns without changing any figure.
	 */
	private final boolean tdaCommissionAvailable;
	@NotNull
	private final OrderConfirmationValidationFactory validationFactory;

	public OrderConfirmationMarginCalculator(
		@NotNull OrderConfirmationCommissionCalculator commissionCalculator,
		@NotNull CurrencyConverter converter,
		boolean tdaCommissionAvailable,
		@NotNull OrderConfirmationValidationFactory validationFactory) {
		this.commissionCalculator = commissionCalculator;
		this.converter = converter;
		this.tdaCommissionAvailable = tdaCommissionAvailable;
		this.validationFactory = validationFactory;
	}

	public CalculationData prepare(OrderConfirmationInput input) {
		CalculationData data = new CalculationData(input);

		for (Map.Entry<Account, List<OrderData>> entry : input.getAccountToOrders().entrySet()) {
			Account account = entry.getKey();
			List<OrderData> orders = entry.getValue();

			// Only TDAML accounts lose their triggered-by orders; other accounts keep the input's
			// list object as it is.
			if (account.getMarginingMethod() == MarginingMethod.TDAML) {
				orders = OrderConfirmationUtil.filterOutTriggeredByOrders(orders);
			}

			data.accountToOrders.put(account, orders);
		}
		return data;
	}

	public OrderConfirmationMarginCalculatorOutput calculate(CalculationData data) {
		OrderConfirmationMarginCalculatorOutput out = new OrderConfirmationMarginCalculatorOutput();
		// hasDtLimits starts true and is ANDed per account, so it stays true only if every account
		// shows DTBP, and also when there are no accounts. The other flags start false and are
		// ORed.
		out.hasDtLimits = true;
		out.hasForexOrders = false;
		out.hasFuturesOrders = false;
		out.hasIntradayMarginAllowed = false;

		OrderConfirmationInput input = data.input;

		for (Map.Entry<Account, List<OrderData>> entry : data.accountToOrders.entrySet()) {
			Account account = entry.getKey();
			Collection<OrderData> orders = entry.getValue();

			// May be null when the input has no original orders for this account; it goes to the
			// factory unchecked.
			List<OrderData> originalNgOmsOrders = data.input.getAccountToOriginalNgOmsOrders().get(account);

			OrderValidationResult validationResult = validationFactory.createValidationResult(
				account, orders, originalNgOmsOrders);

			out.warningSources.add(validationResult);

			Currency accountCurrency = account.getCurrency();
			out.accountToValidation.put(account.getAccountId(), validationResult);

			// Each BP figure comes in the account's currency and is converted into the input
			// currency before it is added, so accounts in different currencies sum in one unit.
			out.bpEffect += converter.convert(accountCurrency, input.getCurrency(),
				validationResult.getValidationData().getOptionBP().getEffect().getBPEffect());

			out.resultingStockBp += converter.convert(accountCurrency, input.getCurrency(),
				validationResult.getValidationData().getStockBP().getResulting().getBPEffect());

			out.resultingOptionBp += converter.convert(accountCurrency, input.getCurrency(),
				validationResult.getValidationData().getOptionBP().getResulting().getBPEffect());

			out.resultingDtbp += converter.convert(accountCurrency, input.getCurrency(),
				validationResult.getValidationData().getDayTradingBP().getResulting().getBPEffect());

			out.overnightFuturesBpEffect += converter.convert(accountCurrency, input.getCurrency(),
				validationResult.getValidationData().getRegularFuturesBPEffect());

			out.futuresBpEffect += converter.convert(accountCurrency, input.getCurrency(),
				validationResult.getValidationData().getFuturesBPEffect());

			// Plain assignment: with several accounts this flag keeps the last account's value in
			// map iteration order, and so do the three margin results below.
			out.isPnrRisky = validationResult.getValidationData().isSingleOrderPnrRisky();

			// Margin results are copied only when the validation data implements
			// MarginResultAvailable; otherwise they keep an earlier account's value or stay null.
			if (validationResult.getValidationData() instanceof MarginResultAvailable) {
				out.marginResult = ((MarginResultAvailable) validationResult.getValidationData()).getMarginResult();
				out.forexMarginResult = ((MarginResultAvailable) validationResult.getValidationData()).getForexMarginResult();
				out.futuresMarginResult = ((MarginResultAvailable) validationResult.getValidationData()).getFuturesMarginResult();
			}

			AccountSummary accountSummary = account.getSummary();

			out.hasDtLimits &= accountSummary.shallShowDtbp();
			// ORed, so it becomes true once any account has an OVERNIGHT_FUNDS_USED warning.
			out.overnightFundsUsed |= isOvernightFundsUsed(validationResult);

			for (OrderWarning warning : validationResult.getWarnings()) {
				saveWarning(out, warning);
			}

			// Forex figures convert from the account summary's forex currency into the input's FX
			// currency, not between the currencies used above.
			Currency forexCurrency = accountSummary.getForexCurrency();

			out.forexBpEffect += converter.convert(forexCurrency, input.getFxCurrency(),
				validationResult.getValidationData().getForexBP().getEffect().getBPEffect());

			out.resultingForexBp += converter.convert(forexCurrency, input.getFxCurrency(),
				validationResult.getValidationData().getForexBP().getResulting().getBPEffect());

			// An account counts as having forex or futures orders when its effect is a number
			// rather than NaN.
			out.hasForexOrders |= !validationResult.getValidationData().getForexBP().getEffect().isNaN();
			out.hasFuturesOrders |= !Double.isNaN(validationResult.getValidationData().getFuturesBPEffect());
			out.hasIntradayMarginAllowed |= account.getFuturesMargining() == FuturesMargining.INTRADAY;
		}

		if (OrderConfirmationUtil.isShowBpEffect(input.getAccountToOrders())) {
			// Takes the first account's list from the input's own map, not from the prepared
			// lists, so the TDAML filtering does not apply here.
			List<OrderData> accountOrders = input.getAccountToOrders().values().iterator().next();
			if (!isExactReplace(accountOrders, input)) {
				updateBuyingPowerForGreenCommissions(out, accountOrders);
			} else {
				// An exact replace gets a zero BP effect, and no green commission is subtracted
				// from the resulting figures.
				out.bpEffect = 0;
			}
		}

		return out;
	}

	/**
	 * True only for a single replacing order that is similar to the first working order returned
	 * for its ref order id by the first account's order book. More than one order, a non-replace
	 * order or an empty lookup each give false.
	 */
	private boolean isExactReplace(List<OrderData> accountOrders, OrderConfirmationInput input) {
		if (accountOrders.size() != 1) {
			return false;
		}

		if (!accountOrders.get(0).isReplace()) {
			return false;
		}

		OrderData newReplacingOrder = accountOrders.get(0);
		List<OrderData> replacedOrders =
			input.getAccountToOrders().keySet().stream().findFirst().get().getOrderBook()
				.getWorkingReplacingOrders(newReplacingOrder.getRefOrderId());

		if (replacedOrders.size() == 0) {
			return false;
		}

		if (newReplacingOrder.isSimilarOrder(replacedOrders.get(0))) {
			return true;
		}

		return false;
	}

	private static void saveWarning(OrderConfirmationMarginCalculatorOutput out, OrderWarning warning) {
		OrderData order = warning.getOrder();
		// Warnings without an order are grouped under key 0. Warnings for one order share a set,
		// where equal warnings are kept once.
		long orderId = order != null ? order.getOrderId() : 0L;
		Set<OrderWarning> set =
			out.warnings.computeIfAbsent(orderId, k -> new HashSet<>());
		set.add(warning);
	}

	/**
	 * Scans the source's warnings for OVERNIGHT_FUNDS_USED; an empty warning list gives false.
	 */
	private static boolean isOvernightFundsUsed(OrderWarningSource warningSource) {
		return warningSource.getWarnings()
			.stream()
			.anyMatch(warning -> warning.getWarningCode() == WarningCode.OVERNIGHT_FUNDS_USED);
	}

	/**
	 * Subtracts the "green" buying power commission from the buying power values.
	 */
	private void updateBuyingPowerForGreenCommissions(OrderConfirmationMarginCalculatorOutput out,
		List<OrderData> accountOrders) {
		if (!tdaCommissionAvailable) {
			return;
		}

		// Example: a commission of 5 lowers bpEffect by 5, resulting stock BP by 10, option BP by
		// 5 and DTBP by 20. The two forex figures drop by 5 each only when forex orders were
		// found.
		double commissionForBuyingPower = commissionCalculator.calculateGreenBuyingPowerCommission(accountOrders);

		out.bpEffect -= commissionForBuyingPower;
		out.resultingStockBp -= 2 * commissionForBuyingPower;
		out.resultingOptionBp -= commissionForBuyingPower;
		out.resultingDtbp -= 4 * commissionForBuyingPower;

		if (out.hasForexOrders) {
			out.forexBpEffect -= commissionForBuyingPower;
			out.resultingForexBp -= commissionForBuyingPower;
		}
	}

}
