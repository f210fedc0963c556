/*
 * Lists the margin columns that can be shown. Each has a localized display name and a fixed
 * English key.
 */
package com.fenvetro.tos.props;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum MarginColumnKey {

    BP_EFFECT(LocalizerHook.getString_u("commondesktop.props.MarginColumnKey.BpEffect", "BP effect"),
        "BP effect"),
    MARGIN_REQUIREMENT(LocalizerHook.getString_u("commondesktop.props.MarginColumnKey.MarginRequirement",
        "Margin requirement"),
        "Margin requirement");

    private final String key;
    private final String guiName;

    /**
     * The first argument is the localized label and the second is the stored key, the reverse of
     * the field order.
     */
    MarginColumnKey(String guiName, String key) {
        this.key = key;
        this.guiName = guiName;
    }

    public String getKey() {
        return key;
    }

    public String getGuiName() {
        return guiName;
    }
}
