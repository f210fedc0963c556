/*
 * Holds shared resource getters for balloon tips: info and error color schemes picked from the
 * style's color scheme, and a size scheme picked from its controls size scheme. Each getter is
 * built once when the class loads.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BalloonTipColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.BalloonTipMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

public class SchwabBalloonTipDefaults {
	/**
	 * Private constructor: the class only holds constants.
	 */
	private SchwabBalloonTipDefaults() {}
	
	public static final ResourceGetter<BalloonTipColorScheme> INFO_TIP_COLOR_GETTER =
		SchwabUIUtil.createColorGetter(colorScheme -> colorScheme.getInfoBalloonTipColorScheme());
	public static final ResourceGetter<BalloonTipColorScheme> ERROR_TIP_COLOR_GETTER =
		SchwabUIUtil.createColorGetter(colorScheme -> colorScheme.getErrorBalloonTipColorScheme());

	public static final ResourceGetter<BalloonTipMenuSizeScheme> SIZE_SCHEME_GETTER =
		SchwabUIUtil.createSizeGetter(controlsSizeScheme -> controlsSizeScheme.getBalloonTipSizeScheme());
}
