/*
 * Sorts futures symbols into FX, equity-index and rate groups. Each check first reduces the symbol
 * to its futures root with SymbolUtil.getFuturesRootSymbol, then looks that root up in fixed sets
 * of root:exchange strings. The sets are built once when the class loads and are only read
 * afterwards.
 */
package com.fenvetro.tos.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FuturesTypes {
    private FuturesTypes() {
    }

    /**
     * Each entry is a root and an exchange joined by a colon. A lookup succeeds only when the
     * reduced symbol carries the same exchange suffix, so /6E:XCME matches but a bare /6E does
     * not.
     */
    private static final Set<String> FX_FUTURES = new HashSet<>(Arrays.asList(
            "/6A:XCME,/6B:XCME,/6C:XCME,/M6A:XCME,/M6B:XCME,/M6E:XCME,/J7:XCME,/6E:XCME,/6J:XCME,/6M:XCME,/E7:XCME,/6N:XCME,/6S:XCME,/DX:IFUS".split(",")));

    private static final Set<String> EQUITIES_FUTURES = new HashSet<>(Arrays.asList(
            "/ES:XCME,/NQ:XCME,/YM:XCBT,/TF:IFUS,/EMD:XCME,/NKD:XCME,/RTY:XCME,/VX:XCBF,/MYM:XCBT,/MES:XCME,/MNQ:XCME,/M2K:XCME".split(",")));

    private static final Set<String> RT_FUTURES = new HashSet<>(Arrays.asList(
            "/ZT:XCBT,/ZF:XCBT,/ZB:XCBT,/ZN:XCBT,/SA:XCBT,/SR:XCBT,/I3:XCBT,/SI:XCBT,/UB:XCBT".split(",")));

    public static boolean isFXFutures(String symbol) {
        return FX_FUTURES.contains(SymbolUtil.getFuturesRootSymbol(symbol));
    }

    public static boolean isEquitiesFutures(String symbol) {
        return EQUITIES_FUTURES.contains(SymbolUtil.getFuturesRootSymbol(symbol));
    }

    public static boolean isRTFutures(String symbol) {
        return RT_FUTURES.contains(SymbolUtil.getFuturesRootSymbol(symbol));
    }

    /**
     * Matches the /SI root followed by any exchange suffix.
     */
    public static boolean isSilverFutures(String symbol) {
        // /SI:XCBT is also in RT_FUTURES, so a silver symbol passes both this check and
        // isRTFutures.
        return SymbolUtil.getFuturesRootSymbol(symbol).startsWith("/SI:");
    }

    /**
     * Non-futures symbols return false before any set lookup. Rate futures, and roots found in
     * none of the sets, both return true.
     */
    public static boolean isNonFXNonEQ(String symbol) {
        return SymbolUtil.isFuturesSymbol(symbol) && !isEquitiesFutures(symbol) && !isFXFutures(symbol);
    }
}
