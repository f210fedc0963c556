/*
 * Enumerates the kinds of configuration that can be shared. Each kind has a numeric id used to
 * look it up, a display name taken from SharedConfigGUIName, and a flag saying whether a
 * screenshot applies. findById turns a stored id back into a constant.
 */
package com.fenvetro.tos.config;

import com.fenvetro.tos.enums.KeyId;

import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

/**
 * Ids run 1 to 25 without gaps or repeats, and findById returns the first match, so ids must stay
 * unique. The eight GRID_IN_* constants share one GUI name, so guiName cannot identify a type.
 * Fourteen constants are screenshotable.
 */
public enum SharedConfigType implements KeyId<Integer> {
    GRID_IN_ALL_PRODUCTS(1, SharedConfigGUIName.GRID, true),
    GRID_IN_SIMULATED_TRADES(2, SharedConfigGUIName.GRID, true),
    GRID_IN_ALERTS(3, SharedConfigGUIName.GRID, true),
    GRID_IN_FOREX_TRADER(4, SharedConfigGUIName.GRID, true),
    GRID_IN_FUTURES_TRADER(5, SharedConfigGUIName.GRID, true),
    GRID_IN_ACTIVE_TRADER(6, SharedConfigGUIName.GRID, true),
    GRID_IN_PAIRS_TRADER(7, SharedConfigGUIName.GRID, true),
    GRID_IN_CHARTS(8, SharedConfigGUIName.GRID, true),
    WORKSPACE(9, SharedConfigGUIName.WORKSPACE, false),
    WATCHLIST(10, SharedConfigGUIName.WATCHLIST, false),
    ORDER_TEMPLATE(11, SharedConfigGUIName.ORDER_TEMPLATE, false),
    ALERT_TEMPLATE(12, SharedConfigGUIName.ALERT_TEMPLATE, false),
    CHART(13, SharedConfigGUIName.CHART, true),
    QUERY(14, SharedConfigGUIName.SCAN_QUERY, false),
    SCRIPT_STUDY(15, SharedConfigGUIName.THINK_SCRIPT_STUDY, false),
    SCRIPT_QUOTE(16, SharedConfigGUIName.THINK_SCRIPT_QUOTE, false),
    SCRIPT_ALERT(17, SharedConfigGUIName.THINK_SCRIPT_ALERT, false),
    FLEXIBLE_GRID(18, SharedConfigGUIName.FLEXIBLE_GRID, true),
    SCRIPT_STRATEGY(19, SharedConfigGUIName.THINK_SCRIPT_STRATEGY, false),
    TREFIS(20, SharedConfigGUIName.COMPANY_PROFILE_FORECAST, false),
    FRED(21, SharedConfigGUIName.ECONOMIC_DATA_CHART, true),
    ORDER(22, SharedConfigGUIName.ORDER, true),
    COLOR_SCHEME(23, SharedConfigGUIName.COLOR_SCHEME, false),
    PHASE_SCORES(24, SharedConfigGUIName.PHASE_SCORES, true),
    SIMPLE_CHART(25, SharedConfigGUIName.SIMPLE_CHART, true),
    ;

    private final int id;
    private final String guiName;
    private final boolean isScreenshotable;

    private SharedConfigType(int id, String guiName, boolean isScreenshotable) {
        this.guiName = guiName;
        this.id = id;
        this.isScreenshotable = isScreenshotable;
    }

    public String getGuiName() {
        return guiName;
    }

    @NotNull
    @Override
    public Integer getId() {
        return id;
    }

    public boolean isScreenshotable() {
        return isScreenshotable;
    }

    /**
     * Linear scan over values(). For example, 13 gives CHART, while 0 or 26 throws
     * NoSuchElementException instead of returning null.
     */
    public static SharedConfigType findById(int id) {
        for (SharedConfigType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        throw new NoSuchElementException("There is no type with id = " + id);
    }
}
