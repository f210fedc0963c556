/*
 * Enumerates order management systems, each with a code used for lookup and a display name.
 * parseString matches on the code only and falls back to TOS, and three static checks group the
 * constants by which system manages them.
 */
package com.fenvetro.tos.enums;

/**
 *The system used for order and position management
 */
public enum OrderManagementSystem {

    TOS("TOS", "TOS"),
    NGOMS("NGOMS", "ngOMS"),
    @Deprecated
    AOM("AOM", "AOM"),
    UNKNOWN("UNKNOWN", ""),
    SOMS("SOMS", "SOMS"),
    SCHWAB_NGOMS("SCHWAB_NGOMS", "Schwab ngOMS"),
    LEGACY_NGOMS("LEGACY_NGOMS", "Legacy ngOMS");

    private final String code;
    private final String guiName;

    OrderManagementSystem(String code, String guiName) {
        this.code = code;
        this.guiName = guiName;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns real name of option, which administration can see
     *
     * @return GUI form of this enum should looks like
     */
    public String getGuiName() {
        return guiName;
    }

    /**
     * Matching is exact and case-sensitive against code, not guiName: "NGOMS" gives NGOMS, but
     * "ngOMS", null or any unknown text gives TOS, so unknown input never comes back as UNKNOWN.
     */
    public static OrderManagementSystem parseString(String code) {
        for (OrderManagementSystem oms : OrderManagementSystem.values()) {
            if (oms.code.equals(code)) {
                return oms;
            }
        }
        return TOS;
    }

    /**
     * NGOMS and its two prefixed variants count as ngOMS-managed; UNKNOWN and the deprecated AOM
     * match none of the three checks.
     */
    public static boolean managedByNgOms(OrderManagementSystem oms) {
        return oms == NGOMS || oms == SCHWAB_NGOMS || oms == LEGACY_NGOMS;
    }

    public static boolean managedBySchwabOms(OrderManagementSystem oms) {
        return oms == SOMS;
    }

    public static boolean managedByTos(OrderManagementSystem oms) {
        return oms == TOS;
    }
}
