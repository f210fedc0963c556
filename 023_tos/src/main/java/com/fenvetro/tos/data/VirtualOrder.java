/*
 * Wraps an order's data through the OrderData copy constructor.
 */
package com.fenvetro.tos.data;

public class VirtualOrder extends OrderData {

	public VirtualOrder(OrderData order) {
		super(order);
	}
}
