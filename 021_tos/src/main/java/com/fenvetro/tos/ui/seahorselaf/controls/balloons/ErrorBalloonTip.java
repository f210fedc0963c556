/*
 * Balloon tip in the error colour scheme, read from the current look and feel unless a colour
 * getter is supplied; it keeps the base close-on-outside-click behaviour.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.balloons;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BalloonTipColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.BalloonTipMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.Window;

public class ErrorBalloonTip extends BalloonTip {

	private static final long serialVersionUID = -8016029085708621786L;
	public static final ResourceGetter<BalloonTipColorScheme> COLOR_SCHEME_GETTER =
		new SingleResourceGetter<>(laf -> laf.getColorScheme().getErrorBalloonColorScheme());

	/**
	 * Delegates with an empty message and no owner window.
	 */
	public ErrorBalloonTip() {
		this("");
	}

	public ErrorBalloonTip(ResourceGetter<BalloonTipMenuSizeScheme> sizeSchemeGetter) {
		this(sizeSchemeGetter, COLOR_SCHEME_GETTER);
	}

	/**
	 * Only this constructor and the size scheme one accept a size scheme getter.
	 */
	public ErrorBalloonTip(
		ResourceGetter<BalloonTipMenuSizeScheme> sizeSchemeGetter,
		ResourceGetter<BalloonTipColorScheme> colorSchemeGetter)
	{
		super(sizeSchemeGetter, colorSchemeGetter, null);
	}

	/**
	 * Passes a null owner window.
	 */
	public ErrorBalloonTip(String message) {
		this(message, null);
	}

	public ErrorBalloonTip(String message, Window owner) {
		super(message, COLOR_SCHEME_GETTER, owner);
	}
}
