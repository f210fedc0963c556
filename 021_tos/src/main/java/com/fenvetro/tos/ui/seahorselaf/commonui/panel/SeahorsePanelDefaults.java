/*
 * Holds the default getters that panel UIs fall back to when a panel supplies none: one picks the
 * panel color scheme and one the panel size scheme out of the look and feel they are given.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.panel;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PanelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

public class SeahorsePanelDefaults {
    public static final ResourceGetter<ComponentColorScheme> COLOR_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> laf.getColorScheme().getPanelColorScheme());

    public static final ResourceGetter<PanelSizeScheme> SIZE_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> laf.getControlsSizeScheme().getPanelSizeScheme());

    /**
     * Private, so only the static getters are ever used.
     */
    private SeahorsePanelDefaults() {
    }
}
