/*
 * Lists the four trade directions, each with a sign, a short label, a full label and a
 * FundamentalType.
 */
package com.fenvetro.tos.thinkscript.strategies;

import com.fenvetro.tos.thinkscript.FundamentalType;

public enum OrderType {
    /**
     * The sign is +1 for the buying sides (BUY, COVER) and -1 for the selling sides (SHORT, SELL).
     * The buying sides pair with LOW and the selling sides with HIGH.
     */
    BUY(1, "Buy", FundamentalType.LOW, "Buy to Open"),
    SHORT(-1, "Short", FundamentalType.HIGH, "Sell to Open"),
    SELL(-1, "Sell", FundamentalType.HIGH, "Sell to Close"),
    COVER(1, "Cover", FundamentalType.LOW, "Buy to Close");

    private final int sign;
    private final String name;
    private final FundamentalType type;
    private final String fullName;

    OrderType(int sign, String name, FundamentalType type, String fullName) {
        this.sign = sign;
        this.name = name;
        this.type = type;
        this.fullName = fullName;
    }

    public int getSign() {
        return sign;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    public FundamentalType getFundamentalType() {
        return type;
    }
}
