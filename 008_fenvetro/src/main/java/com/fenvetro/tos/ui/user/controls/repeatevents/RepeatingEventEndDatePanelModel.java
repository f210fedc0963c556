/*
 * Holds one endless flag and notifies a single listener only when the flag actually changes value.
 */
package com.fenvetro.tos.ui.user.controls.repeatevents;

/**
 * Model of RepeatingEventEndDatePanel
 */
public class RepeatingEventEndDatePanelModel {

	public static final int ENDLESS = 0;

	private boolean isEndless;

	public RepeatingEventEndDatePanelModel(boolean isEndless) {
		// The listener is still null at this point, and since the field starts false, passing
		// false changes nothing.
		setEndless(isEndless);
	}

	public boolean isEndless() {
		return isEndless;
	}

	public void setEndless(boolean isEndless) {
		if (this.isEndless == isEndless)
			return;
		this.isEndless = isEndless;
		if (listener != null)
			listener.onEndlessChanged();
	}

	private Listener listener;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public static interface Listener {
		void onEndlessChanged();
	}
}
