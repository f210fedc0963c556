/*
 * Agent for MarginOverridesCentral carrying MarginProfileOverride values; all behaviour comes from
 * CascadingMarginDataAgent.
 */
package com.fenvetro.tos.ui.user.centrals.margin;

import com.fenvetro.tos.data.mrp.MarginProfileOverride;
import com.fenvetro.tos.ui.net.ContextDescriptor;

public class MarginOverridesAgent extends CascadingMarginDataAgent<MarginOverridesCentral, MarginProfileOverride> {

    public MarginOverridesAgent(ContextDescriptor cd) {
        super(cd, MarginOverridesCentral.KEY);
    }

}
