package com.fenvetro.tos.enums;

import com.fenvetro.tos.localization.LocalizableString;

/**
 * Change of a dynamic watch list that triggers an alert.
 */
public enum WatchListEventType {
    NONE(LocalizableString.EMPTY),
    SYMBOL_ADDED(new LocalizableString("commonorder.enums.WatchListEventType.SymbolAdded", " a symbol is added"));

    private final LocalizableString guiLabel;

    WatchListEventType(LocalizableString guiLabel) {
        this.guiLabel = guiLabel;
    }

    /**
     * Text written after "WHEN" in an alert's description; it starts with its own space.
     */
    public LocalizableString getGuiLabel() {
        return guiLabel;
    }
}
