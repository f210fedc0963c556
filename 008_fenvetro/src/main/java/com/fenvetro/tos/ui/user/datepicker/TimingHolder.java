/*
 * Holds the selected Timing, starting at LOCAL, and calls onTimingChanged on the one registered
 * listener only when setTiming stores a value different from the current one.
 */
package com.fenvetro.tos.ui.user.datepicker;

import com.fenvetro.tos.ui.user.util.legacy.updown.model.DateUpDownSpinnerModel;
import com.fenvetro.util.Timing;

/**
 * Holder for timing value
 */
public class TimingHolder {

	private Timing timing = Timing.LOCAL;
	private DateUpDownSpinnerModel.Listener listener;

	public Timing getTiming() {
		return timing;
	}

	public void setTiming(Timing timing) {
		if (this.timing == timing) return;

		this.timing = timing;
		if (listener != null) listener.onTimingChanged();
	}

	public void setListener(DateUpDownSpinnerModel.Listener listener) {
		this.listener = listener;
	}
}
