/*
 * Resolves an order's trigger order to the table node that holds it, using a map from order id to
 * the first table row of that order. init must run before get; it walks the given orders in
 * sequence and adds each order's row length to find the next one's start, so the list must follow
 * the table's row order.
 */
package com.fenvetro.tos.ui.user.oeditor.util;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.TriggerOrderProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@NonNls
public class DefaultTriggerOrderProvider implements TriggerOrderProvider {
	protected final Map<Long, Integer> orderIdToRow = new HashMap<>();
	protected final NodeTable<OrderDataNode> table;

	public DefaultTriggerOrderProvider(@NotNull NodeTable<OrderDataNode> table) {
		this.table = table;
	}

	@Nullable
	public OrderDataNode get(@NotNull OrderData order) {
		// A trigger order id of zero means the order has no trigger, so there is nothing to look
		// up.
		if (order.getTriggerOrderId() == 0L)
			return null;
		Integer row = orderIdToRow.get(order.getTriggerOrderId());
		if (row == null)
			return null;
		else if (row < 0 || row >= table.getRowCount()) {
			String message = String.format("Invalid table row offset detected at the attempt to retrieve a trigger order from the order editor table. " +
				"Offset is %d but table contains only %d rows. Current order id: %d, trigger order id: %d",
				row, table.getRowCount(), order.getOrderId(), order.getTriggerOrderId());
			assert false : message;
			return null;
		} else {
			OrderDataNode result = table.getModel().getEntity(row);
			// A row that resolves to the order itself is not treated as its trigger, so null is
			// returned.
			return result == order ? null : result;
		}
	}

	@Override
	public void init(@NotNull List<OrderDataNode> orders) {
		int row = 0;
		orderIdToRow.clear();
		for (OrderDataNode order : orders) {
			orderIdToRow.put(order.getOrderId(), row);
			row += table.getEntityLength(row);
		}
	}
}
