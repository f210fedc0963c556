/*
 * Holds the resource getters a progress bar UI falls back on when a component supplies none of its
 * own; each getter reads one sub-scheme from the look and feel's color or control size scheme.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.progressbar;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ProgressBarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ProgressBarSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

/**
 * Defaults of progress bar color scheme and size scheme
 */
public class SeahorseProgressBarDefaults {
    /**
     * Read by SeahorseProgressBarUI through getDefaultColorGetter and resolved with
     * LAFUtil.resolve against the delegate's look and feel.
     */
    public static final ResourceGetter<ProgressBarColorScheme> COLOR_SCHEME_GETTER = new SingleResourceGetter<>(
        laf -> laf.getColorScheme().getProgressBarColorScheme());

    public static final ResourceGetter<ProgressBarSizeScheme> SIZE_SCHEME_GETTER = new SingleResourceGetter<>(
        laf -> laf.getControlsSizeScheme().getProgressBarSizeScheme());

    /**
     * Private, so the class serves only as a holder of its static getters.
     */
    private SeahorseProgressBarDefaults() {
    }
}
