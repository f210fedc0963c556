/*
 * Mutable selection criteria for order external states: order id, routing, a set of request
 * statuses, an inconsistent flag and a record limit. Every setter returns the filter itself, so
 * criteria can be chained in one expression.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.Routing;

import java.io.Serializable;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public class OrderExternalStateFilter implements Serializable {
	private static final long serialVersionUID = -1463919300772869488L;

	private long orderId;
	private Routing routing;
	private Set<OrderExternalState.RequestStatus> reqStatuses;
	private boolean inconsistent;
	private int recordLimit;

	public long getOrderId() {
		return orderId;
	}

	public OrderExternalStateFilter setOrderId(long orderId) {
		this.orderId = orderId;
		return this;
	}

	public Routing getRouting() {
		return routing;
	}

	public OrderExternalStateFilter setRouting(Routing routing) {
		this.routing = routing;
		return this;
	}

	public Set<OrderExternalState.RequestStatus> getReqStatuses() {
		return reqStatuses;
	}

	public OrderExternalStateFilter setReqStatuses(Set<OrderExternalState.RequestStatus> reqStatuses) {
		this.reqStatuses = reqStatuses;
		return this;
	}

	/**
	 * Creates an empty EnumSet on the first call; a set that was passed in through
	 * setReqStatuses(Set) is stored as given, so this adds straight into the caller's set.
	 */
	public OrderExternalStateFilter addReqStatus(OrderExternalState.RequestStatus reqStatus) {
		if (reqStatuses == null) {
			reqStatuses = EnumSet.noneOf(OrderExternalState.RequestStatus.class);
		}
		reqStatuses.add(reqStatus);
		return this;
	}

	public OrderExternalStateFilter setReqStatuses(OrderExternalState.RequestStatus... reqStatuses) {
		// The varargs values are copied into a new EnumSet; EnumSet.copyOf throws
		// IllegalArgumentException when called with no values, because it cannot tell the enum
		// type.
		this.reqStatuses = EnumSet.copyOf(Arrays.asList(reqStatuses));
		return this;
	}

	public boolean isInconsistent() {
		return inconsistent;
	}

	public OrderExternalStateFilter setInconsistent(boolean inconsistent) {
		this.inconsistent = inconsistent;
		return this;
	}

	public int getRecordLimit() {
		return recordLimit;
	}

	public OrderExternalStateFilter setRecordLimit(int recordLimit) {
		this.recordLimit = recordLimit;
		return this;
	}

	@Override
	public String toString() {
		// The record limit is left out of this text.
		return "Filter{" +
			"orderId=" + orderId +
			", routing=" + routing +
			", reqStatuses=" + reqStatuses +
			", inconsistent=" + inconsistent +
			'}';
	}
}
