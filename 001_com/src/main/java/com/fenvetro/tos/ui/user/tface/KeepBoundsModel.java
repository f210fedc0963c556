package com.fenvetro.tos.ui.user.tface;

import javax.swing.DefaultBoundedRangeModel;

/**
 * Remember relative value and extent ( minimum and maximum) of the lastest scroll bar
 * and keep them when extended scroll bar to reset value.
 */
 class KeepBoundsModel extends DefaultBoundedRangeModel {

	/** true - keep minimum, false - keep maximum */
	private boolean mode = true;
	/**
	 * Nothing here changes this flag, so invertMode always moves the value to the end now being
	 * kept.
	 */
	private boolean reset_after_change_mode = true;

	/**
	 * When set true automatically adjust current value on any changing.
	 */
	private boolean keep_always = false;

	public void invertMode() {
		mode = !mode;

		if (mode && (getMaximum()-getExtent() == getValue() || reset_after_change_mode)) {
			setValue(getMinimum());
		}

		if (!mode && (getValue() == getMinimum() || reset_after_change_mode)) {
			setValue(getMaximum() - getExtent());
		}

	}

	public boolean isKeepMaximum() {
		return !mode;
	}

	@Override
	public void setRangeProperties(int newValue, int newExtent, int newMin,
			int newMax, boolean adjusting) {
		// When the range or extent changes while the value sits at the kept end, the value is
		// pinned there. For example, with maximum kept, max 100 and extent 20 hold value 80; a new
		// max of 150 moves it to 130.
		if (mode) {
			if ((newMax != getMaximum() || newExtent != getExtent()) &&
					(getValue() == getMinimum() || keep_always)) {
				newValue = newMin;
			}
		} else {
			if ((newMax != getMaximum() || newExtent != getExtent()) &&
					(getMaximum()-getExtent() == getValue() || keep_always)) {
				newValue = newMax - newExtent;
			}
		}
		// Clamps against the minimum that held before this update.
		newValue = newValue < getMinimum() ?  getMinimum() : newValue;
		super.setRangeProperties(newValue, newExtent, newMin, newMax, adjusting);
	}
}
