/*
 * Base for controls that hold a volume level and remember the last level before muting, so that it
 * can be restored later; subclasses apply the level and announce changes.
 */
package com.fenvetro.tos.ui.user.centrals.chat;

import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.ui.user.config.Configurable;

public abstract class AbstractControlWithVolume implements Configurable {

	public static final double MUTED_VOLUME = 0d;
	private static final double MIN_BEFORE_MUTING_VOLUME = 0.03;

	private final EventController controller = new EventController();
	private double volumeBeforeMuting;

	protected AbstractControlWithVolume() {}

	public void setVolume(double value) {
		// The controller guard ignores reentrant calls made while changeVolume is still running,
		// and a value equal to the current volume is skipped.
		if (!controller.busy() && Double.compare(value, getVolume()) != 0) {
			try {
				controller.enter();
				if (value == MUTED_VOLUME) {
					setVolumeBeforeMuting(getVolume());
				}
				changeVolume(value);
			} finally {
				controller.leave();
			}
		}
	}

	protected abstract void changeVolume(double value);

	protected abstract void fireVolumeBeforeMutingChanged();

	public void setVolumeBeforeMuting(double volume) {
		// The remembered level is clamped so it is never below 0.03; for example, muting from 0.01
		// stores 0.03.
		volumeBeforeMuting = Math.max(volume, MIN_BEFORE_MUTING_VOLUME);
		fireVolumeBeforeMutingChanged();
	}

	public abstract double getVolume();

	public double getVolumeBeforeMuting() {
		return volumeBeforeMuting;
	}
}
