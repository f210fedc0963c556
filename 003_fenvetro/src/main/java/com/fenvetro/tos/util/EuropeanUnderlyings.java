/*
 * Holds a fixed set of underlying symbols and answers whether a given symbol belongs to it; the
 * whole class is marked deprecated.
 */
package com.fenvetro.tos.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@Deprecated
public class EuropeanUnderlyings {
    /**
     * Built once at class initialization as a HashSet copy of the literal list, so lookups through
     * isEuropeanUnderlying take constant time on average; a symbol listed twice would simply be
     * stored once.
     */
    public static final Set<String> EUROPEAN_UNDERLYINGS =
        new HashSet<>(
            Arrays.asList(
                "BKX",
                "BTK",
                "BYT",
                "CMR",
                "CRX",
                "CYC",
                "CYX",
                "DDX",
                "DFI",
                "DFX",
                "DJR",
                "DJX",
                "DOT",
                "DRG",
                "DTX",
                "DUX",
                "DXL",
                "DXS",
                "EPX",
                "EUR",
                "EXQ",
                "FTZ",
                "FVX",
                "GOX",
                "HGX",
                "HHO",
                "HKO",
                "HSX",
                "HUI",
                "HVY",
                "IIX",
                "INX",
                "IRX",
                "IXK",
                "IXX",
                "IXZ",
                "JLO",
                "JPN",
                "KIX",
                "KRX",
                "KSX",
                "LSW",
                "MFX",
                "MID",
                "MNX",
                "MSH",
                "MUT",
                "MVR",
                "NBI",
                "NDX",
                "OIX",
                "OOG",
                "OSX",
                "POU",
                "POW",
                "POY",
                "RLG",
                "RLV",
                "RMN",
                "RND",
                "RUF",
                "RUI",
                "RUT",
                "RXS",
                "SCP",
                "SCQ",
                "SIN",
                "SML",
                "SPX",
                "STQ",
                "TNX",
                "TNY",
                "TXX",
                "TYX",
                "UKX",
                "UTY",
                "VIX",
                "XAL",
                "XBD",
                "XEO",
                "XMI",
                "XNG",
                "XSP",
                "XWE",
                "BPX",
                "CDD",
                "EUI",
                "YUK"));

    /**
     * Private so that the class is only used through its static members.
     */
    private EuropeanUnderlyings() {
    }

    public static boolean isEuropeanUnderlying(String symbol) {
        // Matching is exact and case-sensitive through String.equals: a lowercase spelling of a
        // listed symbol, or one carrying a suffix, returns false. A null argument also returns
        // false, because the set holds no null element.
        return EUROPEAN_UNDERLYINGS.contains(symbol);
    }
}
