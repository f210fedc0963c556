/*
 * Lists the profit/loss display methods with their GUI names, two of which come through
 * LocalizerHook. Only GAINSKEEPER_COST counts as cost-based, and EXECUTION_PRICE serves as the
 * fallback for unknown keys and for non-ngOMS users.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.localizer.LocalizerHook;

import org.jetbrains.annotations.NonNls;

/**
 * Defines how Profit/Loss is displayed on firm side 
 */
public enum PlDisplayMethod {

    EXECUTION_PRICE(LocalizerHook.getString_u("commonaccount.enums.PlDisplayMethod.ExecutionPrice", "Execution price")),
    GAINSKEEPER_COST(LocalizerHook.getString_u("commonaccount.enums.PlDisplayMethod.Cost", "Cost")),
    @NonNls NOT_DEFINED("NotDefined");

    private final transient String guiName;

    PlDisplayMethod(String guiName) {
        this.guiName = guiName;
    }

    public boolean isCostBased() {
        return this == GAINSKEEPER_COST;
    }

    public String getGuiName() {
        return guiName;
    }

    public static PlDisplayMethod getDefaultMethod(boolean ngOmsUser) {
        return ngOmsUser ? GAINSKEEPER_COST : EXECUTION_PRICE;
    }

    /**
     * Matches on the constant name, not the GUI name: "GAINSKEEPER_COST" gives GAINSKEEPER_COST,
     * but "Cost" or "NotDefined" falls back to EXECUTION_PRICE.
     */
    public static PlDisplayMethod findByKey(String key) {
        try {
            return PlDisplayMethod.valueOf(key);
        } catch (IllegalArgumentException e) {
           return getGainskeeperNotSupportedDefault();
        }
    }

    /**
     * Compares with the constant name "NOT_DEFINED", not the GUI text "NotDefined".
     */
    public static boolean isNotDefined(String key) {
        return NOT_DEFINED.name().equals(key);
    }

    public static PlDisplayMethod getGainskeeperNotSupportedDefault() {
        return EXECUTION_PRICE;
    }
}
