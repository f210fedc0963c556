/*
 * OrderEditor that returns the group given at construction, whatever stopEditingFirst is. Adding
 * or removing orders and registering listeners are no-ops, so registered listeners are never
 * notified. Its group marker comes from that same group.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.util.Collection;
import java.util.function.Supplier;

/**
 * Placeholder {@link OrderEditor} backed by a given order group; editing operations do nothing.
 */
public class OrderEditorStub implements OrderEditor {

	private final OrderGroupEntity orderGroup;
	/**
	 * The controller is not stored: each getOrderEditorController call asks this supplier again,
	 * so it may return a different instance each time.
	 */
	private final Supplier<OrderEditorController> orderEditorControllerSupplier;

	public OrderEditorStub(OrderGroupEntity orderGroup, Supplier<OrderEditorController> orderEditorControllerSupplier) {
		this.orderGroup = orderGroup;
		this.orderEditorControllerSupplier = orderEditorControllerSupplier;
	}

	@Override
	public OrderGroupEntity getOrderGroup(boolean stopEditingFirst) {
		return orderGroup;
	}

	@Override
	public OrderGroupMarker getGroupMarker() {
		return orderGroup.getMarker();
	}

	@Override
	public void addOrders(OrderGroupEntity orders) {
		// stub
	}

	@Override
	public void removeOrders(Collection<OrderDataNode> orders) {
		// stub
	}

	@Override
	public void addChangeListener(OrderEditorListener listener) {
		// stub
	}

	@Override
	public OrderEditorController getOrderEditorController() {
		return orderEditorControllerSupplier.get();
	}
}
