/*
 * Enumerates kinds of corporate events, each pairing a numeric code with a localizable display
 * label, and valueOf(int) turns a stored code back into a constant.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.api.UsedByNGA;
import com.fenvetro.tos.localization.LocalizableString;

@UsedByNGA
public enum CorporateEventType {

    CUSTOM(0, Constants.CUSTOM_GUI_NAME),
    DIVIDEND(1, Constants.DIVIDEND_GUI_NAME),
    EARNING(2, Constants.EARNING_GUI_NAME),
    CONF_CALL(3, Constants.CONF_CALL_GUI_NAME),
    SPLIT(4, Constants.SPLIT_GUI_NAME),
    ;

    /**
     * This holder class lets the constant list use these labels; a static field of the enum itself
     * would be declared after the constants, and the constants could not reference it.
     */
    private static class Constants {
        public static final LocalizableString CUSTOM_GUI_NAME = new LocalizableString("commonorder.enums.CorporateEventType.CustomGuiName", "CUSTOM");
        public static final LocalizableString DIVIDEND_GUI_NAME = new LocalizableString("commonorder.enums.CorporateEventType.DividendGuiName", "DIVIDEND");
        public static final LocalizableString EARNING_GUI_NAME = new LocalizableString("commonorder.enums.CorporateEventType.EarningGuiName", "EARNING");
        public static final LocalizableString CONF_CALL_GUI_NAME = new LocalizableString("commonorder.enums.CorporateEventType.ConfCallGuiName", "CONF_CALL");
        public static final LocalizableString SPLIT_GUI_NAME = new LocalizableString("commonorder.enums.CorporateEventType.SplitGuiName", "SPLIT");
    }

    private final int code;
    private final LocalizableString guiName;

    /**
     * The parameter named id is stored as code; the codes 0 to 4 are distinct, so each code maps
     * back to exactly one constant.
     */
    CorporateEventType(int id, LocalizableString guiName) {
        this.code = id;
        this.guiName = guiName;
    }

    public int getCode() {
        return code;
    }

    public LocalizableString getGuiName() {
        return guiName;
    }

    /**
     * Overloads the built-in valueOf(String) by parameter type and scans the constants linearly,
     * e.g. valueOf(4) gives SPLIT while valueOf(5) or any negative code throws
     * IllegalArgumentException.
     */
    public static CorporateEventType valueOf(int code) {
        for (CorporateEventType eventType : CorporateEventType.values()) {
            if (eventType.getCode() == code) {
                return eventType;
            }
        }
        throw new IllegalArgumentException("There is no CorporateActionAlertEventType with code=" + code);
    }
}
