/*
 * Describes order types, each with a routing abbreviation, a localizable GUI abbreviation, a GUI
 * name string fixed when OrderTypeGuiName initializes, labels for the price and stop-price fields,
 * and flags saying whether those fields apply. Labels and names come from the package-private
 * holder classes OrderTypeLabel and OrderTypeGuiName. Lookups work by enum name, with or without a
 * fallback, or by GUI name, and predicates group the trailing-stop, rollover and forex-system
 * types.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.localization.LocalizableString;

import java.util.EnumSet;
import java.util.Set;

public enum OrderType {
    /**
     * Arguments are abbreviation, GUI abbreviation, GUI name, price label, stop-price label,
     * hasPrice, hasStopPrice; types without a price or stop field pass OrderTypeLabel.EMPTY as its
     * label.
     */
    CANCEL("", OrderTypeLabel.EMPTY, OrderTypeGuiName.CANCEL, OrderTypeLabel.EMPTY, OrderTypeLabel.EMPTY, false, false),
    MARKET("MKT", OrderTypeLabel.MKT, OrderTypeGuiName.MARKET, OrderTypeLabel.MKT, OrderTypeLabel.EMPTY, false, false),
    LIMIT("LMT", OrderTypeLabel.LMT, OrderTypeGuiName.LIMIT, OrderTypeLabel.LMT, OrderTypeLabel.EMPTY, true, false),
    /**
     * STOP has a stop price but no price of its own, so its price label is MKT and only
     * hasStopPrice is true; STOPLIMIT below has both.
     */
    STOP("STP", OrderTypeLabel.STP, OrderTypeGuiName.STOP, OrderTypeLabel.MKT, OrderTypeLabel.STP, false, true),
    STOPLIMIT("STPLMT", OrderTypeLabel.STPLMT, OrderTypeGuiName.STOPLIMIT, OrderTypeLabel.LMT, OrderTypeLabel.STP, true, true),
    TRAILSTOP("TRSTP", OrderTypeLabel.TRSTP, OrderTypeGuiName.TRAILSTOP, OrderTypeLabel.MKT, OrderTypeLabel.TR, false, true),
    TRAILSTOPLIMIT("TRSTPLMT", OrderTypeLabel.TRSTPLMT, OrderTypeGuiName.TRAILSTOPLIMIT, OrderTypeLabel.LMT, OrderTypeLabel.TR, true, true),
    MOC("MOC", OrderTypeLabel.MOC, OrderTypeGuiName.MOC, OrderTypeLabel.MOC, OrderTypeLabel.EMPTY, false, false),
    LOC("LOC", OrderTypeLabel.LOC, OrderTypeGuiName.LOC, OrderTypeLabel.LOC, OrderTypeLabel.EMPTY, true, false),
    /**
     * The price label is the shorter EXE, while the GUI abbreviation is EXERCISE.
     */
    EXERCISE("EXERCISE", OrderTypeLabel.EXERCISE, OrderTypeGuiName.EXERCISE, OrderTypeLabel.EXE, OrderTypeLabel.EMPTY, false, false),
    AMOUNT("AMT", OrderTypeLabel.AMT, OrderTypeGuiName.AMOUNT, OrderTypeLabel.AMT, OrderTypeLabel.EMPTY, true, false),
    CONVERSION("CNV", OrderTypeLabel.CNV, OrderTypeGuiName.CONVERSION, OrderTypeLabel.CNV, OrderTypeLabel.EMPTY, true, false),
    ROLL_OPEN("ROP", OrderTypeLabel.ROP, OrderTypeGuiName.ROLL_OPEN, OrderTypeLabel.ROP, OrderTypeLabel.EMPTY, true, false),
    ROLL_CLOSE("RCL", OrderTypeLabel.RCL, OrderTypeGuiName.ROLL_CLOSE, OrderTypeLabel.RCL, OrderTypeLabel.EMPTY, true, false),
    CLOSE("CLS", OrderTypeLabel.CLS, OrderTypeGuiName.CLOSE, OrderTypeLabel.CLS, OrderTypeLabel.EMPTY, true, false),
    DIRECT_DEAL("DDL", OrderTypeLabel.DDL, OrderTypeGuiName.DIRECT_DEAL, OrderTypeLabel.DDL, OrderTypeLabel.EMPTY, false, false),
    RAQ("RAQ", OrderTypeLabel.RAQ, OrderTypeGuiName.RAQ, OrderTypeLabel.RAQ, OrderTypeLabel.EMPTY, false, false),
    NET_DEBIT("DBT", OrderTypeLabel.DBT, OrderTypeGuiName.NET_DEBIT, OrderTypeLabel.DBT, OrderTypeLabel.EMPTY, true, false),
    NET_CREDIT("CDT", OrderTypeLabel.CDT, OrderTypeGuiName.NET_CREDIT, OrderTypeLabel.CDT, OrderTypeLabel.EMPTY, true, false);

    public static final Set<OrderType> VALUES = EnumSet.allOf(OrderType.class);
    /**
     * Nine of the nineteen types; the trailing stops and the forex, deal, quote and net debit or
     * credit types are left out.
     */
    public static final Set<OrderType> ROUTING_VALUES = EnumSet.of(CANCEL, MARKET, LIMIT, STOP, STOPLIMIT, MOC, LOC, EXERCISE, AMOUNT);

    private final String abbreviation;
    private final LocalizableString guiAbbreviation;
    /**
     * Unlike the other texts, a plain String fixed at initialization; fromGuiName matches against
     * it.
     */
    private final String guiName;
    private final LocalizableString priceLabel;
    private final LocalizableString stopPriceLabel;
    private final boolean hasPrice;
    private final boolean hasStopPrice;

    private OrderType(String abbreviation, LocalizableString guiAbbreviation, String guiName, LocalizableString priceLabel, LocalizableString stopPriceLabel, boolean hasPrice, boolean hasStopPrice) {
        this.abbreviation = abbreviation;
        this.guiAbbreviation = guiAbbreviation;
        this.guiName = guiName;
        this.priceLabel = priceLabel;
        this.stopPriceLabel = stopPriceLabel;
        this.hasPrice = hasPrice;
        this.hasStopPrice = hasStopPrice;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public LocalizableString getGuiAbbreviation() {
        return guiAbbreviation;
    }

    public String getLocalizedGuiAbbreviation() {
        return guiAbbreviation.getLocalized();
    }

    public String getGuiName() {
        return guiName;
    }

    public String getLocalizedPriceLabel() {
        return priceLabel.getLocalized();
    }

    public String getLocalizedStopPriceLabel() {
        // Types without a stop price, such as LIMIT, return the localized form of
        // OrderTypeLabel.EMPTY.
        return stopPriceLabel.getLocalized();
    }

    public boolean hasPrice() {
        return hasPrice;
    }

    public boolean hasStopPrice() {
        return hasStopPrice;
    }

    public boolean isTrailStop() {
        return this == TRAILSTOP || this == TRAILSTOPLIMIT;
    }

    public boolean isRollover() {
        return this == ROLL_OPEN || this == ROLL_CLOSE;
    }

    /**
     * True for ROLL_OPEN, ROLL_CLOSE, CONVERSION and CLOSE.
     */
    public boolean isForexSystemOrder() {
        return isRollover() || this == CONVERSION || this == OrderType.CLOSE;
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for an unknown name and NullPointerException
     * for null.
     */
    public static OrderType find(String name) {
        return Enum.valueOf(OrderType.class, name);
    }

    /**
     * Null returns defType directly, since find would throw NullPointerException, which the catch
     * below does not handle; unknown names such as "XYZ" return defType through the catch.
     */
    public static OrderType find(String name, OrderType defType) {
        if (name == null) {
            return defType;
        }
        try {
            return OrderType.find(name);
        } catch (IllegalArgumentException e) {
            return defType;
        }
    }

    /**
     * VALUES iterates in declaration order, so the first type with an equal GUI name wins; null is
     * returned when none matches.
     */
    public static OrderType fromGuiName(String guiName) {
        return VALUES.stream()
                .filter(orderType -> orderType.getGuiName().equals(guiName))
                .findFirst()
                .orElse(null);
    }

}
