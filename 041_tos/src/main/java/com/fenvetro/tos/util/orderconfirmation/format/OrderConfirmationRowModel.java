/*
 * Keeps the confirmation rows as an ordered list that the formatter fills and that readers then
 * fetch by index up to getSize. The shorter addRow overloads fill defaults: no fees, no split
 * cost, fees enabled, plan selection not editable. They then delegate to the full overload, which
 * returns the new row's index. reset empties the list so the model can be reused.
 */
package com.fenvetro.tos.util.orderconfirmation.format;

import com.fenvetro.tos.data.MultiAccountFees;

import java.util.ArrayList;
import java.util.List;

public class OrderConfirmationRowModel {
	private final List<OrderConfirmationRowParameter> values = new ArrayList<OrderConfirmationRowParameter>();

	public void reset() {
		values.clear();
	}

	public void addRow(String name, String value, int direction) {
		addRow(name, value, direction, null, null, true);
	}

	public void addRow(String name, String value, int direction, MultiAccountFees fees, String[] costSepFees, boolean showFeesEnabled) {
		this.addRow(name, value, direction, fees, costSepFees, showFeesEnabled, false);
	}

	public int addRow(String name, String value, int direction, MultiAccountFees fees, String[] costSepFees, boolean showFeesEnabled, boolean planSelectionEditable) {
		values.add(new OrderConfirmationRowParameter(name, value, direction, fees, costSepFees, showFeesEnabled, planSelectionEditable));
		return values.size() - 1;
	}

	public int getSize() {
		return values.size();
	}

	/**
	 * Throws IndexOutOfBoundsException for a row outside 0 to getSize()-1.
	 */
	public OrderConfirmationRowParameter getValues(int row) {
		return values.get(row);
	}
}
