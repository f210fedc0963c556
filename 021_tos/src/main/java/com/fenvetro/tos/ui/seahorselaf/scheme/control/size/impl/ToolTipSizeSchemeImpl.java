/*
 * Gives a tooltip its inset values and a tooltip-specific shadow border. Both are built once per
 * instance when the object is created and then returned on every call.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.InsetsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ShadowBorderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ToolTipSizeScheme;

/**
 * Sample {@link ToolTipSizeScheme} implementation.
 */
public class ToolTipSizeSchemeImpl implements ToolTipSizeScheme {

    /**
     * Created at construction with four values alternating 0.25 and 0.4. The same object is
     * returned each time, so all callers share it.
     */
    private final InsetsSizeSchemeImpl insetsSizeScheme = new InsetsSizeSchemeImpl(0.25f, 0.4f, 0.25f, 0.4f);
    /**
     * Uses TooltipShadowBorderSizeScheme rather than ShadowBorderSizeSchemeImpl, giving a 0.5
     * thickness instead of 1.
     */
    private final ShadowBorderSizeScheme shadowBorderSizeScheme = new TooltipShadowBorderSizeScheme();

    @Override
    public InsetsSizeScheme getInsets() {
        return insetsSizeScheme;
    }

    @Override
    public ShadowBorderSizeScheme getShadowBorderSizeScheme() {
        return shadowBorderSizeScheme;
    }

}
