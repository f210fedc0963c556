/*
 * Balloon tip in the help colour scheme by default, which a caller may replace. It closes on
 * outside clicks, so BalloonTipController registers its global mouse-press watcher for it.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.balloons;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BalloonTipColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.Window;

public class HelpBalloonTip extends BalloonTip {

	private static final long serialVersionUID = 2397067087556551423L;
	public static final ResourceGetter<BalloonTipColorScheme> COLOR_SCHEME_GETTER =
		new SingleResourceGetter<>(laf -> laf.getColorScheme().getHelpBalloonColorScheme());

	public HelpBalloonTip() {
		super(COLOR_SCHEME_GETTER);
	}

	public HelpBalloonTip(ResourceGetter<BalloonTipColorScheme> colorSchemeGetter) {
		super(colorSchemeGetter);
	}

	public HelpBalloonTip(String message) {
		super(message, COLOR_SCHEME_GETTER);
	}

	public HelpBalloonTip(String message, Window owner) {
		super(message, COLOR_SCHEME_GETTER, owner);
	}

	/**
	 * Always true, so any mouse press outside the balloon hides it.
	 */
	@Override
	public boolean isToCloseOnClickOutside() {
		return true;
	}
}
