/*
 * Carries what one margin calculation produces: summed buying-power values, margin results, flags,
 * warnings per order and validation results per account. The fields are package-private so the
 * calculator in this package fills them directly. Readers use the getters, and the collection
 * getters return unmodifiable views that still reflect the live collections.
 */
package com.fenvetro.tos.util.orderconfirmation.calculator;

import com.ameritrade.jasom.margins.service.domain.MarginResult;
import com.fenvetro.tos.math.validation.OrderValidationResult;
import com.fenvetro.tos.math.validation.OrderWarning;
import com.fenvetro.tos.math.validation.OrderWarningSource;
import com.fenvetro.util.LongHashMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class OrderConfirmationMarginCalculatorOutput {

	/**
	 * Set when any account's validation raised an overnight-funds-used warning.
	 */
	boolean overnightFundsUsed;
	/**
	 * Keyed by order id; warnings that carry no order sit under key 0.
	 */
	@NotNull
	final Map<Long, Set<OrderWarning>> warnings = new HashMap<>();
	/**
	 * One validation result is added per account; being a HashSet, results that are equal to each
	 * other are kept once.
	 */
	final Set<OrderWarningSource> warningSources = new HashSet<>();

	/**
	 * Defaults to false here; the calculator sets it true before ANDing each account's value into
	 * it.
	 */
	boolean hasDtLimits;
	boolean hasForexOrders;
	boolean hasFuturesOrders;
	boolean hasIntradayMarginAllowed;
	double bpEffect;
	double resultingStockBp;
	double resultingOptionBp;
	double resultingDtbp;
	double forexBpEffect;
	double resultingForexBp;
	double overnightFuturesBpEffect;
	double futuresBpEffect;
	boolean isPnrRisky;


	/**
	 * Null unless some account's validation data implemented MarginResultAvailable.
	 */
	MarginResult marginResult;
	MarginResult forexMarginResult;
	MarginResult futuresMarginResult;

	/**
	 * Keyed by account id, with that account's validation result as value.
	 */
	final LongHashMap<OrderValidationResult> accountToValidation = new LongHashMap<>();

	public boolean isOvernightFundsUsed() {
		return overnightFundsUsed;
	}

	public Map<Long, Set<OrderWarning>> getWarnings() {
		return Collections.unmodifiableMap(warnings);
	}

	public Set<OrderWarningSource> getWarningSources() {
		return Collections.unmodifiableSet(warningSources);
	}

	public boolean hasDtLimits() {
		return hasDtLimits;
	}

	public boolean hasForexOrders() {
		return hasForexOrders;
	}

	public boolean hasFuturesOrders() {
		return hasFuturesOrders;
	}

	public boolean hasIntradayMarginAllowed() {
		return hasIntradayMarginAllowed;
	}

	public double getBpEffect() {
		return bpEffect;
	}

	public double getResultingStockBp() {
		return resultingStockBp;
	}

	public double getResultingOptionBp() {
		return resultingOptionBp;
	}

	public double getResultingDtbp() {
		return resultingDtbp;
	}

	public double getForexBpEffect() {
		return forexBpEffect;
	}

	public double getResultingForexBp() {
		return resultingForexBp;
	}

	public double getOvernightFuturesBpEffect() {
		return overnightFuturesBpEffect;
	}

	public double getFuturesBpEffect() {
		return futuresBpEffect;
	}

	public MarginResult getMarginResult() {
		return marginResult;
	}

	public MarginResult getForexMarginResult() {
		return forexMarginResult;
	}

	public MarginResult getFuturesMarginResult() {
		return futuresMarginResult;
	}

	public boolean isPnrRisky() {
		return isPnrRisky;
	}

	public Map<Long, OrderValidationResult> getValidationResults() {
		return Collections.unmodifiableMap(accountToValidation);
	}

	public OrderValidationResult getValidationResult(long accountId) {
		return accountToValidation.get(accountId);
	}
}
