package com.fenvetro.tos.ui.user.obook;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.Arrays;

/**
 * Modes that define which orders should be shown in orderbook.
 */
enum OrderBookMode {

    /**
     * fromGuiName looks modes up by this display text, so two modes sharing a text would leave the
     * later one unreachable.
     */
    ALL_ORDERS(LocalizerHook.getString_u("userbase.obook.OrderBookMode.AllOrders", "ALL")),
    FILLS_ONLY(LocalizerHook.getString_u("userbase.obook.OrderBookMode.FillsOnly", "FILLS ONLY")),
    WORKING_ONLY(LocalizerHook.getString_u("userbase.obook.OrderBookMode.WorkingOnly", "WORKING ONLY")),
    WORKING_AND_FILLS(LocalizerHook.getString_u("userbase.obook.OrderBookMode.WorkingAndFills", "FILLS + WORKING")),
    /**
     * Only valid for the order book of a detached order entry.
     */
    CURRENT_SYMBOL(LocalizerHook.getString_u("userbase.obook.OrderBookMode.CurrentSymbol",  "CURRENT SYMBOL"));

    private final String guiName;

    OrderBookMode(String guiName) {
        this.guiName = guiName;
    }

    public String getGuiName() {
        return guiName;
    }

    /**
     * Finds OrderBookMode by its GUI-identifier. Returns null if nothing found.
     */
    public static OrderBookMode fromGuiName(String guiName) {
        // This is an exact, case-sensitive match against the display text returned by the
        // localizer. The first match wins.
        return Arrays.stream(values())
            .filter(value -> value.getGuiName().equals(guiName))
            .findFirst()
            .orElse(null);
    }
}
