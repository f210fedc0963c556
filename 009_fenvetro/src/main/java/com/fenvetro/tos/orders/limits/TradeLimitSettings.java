/*
 * Maps each trade-limit kind to the staff permission that controls it, its clearing firm and an
 * office code. The constants built with three arguments get the office code "NONE". id and alias
 * are taken from the TradeLimitType passed in, as its ordinal and its name, and getTradeLimitType
 * turns the alias back into that type.
 */
package com.fenvetro.tos.orders.limits;

import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.TradeLimitType;
import com.fenvetro.tos.permissions.StaffPermission;

public enum TradeLimitSettings {
    TDW(TradeLimitType.TDW, StaffPermission.CONTROL_TRADE_LIMITS_TDW, ClearingFirm.TDW),
    SG(TradeLimitType.SG, StaffPermission.CONTROL_TRADE_LIMITS_SG, ClearingFirm.TDA, "220"),
    HK(TradeLimitType.HK, StaffPermission.CONTROL_TRADE_LIMITS_HK, ClearingFirm.TDA, "228");

    /**
     * Office code given to every constant built with the three-argument constructor, which here is
     * TDW.
     */
    public static final String NO_OFFICE_CODE = "NONE";

    private final ClearingFirm clearingFirm;
    private final String officeCode;
    private final StaffPermission staffPermission;
    private final int id;
    private final String alias;

    TradeLimitSettings(TradeLimitType tradeLimitType, StaffPermission staffPermission, ClearingFirm clearingFirm,String officeCode) {
        this.staffPermission = staffPermission;
        this.clearingFirm = clearingFirm;
        this.officeCode = officeCode;
        // The id follows TradeLimitType's ordinal, not this enum's own, so reordering
        // TradeLimitType constants changes the ids.
        this.id = tradeLimitType.ordinal();
        this.alias = tradeLimitType.name();
    }

    TradeLimitSettings(TradeLimitType tradeLimitType, StaffPermission staffPermission, ClearingFirm clearingFirm) {
        this(tradeLimitType, staffPermission, clearingFirm, NO_OFFICE_CODE);
    }

    public ClearingFirm getClearingFirm() {
        return clearingFirm;
    }

    public StaffPermission getStaffPermission() {
        return staffPermission;
    }

    public String getAlias() {
        return alias;
    }

    public int getId() {
        return id;
    }

    public String getOfficeCode() {
        return officeCode;
    }

    public TradeLimitType getTradeLimitType() {
        // Name lookup on the stored alias returns the same TradeLimitType constant that was passed
        // to the constructor.
        return TradeLimitType.valueOf(alias);
    }
}
