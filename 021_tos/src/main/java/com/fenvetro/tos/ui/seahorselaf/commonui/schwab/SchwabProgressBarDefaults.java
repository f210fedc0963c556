/*
 * Holds constant getters for progress bars: standard and green color schemes and one size scheme,
 * each wrapping a SchwabColorScheme or SchwabControlsSizeScheme accessor through SchwabUIUtil. The
 * private constructor keeps the class from being instantiated.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab.SchwabColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ProgressBarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ProgressBarSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.schwab.SchwabControlsSizeScheme;

public class SchwabProgressBarDefaults {
    public static final ResourceGetter<ProgressBarColorScheme> COLOR_SCHEME_GETTER =
        SchwabUIUtil.createColorGetter(SchwabColorScheme::getProgressBarColorScheme);

    /**
     * Green variant of the progress bar colors; the shown code does not choose between it and the
     * standard getter.
     */
    public static final ResourceGetter<ProgressBarColorScheme> GREEN_COLOR_SCHEME_GETTER =
        SchwabUIUtil.createColorGetter(SchwabColorScheme::getGreenProgressBarColorScheme);

    public static final ResourceGetter<ProgressBarSizeScheme> SIZE_SCHEME_GETTER =
        SchwabUIUtil.createSizeGetter(SchwabControlsSizeScheme::getProgressBarSizeScheme);

    private SchwabProgressBarDefaults() {
        // Utility class
    }
}
