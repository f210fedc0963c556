/*
 * Keeps the latest GICSUtil for a context and pushes each new one to every registered
 * GICSListAgent. Its values come from a GICSClientProvider that the constructor creates.
 */
package com.fenvetro.tos.ui.user.centrals.gics;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.gics.GICSClientProvider;
import com.fenvetro.tos.gics.GICSListProvider;
import com.fenvetro.tos.gics.GICSUtil;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;

public class GICSListCentral extends BaseCentral<GICSListAgent> {

    /**
     * Context key under which agents and the static lookup in GICSListAgent find this central.
     */
    public static final PropertyKey<GICSListCentral> KEY = new PropertyKey<>(GICSListCentral.class, false);
    private GICSUtil gicsUtil;

    public GICSListCentral(ContextDescriptor cd) {
        super(cd, KEY);
        GICSListProvider gicsProvider = new GICSClientProvider(cd);
        gicsProvider.addAndFireListener(gicsUtil -> {
            // The field is stored before the agents are told, so an agent that reads getGICSUtil
            // during its update sees the new value.
            this.gicsUtil = gicsUtil;
            agents.forEach(GICSListAgent::gicsUtilUpdated);
        });
    }

    /**
     * Null until the provider has delivered a value.
     */
    protected GICSUtil getGICSUtil() {
        return gicsUtil;
    }
}
