package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.data.MultiAccountFees;
import com.fenvetro.tos.enums.BillingPlan;
import com.fenvetro.tos.util.OrderConfirmationModel;

import javax.swing.table.AbstractTableModel;

/**
 * Two-column table model backed by an OrderConfirmationModel. Without a model it reports zero
 * rows, null values, direction 0 and false for both checks.
 */
abstract class OrderStatModel extends AbstractTableModel {

	private OrderConfirmationModel ocModel;

	public OrderConfirmationModel getModel() {
		return ocModel;
	}

	public void setModel(OrderConfirmationModel model) {
		// Replaces the model without firing a table-changed event.
		this.ocModel = model;
	}

	/**
	 * Returns true if order confirmation plan selection available.
	 * @param row row index in confirmation model
	 * @param column column index in confirmation model
	 * @return true if order confirmation plan selection available
	 */
	public boolean isPlanSelectionAvailable(int row, int column) {
		return ocModel != null && ocModel.isPlanSelectionAvailable(row, column);
	}

	/**
	 * Returns true if order confirmation shows fees.
	 * @param row row index in confirmation model
	 * @return true if order confirmation shows fees
	 */
	public boolean isShowFeesEnabled(int row) {
		return ocModel != null && ocModel.isShowFeesEnabled(row);
	}

	@Override
	public Object getValueAt(int row, int column) {
		return ocModel == null ? null : ocModel.getValueAt(row, column);
	}

	public int getDirection(int row) {
		return ocModel == null ? 0 : ocModel.getDirection(row);
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public int getRowCount() {
		return ocModel == null ? 0 : ocModel.getRowCount();
	}

	public void setBillingPlan(BillingPlan billingPlan) {
		// This is the only method without a null guard. Calling it before setModel throws
		// NullPointerException.
		ocModel.setBillingPlan(billingPlan);
	}

	public MultiAccountFees getFees(int row) {
		return ocModel == null ? null : ocModel.getFees(row);
	}

	public String[] getCostSepFees(int row) {
		return ocModel == null ? null : ocModel.getCostSepFees(row);
	}
}
