/*
 * Computes commissions, fees and order profiles for an order confirmation, per account and for the
 * combined total orders. prepare keeps accounts with at least one order of non-zero quantity and
 * gets each such order's commission and fee from the commission calculator. It records each value
 * under the order and adds it under the total order at the same position in the input's total
 * list. calculate builds profiles from those maps: one per account, one for all total orders, and
 * one per total order when there are several. It then adds up commission, cost and fee converted
 * into the input currency.
 */
package com.fenvetro.tos.util.orderconfirmation.calculator;

import com.fenvetro.margining.OrderProfile;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.FuturesFeeData;
import com.fenvetro.tos.data.MultiAccountFees;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.BillingPlan;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.util.OrderGroupMarker;
import com.fenvetro.tos.util.orderconfirmation.commission.OrderConfirmationCommissionCalculator;
import com.fenvetro.tos.util.orderconfirmation.context.OrderConfirmationInput;
import com.fenvetro.tos.util.orderconfirmation.factory.OrderConfirmationProfileFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class OrderConfirmationProfileCalculator {

	public static class CalculationData {

		private final OrderConfirmationInput input;
		private final Map<OrderData, Double> orderToCommissionMap = new HashMap<>();
		private final Map<OrderData, MultiAccountFees> orderToFeesMap = new HashMap<>();
		/**
		 * Set by prepare; holds only accounts that have a non-zero order, each mapped to its
		 * non-zero orders.
		 */
		Map<Account, List<OrderData>> accountToOrders;

		public CalculationData(OrderConfirmationInput input) {
			this.input = input;
		}
	}

	@NotNull
	private final OrderConfirmationCommissionCalculator commissionCalculator;
	@NotNull
	private final CurrencyConverter converter;

	@NotNull
	private final List<FuturesFeeData> futuresFeeDatas;
	@NotNull
	private final OrderConfirmationProfileFactory profileFactory;

	public OrderConfirmationProfileCalculator(
		@NotNull OrderConfirmationCommissionCalculator commissionCalculator,
		@NotNull CurrencyConverter converter,
		@NotNull List<FuturesFeeData> futuresFeeDatas,
		@NotNull OrderConfirmationProfileFactory profileFactory) {
		this.commissionCalculator = commissionCalculator;
		this.converter = converter;
		this.profileFactory = profileFactory;
		this.futuresFeeDatas = Collections.unmodifiableList(futuresFeeDatas);
	}

	public CalculationData prepare(OrderConfirmationInput input, BillingPlan plan) {
		CalculationData data = new CalculationData(input);
		// Null orders and orders of quantity zero are skipped everywhere below.
		Predicate<OrderData> nonZeroOrder = (candidate) ->
			candidate != null && candidate.getQuantity() != 0.0;

		data.accountToOrders = input.getAccountToOrders().entrySet().stream()
			.filter(accountEntry ->
				!accountEntry.getValue().isEmpty() && accountEntry.getValue().stream().anyMatch(nonZeroOrder))
			.collect(Collectors.toMap(Map.Entry::getKey, e ->
				e.getValue().stream().filter(nonZeroOrder).collect(Collectors.toList())));

		for (Map.Entry<Account, List<OrderData>> entry : data.accountToOrders.entrySet()) {
			Account account = entry.getKey();
			List<OrderData> orders = entry.getValue();

			// Cannot be reached after the filter above, since every account kept has a non-zero
			// order.
			if (orders.isEmpty()) {
				continue;
			}

			List<OrderData> totalOrders = input.getTotalOrders();
			// The index counts every order in the account's input list, skipped ones included, so
			// it stays aligned with positions in the total list. The total list must therefore be
			// at least as long as each account's list.
			int i = 0;
			for (OrderData order : input.getAccountToOrders().get(account)) {
				int index = i++;
				if (!nonZeroOrder.test(order)) {
					continue;
				}
				OrderData totalOrder = totalOrders.get(index);
				double commission = commissionCalculator.getCommission(account, order, plan);

				data.orderToCommissionMap.put(order, commission);
				// Orders at the same position in different accounts add their commissions under
				// one total order: 1.5 from one account and 2.0 from another give 3.5.
				data.orderToCommissionMap.merge(totalOrder, commission, Double::sum);

				MultiAccountFees feeForOrder = commissionCalculator.getFee(account, order, futuresFeeDatas);
				data.orderToFeesMap.put(order, feeForOrder);
				// The total order's fee is combined the same way, through sumFees.
				data.orderToFeesMap.merge(totalOrder, feeForOrder, MultiAccountFees::sumFees);
			}
		}
		return data;
	}

	public OrderConfirmationProfileCalculatorOutput calculate(CalculationData data) {
		OrderConfirmationProfileCalculatorOutput out = new OrderConfirmationProfileCalculatorOutput();
		// The output holds the same fee map object as the calculation data; it is not a copy.
		out.orderFees = data.orderToFeesMap;
		OrderConfirmationInput input = data.input;

		List<OrderData> totalOrders = input.getTotalOrders();

		Map<Account, OrderProfile> accountOrderProfileMap = new HashMap<>();
		OrderGroupMarker orderGroupMarker = OrderGroupMarker.find(totalOrders);
		for (Map.Entry<Account, List<OrderData>> entry : data.accountToOrders.entrySet()) {
			Account account = entry.getKey();
			List<OrderData> orders = entry.getValue();
			accountOrderProfileMap.put(account,
				profileFactory.createOrderProfile(
					orders, data.orderToCommissionMap, data.orderToFeesMap,
					account.getCurrency(), orderGroupMarker
				)
			);
		}

		out.profile = profileFactory.createOrderProfile(totalOrders, data.orderToCommissionMap, data.orderToFeesMap, input.getCurrency(),
			orderGroupMarker
		);

		out.orderProfiles = new HashMap<>();
		// A single total order gets no per-order profile, so orderProfiles stays empty and lookups
		// return null.
		if (totalOrders.size() > 1) {
			for (OrderData order : totalOrders) {
				List<OrderData> olist = Collections.singletonList(order);
				OrderProfile profile = profileFactory.createOrderProfile(olist, data.orderToCommissionMap, data.orderToFeesMap, input.getCurrency(),
					orderGroupMarker);
				out.orderProfiles.put(order, profile);
			}
		}

		// Sum up total fees, commissions
		out.totalFees = new MultiAccountFees();
		for (Map.Entry<Account, OrderProfile> entry : accountOrderProfileMap.entrySet()) {
			Account acc = entry.getKey();
			OrderProfile profile = entry.getValue();
			out.commission += converter.convert(acc.getCurrency(), input.getCurrency(), profile.getCommission());
			out.cost += converter.convert(acc.getCurrency(), input.getCurrency(), profile.getCost());
			out.fee += converter.convert(acc.getCurrency(), input.getCurrency(), profile.getFee());
			// Fees are fetched again for each result item of the account's profile and folded into
			// the running total, so totalFees accumulates over all accounts. Each result item must
			// be an OrderData for the cast to succeed.
			out.totalFees = profile.getResultSet().stream()
				.map(resultItem -> commissionCalculator.getFee(acc, (OrderData) resultItem, futuresFeeDatas))
				.reduce(out.totalFees, MultiAccountFees::sumFees);
		}

		return out;
	}

}
