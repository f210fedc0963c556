/*
 * The two schedule modes: LIVE inside a time frame and ONDEMAND outside one. Each carries a
 * display label looked up by key through the localizer.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv.futuresnow;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum Mode {
    LIVE(LocalizerHook.getString_u("userbase.gadgets.tradertv.futuresnow.Mode.Live", "LIVE")),
    ONDEMAND(LocalizerHook.getString_u("userbase.gadgets.tradertv.futuresnow.Mode.OnDemand", "OnDemand"));


    private final String uiName;

    Mode(String uiName) {
        this.uiName = uiName;
    }

    public String getUIName() {
        return uiName;
    }
}
