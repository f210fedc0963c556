/*
 * Three levels of quote access, each with a display description looked up once from the localizer
 * when the enum class initializes.
 */
package com.fenvetro.tos.ui.user.actaccnt.gadget;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum QuoteAccessStatus {
    REALTIME(LocalizerHook.getString_u("userbase.actaccnt.gadget.Constants.Realtime", "Realtime")),
    PARTIALLY(LocalizerHook.getString_u("userbase.actaccnt.gadget.Constants.PartiallyDelayed", "Partially delayed")),
    DELAYED(LocalizerHook.getString_u("userbase.actaccnt.gadget.Constants.Delayed", "Delayed"));

    private final String description;

    QuoteAccessStatus(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
