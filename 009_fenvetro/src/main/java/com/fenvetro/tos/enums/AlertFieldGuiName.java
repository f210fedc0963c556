/*
 * Holds the long alert-field labels as constants, each a LocalizableString built from a dotted key
 * and an upper-case English text. The profit and loss metrics come in pairs: a plain constant, and
 * an _INVERTED one whose text says LOSS instead of PROFIT. The Greek, buying-power, net liq and
 * margin entries have no such pair. Nothing is computed here; every constant is created once when
 * the class is first initialized, and the private constructor leaves static access as the only
 * use.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.localization.LocalizableString;

/**
 * Package-private, so only types in com.fenvetro.tos.enums can reach these labels. Every key is
 * the prefix commonorder.enums.AlertFieldGuiName plus the field name in camel case, e.g.
 * OPEN_PL_INVERTED maps to the key ending OpenPlInverted.
 */
class AlertFieldGuiName {
    public static final LocalizableString CLOSED_PL_YTD = new LocalizableString("commonorder.enums.AlertFieldGuiName.ClosedPlYtd", "CLOSED PROFIT YTD");
    /**
     * The inverted partner of CLOSED_PL_YTD names the same metric from the loss side, so the text
     * reads CLOSED LOSS YTD.
     */
    public static final LocalizableString CLOSED_PL_YTD_INVERTED = new LocalizableString("commonorder.enums.AlertFieldGuiName.ClosedPlYtdInverted", "CLOSED LOSS YTD");
    public static final LocalizableString OPEN_PL = new LocalizableString("commonorder.enums.AlertFieldGuiName.OpenPl", "OPEN PROFIT");
    public static final LocalizableString OPEN_PL_INVERTED = new LocalizableString("commonorder.enums.AlertFieldGuiName.OpenPlInverted", "OPEN LOSS");
    public static final LocalizableString PORTFOLIO_DELTA = new LocalizableString("commonorder.enums.AlertFieldGuiName.PortfolioDelta", "PORTFOLIO DELTA");
    public static final LocalizableString PORTFOLIO_GAMMA = new LocalizableString("commonorder.enums.AlertFieldGuiName.PortfolioGamma", "PORTFOLIO GAMMA");
    public static final LocalizableString PORTFOLIO_THETA = new LocalizableString("commonorder.enums.AlertFieldGuiName.PortfolioTheta", "PORTFOLIO THETA");
    public static final LocalizableString PORTFOLIO_VEGA = new LocalizableString("commonorder.enums.AlertFieldGuiName.PortfolioVega", "PORTFOLIO VEGA");
    /**
     * One constant and one key cover two values, BP and DTBP, in a single label.
     */
    public static final LocalizableString STOCK_BP = new LocalizableString("commonorder.enums.AlertFieldGuiName.StockBp", "STOCK BP/DTBP");
    public static final LocalizableString OPTION_BP = new LocalizableString("commonorder.enums.AlertFieldGuiName.OptionBp", "OPTION BP/DTBP");
    public static final LocalizableString NET_LIQ_CHANGE = new LocalizableString("commonorder.enums.AlertFieldGuiName.NetLiqChange", "NET LIQ DAY CHANGE");
    public static final LocalizableString OMR = new LocalizableString("commonorder.enums.AlertFieldGuiName.Omr", "OVERALL MARGIN REQ");
    public static final LocalizableString FX_RISK_LEVEL = new LocalizableString("commonorder.enums.AlertFieldGuiName.FxRiskLevel", "FOREX RISK LEVEL");
    public static final LocalizableString FX_EQUITY = new LocalizableString("commonorder.enums.AlertFieldGuiName.FxEquity", "FOREX EQUITY");
    
    /**
     * The forex metrics repeat the profit/loss pairing for open, unrealized, settled and floating
     * PL. FX_BUYING_POWER ends the list without an inverted partner.
     */
    public static final LocalizableString FX_OPEN_PL = new LocalizableString("commonorder.enums.AlertFieldGuiName.FxOpenPl", "FX OPEN PROFIT");
    public static final LocalizableString FX_OPEN_PL_INVERTED = new LocalizableString("commonorder.enums.AlertFieldGuiName.FxOpenPlInverted", "FX OPEN LOSS");
    public static final LocalizableString FX_UNREALIZED_PL = new LocalizableString("commonorder.enums.AlertFieldGuiName.FxUnrealizedPl", "FX UNREALIZED PROFIT");
    public static final LocalizableString FX_UNREALIZED_PL_INVERTED = new LocalizableString("commonorder.enums.AlertFieldGuiName.FxUnrealizedPlInverted", "FX UNREALIZED LOSS");
    public static final LocalizableString FX_SETTLED_PL = new LocalizableString("commonorder.enums.AlertFieldGuiName.FxSettledPl", "FX SETTLED PROFIT");
    public static final LocalizableString FX_SETTLED_PL_INVERTED = new LocalizableString("commonorder.enums.AlertFieldGuiName.FxSettledPlInverted", "FX SETTLED LOSS");
    public static final LocalizableString FX_FLOATING_PL = new LocalizableString("commonorder.enums.AlertFieldGuiName.FxFloatingPl", "FX FLOATING PROFIT");
    public static final LocalizableString FX_FLOATING_PL_INVERTED = new LocalizableString("commonorder.enums.AlertFieldGuiName.FxFloatingPlInverted", "FX FLOATING LOSS");
    public static final LocalizableString FX_BUYING_POWER = new LocalizableString("commonorder.enums.AlertFieldGuiName.FxBuyingPower", "FOREX BP");
    
    /**
     * The constructor is private and empty, so the class is never instantiated.
     */
    private AlertFieldGuiName() {}
}
