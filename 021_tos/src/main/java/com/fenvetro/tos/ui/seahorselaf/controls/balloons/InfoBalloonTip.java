/*
 * Balloon tip in the info colour scheme, with optional header, message and owner window; it closes
 * on outside clicks.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.balloons;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BalloonTipColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.Window;

public class InfoBalloonTip extends BalloonTip {

	public static final ResourceGetter<BalloonTipColorScheme> COLOR_SCHEME_GETTER =
		new SingleResourceGetter<>(laf -> laf.getColorScheme().getInfoBalloonColorScheme());

	public InfoBalloonTip() {
		super(COLOR_SCHEME_GETTER);
	}

	public InfoBalloonTip(String message) {
		super(message, COLOR_SCHEME_GETTER);
	}

	public InfoBalloonTip(String header, String message) {
		super(header, message, COLOR_SCHEME_GETTER);
	}

	public InfoBalloonTip(String header, String message, Window owner) {
		super(header, message, COLOR_SCHEME_GETTER, owner);
	}

	/**
	 * Always true, so BalloonTipController installs its global mouse-press watcher when showing
	 * this tip.
	 */
	@Override
	public boolean isToCloseOnClickOutside() {
		return true;
	}
}
