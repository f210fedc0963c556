/*
 * Builds the order-id-to-row map by scanning every row of the table model instead of the given
 * list. It rebuilds the map whenever the table's sorting changes, so the rows that get looks up
 * stay correct after a re-sort.
 */
package com.fenvetro.tos.ui.user.oeditor.util;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public class SortIndependentTriggerOrderProvider extends DefaultTriggerOrderProvider {

	public SortIndependentTriggerOrderProvider(@NotNull NodeTable<OrderDataNode> table) {
		super(table);
		table.getSortingModel().addSortingModelListener(model -> initImpl());
	}

	@Override
	public void init(@NotNull List<OrderDataNode> orders) {
		// The passed list is ignored; the table model is the source of rows.
		initImpl();
	}

	private void initImpl() {
		orderIdToRow.clear();
		int n = table.getModel().getRowCount();
		for (int row = 0; row < n; row++) {
			// Only the first row of each order is kept
			orderIdToRow.putIfAbsent(table.getModel().getEntity(row).getOrderId(), row);
		}
	}
}
