/*
 * Holds what the profile calculation produces: the combined profile, per-order profiles and fees,
 * total fees, and the commission, cost and fee sums in the input currency. The calculator in this
 * package sets the package-private fields, and readers use the getters.
 */
package com.fenvetro.tos.util.orderconfirmation.calculator;

import com.fenvetro.margining.OrderProfile;
import com.fenvetro.tos.data.MultiAccountFees;
import com.fenvetro.tos.data.OrderData;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class OrderConfirmationProfileCalculatorOutput {

	OrderProfile profile;
	/**
	 * Filled only when there is more than one total order; otherwise empty.
	 */
	Map<OrderData, OrderProfile> orderProfiles = new HashMap<>();
	Map<OrderData, MultiAccountFees> orderFees = new HashMap<>();
	MultiAccountFees totalFees;
	double commission;
	double cost;
	double fee;

	public OrderProfile getProfile() {
		return profile;
	}

	public Map<OrderData, OrderProfile> getAllOrderProfiles() {
		return Collections.unmodifiableMap(orderProfiles);
	}

	@Nullable
	public OrderProfile getOrderProfile(OrderData order) {
		return orderProfiles.get(order);
	}

	/**
	 * Wraps the fee map the calculator assigned, which is the same map its calculation data holds.
	 */
	@Nullable
	public Map<OrderData, MultiAccountFees> getAllOrderFees() {
		return Collections.unmodifiableMap(orderFees);
	}

	@Nullable
	public MultiAccountFees getOrderFees(OrderData order) {
		return orderFees.get(order);
	}

	public MultiAccountFees getTotalFees() {
		return totalFees;
	}

	public double getCommission() {
		return commission;
	}

	public double getCost() {
		return cost;
	}

	public double getFee() {
		return fee;
	}
}
