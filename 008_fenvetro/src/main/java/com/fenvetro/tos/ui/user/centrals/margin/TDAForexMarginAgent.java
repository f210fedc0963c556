/*
 * Reads the default forex margin profile from the central found for this context, or null if there
 * is none. It forwards forex-margin updates to a single registered listener.
 */
package com.fenvetro.tos.ui.user.centrals.margin;

import com.fenvetro.tos.data.mrp.MarginProfile;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

public class TDAForexMarginAgent extends BaseAgent<TDAForexMarginCentral> {
    /**
     * Only one listener is kept: setListener replaces it, and null turns notification off.
     */
    private ForexMarginListener listener;

    public TDAForexMarginAgent(ContextDescriptor cd) {
        super(cd, TDAForexMarginCentral.KEY);
    }

    public void setListener(ForexMarginListener listener) {
        this.listener = listener;
    }

    public MarginProfile getDefaultMarginProfile() {
        TDAForexMarginCentral central = TDAForexMarginCentral.KEY.getValue(cd);
        return central == null ? null : central.getForexMarginProfile();
    }

    void notifyListenerOnForexMarginUpdated() {
        if (listener != null) {
            listener.forexMarginUpdated();
        }
    }
}
