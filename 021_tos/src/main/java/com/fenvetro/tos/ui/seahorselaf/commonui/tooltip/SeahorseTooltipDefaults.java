/*
 * Holds the fallback getters that pull the tooltip color and size schemes from a look-and-feel;
 * SeahorseTooltipUI uses them whenever a tooltip supplies no getter of its own. The class only
 * carries constants and cannot be instantiated.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.tooltip;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ToolTipColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ToolTipSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

public class SeahorseTooltipDefaults {

    static final ResourceGetter<ToolTipColorScheme> TOOLTIP_COLOR_SCHEME_GETTER = new SingleResourceGetter<>(
            laf -> laf.getColorScheme().getToolTipColorScheme());

    static final ResourceGetter<ToolTipSizeScheme> TOOLTIP_SIZE_SCHEME_GETTER = new SingleResourceGetter<>(
            laf -> laf.getControlsSizeScheme().getToolTipSizeScheme());

    private SeahorseTooltipDefaults() {}

}
