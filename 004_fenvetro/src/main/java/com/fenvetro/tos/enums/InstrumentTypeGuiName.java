/*
 * Holds the localized display name for each instrument type. Each is fetched once from
 * LocalizerHook, using a per-type key and English text, when the class initializes, and
 * InstrumentType's constructors read these names.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.localizer.LocalizerHook;

/**
 * This is a separate class because InstrumentType's constant initializers cannot read that enum's
 * own non-constant static fields, which are initialized after the constants.
 */
class InstrumentTypeGuiName {
    public static final String CASH = LocalizerHook.getString_u("commoninstrument.enums.InstrumentTypeGuiName.Cash", "CASH");
    public static final String MANUAL = LocalizerHook.getString_u("commoninstrument.enums.InstrumentTypeGuiName.Manual", "MANUAL");
    public static final String BOND = LocalizerHook.getString_u("commoninstrument.enums.InstrumentTypeGuiName.Bond", "BOND");
    public static final String FUND = LocalizerHook.getString_u("commoninstrument.enums.InstrumentTypeGuiName.Fund", "FUND");
    public static final String INDEX = LocalizerHook.getString_u("commoninstrument.enums.InstrumentTypeGuiName.Index", "INDEX");
    public static final String STOCK = LocalizerHook.getString_u("commoninstrument.enums.InstrumentTypeGuiName.Stock", "STOCK");
    public static final String ETF = LocalizerHook.getString_u("commoninstrument.enums.InstrumentTypeGuiName.Etf", "ETF");
    public static final String WARRANT = LocalizerHook.getString_u("commoninstrument.enums.InstrumentTypeGuiName.Warrant", "WARRANT");
    public static final String RIGHT = LocalizerHook.getString_u("commoninstrument.enums.InstrumentTypeGuiName.Right", "RIGHT");
    public static final String FOREX = LocalizerHook.getString_u("commoninstrument.enums.InstrumentTypeGuiName.Forex", "FOREX");
    public static final String PRODUCT = LocalizerHook.getString_u("commoninstrument.enums.InstrumentTypeGuiName.Product", "PRODUCT");
    public static final String FUTURE = LocalizerHook.getString_u("commoninstrument.enums.InstrumentTypeGuiName.Future", "FUTURE");
    public static final String OPTION = LocalizerHook.getString_u("commoninstrument.enums.InstrumentTypeGuiName.Option", "OPTION");
    /**
     * Its English text keeps the underscore of the constant name.
     */
    public static final String FOREX_CASH = LocalizerHook.getString_u("commoninstrument.enums.InstrumentTypeGuiName.ForexCash", "FOREX_CASH");

    /**
     * The constructor is private, so no instance can be created outside this class.
     */
    private InstrumentTypeGuiName() {}
}
