/*
 * Holds the GUI names of order types as plain Strings, each fetched once through
 * LocalizerHook.getString_u from a key and a default when the class initializes. Because the
 * result is stored rather than resolved per call, the text stays as it was at initialization.
 * OrderType stores these strings and matches them in fromGuiName, so these values are what that
 * lookup compares against. The class is package-private and cannot be instantiated.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.localizer.LocalizerHook;

class OrderTypeGuiName {

    /**
     * Private constructor keeps this a pure holder of constants.
     */
    private OrderTypeGuiName() {
    }

    /**
     * Initialization runs on first access to any of these fields, which happens while OrderType's
     * constants are constructed.
     */
    public static final String CANCEL =
            LocalizerHook.getString_u("commonorder.enums.OrderTypeGuiName.Cancel", "CANCEL");

    public static final String MARKET =
            LocalizerHook.getString_u("commonorder.enums.OrderTypeGuiName.Market", "MARKET");

    public static final String LIMIT =
            LocalizerHook.getString_u("commonorder.enums.OrderTypeGuiName.Limit", "LIMIT");

    public static final String STOP =
            LocalizerHook.getString_u("commonorder.enums.OrderTypeGuiName.Stop", "STOP");

    public static final String STOPLIMIT =
            LocalizerHook.getString_u("commonorder.enums.OrderTypeGuiName.Stoplimit", "STOPLIMIT");

    public static final String TRAILSTOP =
            LocalizerHook.getString_u("commonorder.enums.OrderTypeGuiName.Trailstop", "TRAILSTOP");

    public static final String TRAILSTOPLIMIT =
            LocalizerHook.getString_u("commonorder.enums.OrderTypeGuiName.Trailstoplimit", "TRAILSTOPLIMIT");

    public static final String MOC =
            LocalizerHook.getString_u("commonorder.enums.OrderTypeGuiName.Moc", "MOC");

    public static final String LOC =
            LocalizerHook.getString_u("commonorder.enums.OrderTypeGuiName.Loc", "LOC");

    public static final String EXERCISE =
            LocalizerHook.getString_u("commonorder.enums.OrderTypeGuiName.Exercise", "EXERCISE");

    public static final String AMOUNT =
            LocalizerHook.getString_u("commonorder.enums.OrderTypeGuiName.Amount", "AMOUNT");

    public static final String CONVERSION =
            LocalizerHook.getString_u("commonorder.enums.OrderTypeGuiName.Conversion", "CONVERSION");

    /**
     * Multiword defaults are written with underscores, e.g. "ROLL_OPEN", so a GUI name passed to
     * OrderType.fromGuiName must use that spelling when the default text applies.
     */
    public static final String ROLL_OPEN =
            LocalizerHook.getString_u("commonorder.enums.OrderTypeGuiName.RollOpen", "ROLL_OPEN");

    public static final String ROLL_CLOSE =
            LocalizerHook.getString_u("commonorder.enums.OrderTypeGuiName.RollClose", "ROLL_CLOSE");

    public static final String CLOSE =
            LocalizerHook.getString_u("commonorder.enums.OrderTypeGuiName.Close", "CLOSE");

    public static final String DIRECT_DEAL =
            LocalizerHook.getString_u("commonorder.enums.OrderTypeGuiName.DirectDeal", "DIRECT_DEAL");

    public static final String RAQ =
            LocalizerHook.getString_u("commonorder.enums.OrderTypeGuiName.Raq", "RAQ");

    public static final String NET_DEBIT =
            LocalizerHook.getString_u("commonorder.enums.OrderTypeGuiName.NetDebit", "NET_DEBIT");

    public static final String NET_CREDIT =
            LocalizerHook.getString_u("commonorder.enums.OrderTypeGuiName.NetCredit", "NET_CREDIT");
}
