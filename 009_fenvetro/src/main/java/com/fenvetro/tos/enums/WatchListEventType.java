package com.fenvetro.tos.enums;

import com.fenvetro.tos.localization.LocalizableString;

/**
 * Change of a dynamic watch list that triggers an alert.
 */
public enum WatchListEventType {
    NONE(LocalizableString.EMPTY),
    SYMBOL_ADDED(new LocalizableString("commonorder.enums.WatchListEventType.SymbolAdded", " a symbol is added"));

    /**
     * The events a user can pick for an alert; NONE is no event.
     */
    public static final WatchListEventType[] VALUES = { SYMBOL_ADDED };

    private static final LocalizableString SYMBOL_ADDED_MESSAGE =
        new LocalizableString("commonorder.enums.WatchListEventType.SymbolAddedMessage", "is added");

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

    /**
     * What happens to the symbol, to follow "A symbol " (for example "is added"); empty for NONE.
     */
    public String getMessage() {
        return this == SYMBOL_ADDED ? SYMBOL_ADDED_MESSAGE.getLocalized() : "";
    }
}
