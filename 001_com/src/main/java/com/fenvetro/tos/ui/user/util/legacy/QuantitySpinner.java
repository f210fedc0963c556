/*
 * A table-cell up/down spinner bound to a QuantityUpDownModel. getModel narrows the return type
 * and relies on the model still being that QuantityUpDownModel.
 */
package com.fenvetro.tos.ui.user.util.legacy;

import com.fenvetro.tos.ui.user.util.QuantityUpDownModel;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractUpDownSpinnerModel;

public class QuantitySpinner extends UpDownTableCellSpinner {

	public QuantitySpinner(QuantityUpDownModel m) {
		super((AbstractUpDownSpinnerModel) m);
	}

	@Override
	public QuantityUpDownModel getModel() {
		return (QuantityUpDownModel) super.getModel(); 
	}

}
