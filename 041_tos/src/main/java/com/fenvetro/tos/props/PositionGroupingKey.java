/*
 * Lists the ways positions can be grouped, each with a localized label and a fixed key.
 */
package com.fenvetro.tos.props;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum PositionGroupingKey {

    INSTRUMENT(LocalizerHook.getString_u("commondesktop.props.PositionGroupingKey.Instrument",
        "Instrument"), "Instrument"),
    TRADE_TIME(LocalizerHook.getString_u("commondesktop.props.PositionGroupingKey.TradeTime",
        "Trade time"), "Trade time"),
    ORDER(LocalizerHook.getString_u("commondesktop.props.PositionGroupingKey.Order",
        "Order"), "Order");

    private final String key;
    private final String guiName;

    /**
     * The label comes first and the key second, so each constant's first argument is the localized
     * name.
     */
    PositionGroupingKey(String guiName, String key) {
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
