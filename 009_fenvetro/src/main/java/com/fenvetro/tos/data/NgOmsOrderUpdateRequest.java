/*
 * Carries an update for one order: a fixed order id plus optional new status, comments and routing
 * group, set through chainable setters. A copy constructor reuses those three values under another
 * order id.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.OrderStatus;

import java.io.Serializable;

public class NgOmsOrderUpdateRequest implements Serializable {
	private static final long serialVersionUID = -8186806274116559717L;

	private final long orderId;
	private OrderStatus status;
	private String comments;
	private String routingGroup;

	public NgOmsOrderUpdateRequest() {
		// The id is final, so the no-argument form must still assign it; it uses 0.
		orderId = 0;
	}

	public NgOmsOrderUpdateRequest(long orderId) {
		this.orderId = orderId;
	}

	/**
	 * Copies only status, comments and routing group from baseRequest; a null baseRequest throws
	 * NullPointerException.
	 */
	public NgOmsOrderUpdateRequest(long orderId, NgOmsOrderUpdateRequest baseRequest) {
		this.orderId = orderId;
		this.status = baseRequest.status;
		this.comments = baseRequest.comments;
		this.routingGroup = baseRequest.routingGroup;
	}

	public long getOrderId() {
		return orderId;
	}

	public OrderStatus getStatus() {
		return status;
	}

	/**
	 * Returns this so calls chain, e.g. new
	 * NgOmsOrderUpdateRequest(7).setStatus(s).setComments(c).
	 */
	public NgOmsOrderUpdateRequest setStatus(OrderStatus status) {
		this.status = status;
		return this;
	}

	public String getComments() {
		return comments;
	}

	public NgOmsOrderUpdateRequest setComments(String comments) {
		this.comments = comments;
		return this;
	}

	public String getRoutingGroup() {
		return routingGroup;
	}

	public NgOmsOrderUpdateRequest setRoutingGroup(String routingGroup) {
		this.routingGroup = routingGroup;
		return this;
	}

	@Override
	public String toString() {
		return "NgOmsOrderUpdateRequest{" +
			"orderId=" + orderId +
			", status=" + status +
			", comments='" + comments + '\'' +
			", routingGroup=" + routingGroup +
			'}';
	}
}
