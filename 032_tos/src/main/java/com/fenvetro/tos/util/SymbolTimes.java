package com.fenvetro.tos.util;

import com.fenvetro.util.CommonTimeUtil;
import com.fenvetro.util.IndexedSet;
import com.fenvetro.util.LongHashSet;
import com.fenvetro.util.LongSet;
import com.fenvetro.util.NumberKeyIndexer;
import com.fenvetro.util.Timing;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class SymbolTimes {

    /**
     * Offsets are milliseconds relative to day_end and are negative for times before midnight; see
     * calculateOffset.
     */
    private static final long FOREX_ROLL_OFFSET = calculateOffset("17:00");
    private static final long FOREX_ROLL_OFFSET_CST = calculateOffset("16:00");
    private static final long REGULAR_OFFSET = 0;
    private static final Map<String, Long> OFFSETS_MAP = new HashMap<>();

    private static final long[] ALL_OFFSETS;

    private static final String NYMEX_PLATINUM_FUTURES = "/PL:XNYM";
    private static final String NYMEX_MICRO_PLATINUM_FUTURES = "/PLM:XNYM";
    private static final String NYMEX_PALLADIUM_FUTURES = "/PA:XNYM";
    private static final Set<String> COPPER_FUTURES = new HashSet<>(Arrays.asList(
        "/HG:XCEC",   // COMEX Copper futures
        "/QC:XCEC",   // COMEX Quarter copper futures
        "/MHG:XCEC"   // COMEX Micro Copper futures
    ));
    private static final String DXY_SYMBOL = "$DXY";
    private static final long DXY_CST_OFFSET = calculateOffset("17:35");
    private static final long CRYPTO_CST_OFFSET = calculateOffset("16:00");
    private static final String XAO_SYMBOL = "XAO:AU";
    private static final long XAO_CST_OFFSET = calculateOffset("11:00");
    private static final String N225_SYMBOL = "N225:JP";
    private static final long N225_CST_OFFSET = calculateOffset("12:00");
    private static final String HSI_SYMBOL = "HSI:HK";
    private static final long HSI_CST_OFFSET = calculateOffset("13:00");
    private static final Set<String> NON_DEFAULT_TIMEZONE_TRADING_SYMBOLS = new HashSet<>(Arrays.asList(
            XAO_SYMBOL,
            N225_SYMBOL,
            HSI_SYMBOL
    ));

    private static final Set<String> GOLD_FUTURES = new HashSet<>(Arrays.asList(
        "/GC:XCEC",     // COMEX Gold futures
        "/YG:IFUS",     // ICEUS E-mini Gold futures
        "/QO:XCEC",     // COMEX Quarter Gold futures
        "/MGC:XCEC"     // COMEX Micro Gold futures
    ));

    private static final Set<String> SILVER_FUTURES = new HashSet<>(Arrays.asList(
        "/SI:IFLO",     // ICEUS London silver futures
        "/SI:XCEC",     // COMEX Silver futures
        "/YI:IFUS",     // ICEUS E-mini Silver futures
        "/QI:XCEC",     // COMEX Quarter Silver futures
        "/SIL:XCEC"     // COMEX 1000 OZ. Silver futures
    ));

    private static final Set<String> FX_FUTURES = new HashSet<>(Arrays.asList(
        "/6A:XCME",     // CME Australian Dollar futures
        "/6B:XCME",     // CME British Pound futures
        "/6C:XCME",     // CME Canadian Dollar futures
        "/6E:XCME",     // CME Euro FX futures
        "/6J:XCME",     // CME Japanese Yen futures
        "/6L:XCME",     // CME Brazilian Real futures
        "/6M:XCME",     // CME Mexican Peso futures
        "/6N:XCME",     // CME New Zealand Dollar futures
        "/6S:XCME",     // CME Swiss Franc futures
        "/6Z:XCME",     // CME South African Rand futures
        "/E7:XCME",     // CME E-Mini EUR/USD futures
        "/J7:XCME",     // CME E-Mini JPY/USD futures
        "/M6A:XCME",    // CME Micro AUD/USD futures
        "/M6B:XCME",    // CME Micro GBP/USD futures
        "/M6E:XCME",    // CME Micro EUR/USD futures
        "/MCD:XCME",    // CME Micro CAD/USD futures
        "/MSF:XCME",    // CME Micro CHF/USD futures
        "/DX:IFUS"      // ICEUS U.S. Dollar Index futures
    ));

    private static final Set<String> SOFR_FUTURES = new HashSet<>(Arrays.asList(
        "/SR1:XCME",    // CME One-Month SOFR futures
        "/SR3:XCME"     // CME Three-Month SOFR futures
    ));

    private static final Set<String> CME_INTEREST_RATE_FUTURES = new HashSet<>(Arrays.asList(
        "/GE:XCME",     // CME Eurodollar futures
        "/GLB:XCME",    // CME Eurodollar FRAs futures
        "/ZQ:XCBT",     // CBOT 30 Day Federal Funds futures
        "/UB:XCBT",     // CBOT Ultra Bond futures
        "/ZT:XCBT",     // CBOT Two-Year T-Note futures
        "/2YY:XCBT",    // CBOT Mini 2-Year T-Note futures
        "/ZF:XCBT",     // CBOT Five-Year T-Note futures
        "/5YY:XCBT",    // CBOT Mini 5-Year T-Note futures
        "/ZN:XCBT",     // CBOT Ten-Year T-Note futures
        "/10Y:XCBT",    // CBOT Mini 10-Year T-Note futures
        "/ZB:XCBT",     // CBOT Long-Term Treasury futures
        "/30Y:XCBT",    // CBOT Mini 30-Year T-Note Futures
        "/TN:XCBT"      // CME Ultra 10 Year U.S. T-Note Futures
    ));

    private static final Set<String> NYMEX_FUTURES = new HashSet<>(Arrays.asList(
        "/RB:XNYM",     // NYMEX RBOB Gasoline futures
        "/HO:XNYM",     // NYMEX Heating Oil futures
        "/NG:XNYM",     // NYMEX Natural Gas futures
        "/QG:XNYM",     // NYMEX E-Mini Natural Gas futures
        "/CL:XNYM",     // NYMEX Light Sweet Crude Oil futures
        "/MCL:XNYM",    // NYMEX Micro WTI Crude Oil futures
        "/QM:XNYM",     // NYMEX Crude Oil futures
        "/BZ:XNYM",     // NYMEX Brent Crude Oil last day futures
        "/BTC:XCME",    // CME Bitcoin futures
        "/ETH:XCME",    // CME Ethereum futures
        "/MBT:XCME",    // CME Micro Bitcoin futures
        "/AW:XCBT",
        "/MET:XCME",    // CME Micro Ether futures
        "/MHO:XNYM",    // NYMEX Micro Heating Oil futures
        "/MRB:XNYM",    // NYMEX Micro RBOB Gasoline Futures
        "/MNG:XNYM"     // NYMEX Micro Henry Hub Natural Gas futures
    ));

    private static final Set<String> CME_INTL_EQUITY_INDEX_FUTURES = new HashSet<>(Arrays.asList(
        "/NKD:XCME"     // CME U.S. Dollar denominated Nikkei/CME futures
    ));

    private static final Set<String> US_EQUITY_INDEX_FUTURES = new HashSet<>(Arrays.asList(
        "/ES:XCME",     // CME E-mini S&P 500 futures
        "/MES:XCME",    // CME Micro E-mini S&P 500 futures
        "/NQ:XCME",     // CME E-mini Nasdaq-100 futures
        "/MNQ:XCME",    // CME Micro E-mini Nasdaq-100 futures
        "/EMD:XCME",    // CME S&P MidCap 400 E-mini futures
        "/SMC:XCME",    // CME S&P MidCap 400 futures
        "/YM:XCBT",     // CBOT Dow Jones Ind Avg E-mini futures
        "/MYM:XCBT",    // CBOT Micro E-mini Dow Jones Ind Avg futures
        "/RTY:XCME",    // CME E-mini Russell 2000 Index futures
        "/M2K:XCME",    // CME Micro e-mini Russell 2000 futures
        "/MMC:XCME",    // CME E-mini Russell 2500 futures
        "/MSC:XCME",    // CME E-mini 600 SmallCap futures
        "/TF:IFUS",     // ICEUS Russell 2000 futures
        "/FNG:IFUS",    // ICEUS E-mini NYSE/FANG futures
        "/MME:IFUS"     // ICEUS E-mini NYSE Fang+ futures
    ));

    private static final Set<String> FREX_FUTURES = new HashSet<>(Arrays.asList(
        "/B5:FREX",     // FREX Brent Financial futures
        "/BDX:FREX",    // FREX Budget Margin futures
        "/LB5:FREX",    // FREX Brent Average Price futures
        "/TEC:FREX",    // FREX Argus European Coal futures
        "/LTEC:FREX"    // FREX Weekly 7500K Coal futures
    ));

    private static final String CBOE_VOLATILITY_INDEX_FUTURES = "/VX:XCBF";
    private static final String MINI_VOLATILITY_INDEX_FUTURES = "/VXM:XCBF";
    private static final String VLQ_FUTURES = "/VLQ:XCME";
    private static final String CBOE_BITCOIN_FUTURES = "/XBT:XCBF";
    private static final String SPIKES_VOLATILITY_FUTURES = "/SPK:XMGE";

    private static final Set<String> CBOT_AGRICULTURAL_FUTURES = new HashSet<>(Arrays.asList(
        "/ZC:XCBT",     // CBOT Corn futures
        "/ZS:XCBT",     // CBOT Soybean futures
        "/ZW:XCBT",     // CBOT Wheat futures
        "/ZM:XCBT",     // CBOT Soybean Meal futures
        "/ZL:XCBT",     // CBOT Soybean Oil futures
        "/ZO:XCBT",     // CBOT Oat futures
        "/ZR:XCBT",     // CBOT Rough Rice futures
        "/KE:XCBT"      // CBOT KC HRW Wheat futures
    ));

    private static final Set<String> CBOT_MINI_AGRICULTURAL_FUTURES = new HashSet<>(Arrays.asList(
        "/XK:XCBT",     // CBOT Mini-Sized Soybean futures
        "/XW:XCBT",     // CBOT Mini-sized Wheat futures
        "/XC:XCBT"      // CBOT Mini-Sized Corn futures
    ));

    private static final Set<String> CME_LIVESTOCK_FUTURES = new HashSet<>(Arrays.asList(
        "/LE:XCME",     // CME Live Cattle futures
        "/HE:XCME",     // CME Lean Hog futures
        "/GF:XCME"      // CME Feeder Cattle futures
    ));

    private static final Set<String> CME_LUMBER_FUTURES = new HashSet<>(Arrays.asList(
        "/LBS:XCME",    // CME Lumber futures
        "/LBR:XCME"     // CME Random Length Lumber futures
    ));

    private static final String MGE_WHEAT_FUTURES = "/MWE:XMGE";

    static {
        IndexedSet<Long, Long> all = new IndexedSet<>(new NumberKeyIndexer<Long>() {
            @Override
            public long getNumberKey(Long value) {
                return value;
            }
        });
        // The static block reads OFFSETS_MAP and CRYPTO_CST_OFFSET, and static initializers run in
        // textual order, so both declarations must stay above this block.
        all.add(REGULAR_OFFSET);
        all.add(CRYPTO_CST_OFFSET);

        // Each futures root maps to the offset parsed from its time. A root listed twice keeps the
        // last entry's offset. Every entry time must be in "HH:mm" form, as calculateOffset
        // requires.
        for (Futures.Entry e : Futures.FUTURES) {
            long offset = calculateOffset(e.time);
            if (!all.containsKey(offset))
                all.add(offset);
            // getByKey returns the Long already stored, so roots with equal offsets share one
            // boxed value.
            OFFSETS_MAP.put(e.rootWithNamespace, all.getByKey(offset));
        }
        // ALL_OFFSETS holds each distinct offset once: the regular and crypto offsets plus every
        // futures offset. Its order follows the set's iteration, which is why getAllRolloverTimes
        // sorts its own result.
        ALL_OFFSETS = new long[all.size()];
        int i = 0;
        for (Long ofs : all)
            ALL_OFFSETS[i++] = ofs;
    }

    private SymbolTimes() {}

    /**
     * Returns rollover day end time in GMT for a given symbol & GMT day identifier.
     * @param day_id day identifier in GMT
     * @param symbol symbol for which rollover time is calculated
     * @return rollover day end time
     */
    public static long getRolloverTime(int day_id, String symbol) {
        // rollover time is pre-defined on 17:00 EST
        // (actual CST time depends on day light saving corrections)
        Timing.Day day = Timing.CST.getById(day_id);
        // The id is resolved against the CST calendar, so day_end is the end of that CST day.
        return getRolloverTime(day, symbol);
    }

    /**
     * Returns rollover day end time in GMT for a given symbol and {@link Timing.Day}.
     * @param day returned by {@link Timing} methods
     * @param symbol symbol for which rollover time is calculated
     * @return rollover day end time
     */
    public static long getRolloverTime(Timing.Day day, String symbol) {
        // Order matters here. Forex wins over everything, and spreads are checked before plain
        // futures, so a spread follows its first leg.
        if (ForexSymbolUtil.isForexSymbol(symbol))
            return getForexRollover(day);
        if (SymbolUtil.isSpreadSymbol(symbol))
            return getSpreadRollover(day, symbol);
        if (SymbolUtil.isFuturesSymbol(symbol))
            return getFuturesRollover(day, symbol);
        if (DXY_SYMBOL.equals(symbol))
            return day.day_end + DXY_CST_OFFSET;
        if (SymbolUtil.isCryptoSymbol(symbol))
            return day.day_end + CRYPTO_CST_OFFSET;
        if (XAO_SYMBOL.equals(symbol))
            return day.day_end + XAO_CST_OFFSET;
        if (N225_SYMBOL.equals(symbol))
            return day.day_end + N225_CST_OFFSET;
        if (HSI_SYMBOL.equals(symbol))
            return day.day_end + HSI_CST_OFFSET;
        // REGULAR_OFFSET is zero, so any unmatched symbol rolls exactly at the CST day_end.
        return day.day_end + REGULAR_OFFSET;
    }

    private static long getSpreadRollover(Timing.Day day, String symbol) {
        int i = symbol.indexOf('-');
        // A spread with no '-' rolls at day_end like a regular symbol.
        if (i < 0)
            return day.day_end + REGULAR_OFFSET;
        // The first character is skipped and only the first leg, up to the first '-', is used. For
        // "=A-B" the rollover comes from "A".
        return getFuturesRollover(day, symbol.substring(1, i));
    }

    // Futures roll at their configured offset, 5 minutes earlier on the 7th day of the week
    private static long getFuturesRollover(Timing.Day day, String symbol) {
        long offset = REGULAR_OFFSET;
        String root = SymbolUtil.getFuturesRootSymbol(symbol);
        Long ofs = OFFSETS_MAP.get(root);
        // Roots not found in OFFSETS_MAP roll at day_end with no seventh-day adjustment.
        if (ofs != null) {
            offset = ofs;
            if (day.dayOfWeekNumber() == 7)
                offset -= 300000;
        }
        return day.day_end + offset;
    }

    /**
     * Returns rollover day end time in GMT for a given {@link CompositeSymbol} and GMT day identifier.
     * @param dayId day identifier in GMT
     * @param compositeSymbol composite symbol for which rollover time is calculated
     * @return rollover day end time
     */
    public static long getCompositeRollover(int dayId, CompositeSymbol compositeSymbol) {
        Timing.Day day = Timing.CST.getById(dayId);
        return getCompositeRollover(day, compositeSymbol);
    }

    /**
     * Returns rollover day end time in GMT for a given {@link CompositeSymbol} and a {@link Timing.Day}.
     * @param cstDay returned by {@link Timing} methods
     * @param compositeSymbol composite symbol for which rollover time is calculated
     * @return rollover day end time
     */
    public static long getCompositeRollover(Timing.Day cstDay, CompositeSymbol compositeSymbol) {
        // A futures spread rolls with its first component only.
        if (compositeSymbol.isFuturesSpread()) {
            return getFuturesRollover(cstDay, compositeSymbol.getSymbol(0));
        } else if (compositeSymbol.isEmpty()) {
            return getRolloverTime(cstDay, compositeSymbol.toString());
        }

        // the spread equation is ignored, the latest component rollover is used
        long max = Long.MIN_VALUE;
        for (CompositeSymbol.Component component : compositeSymbol) {
            max = Math.max(max, getRolloverTime(cstDay, component.getSymbol()));
        }
        // If the composite yields no components, this is Long.MIN_VALUE.
        return max;
    }

    /**
     * Returns all possible rollover times in milliseconds GMT that may occur during a given GMT day.
     * The resulting array will not contain any duplicates and will be sorted in ascending order.
     * It always includes rollover potential time for GMT day as well as all rollover times for CST day.
     */
    public static long[] getAllRolloverTimes(int day_id) {
        LongSet all_rollovers = new LongHashSet();
        // The GMT day end is added besides the CST-based times. The set drops duplicates, for
        // example when two offsets land on the same instant.
        all_rollovers.add(Timing.GMT.getById(day_id).day_end);
        Timing.Day day = Timing.CST.getById(day_id);
        for (long ofs : ALL_OFFSETS)
            all_rollovers.add(day.day_end + ofs);
        long[] result = all_rollovers.toLongArray();
        // Hash set order is unspecified, so sorting gives the ascending order the contract
        // promises.
        Arrays.sort(result);
        return result;
    }

    public static boolean hasRTH(int day_id, String symbol) {
        // The checks run in this order: crypto never has RTH, then a non-trading CST day excludes
        // every other symbol, then regular symbols always qualify.
        if (SymbolUtil.isCryptoSymbol(symbol))
            return false;
        Timing.Day day = Timing.CST.getById(day_id);
        if (!day.isTrading())
            return false;
        if (SymbolUtil.isRegularSymbol(symbol))
            return true;
        if (!SymbolUtil.isFuturesSymbol(symbol))
            return false;

        String root = SymbolUtil.getFuturesRootSymbol(symbol);
        // Only futures whose root is in one of these groups have RTH. Other futures and other
        // non-futures symbols return false.
        return
            NYMEX_PLATINUM_FUTURES.equals(root) ||
            NYMEX_MICRO_PLATINUM_FUTURES.equals(root) ||
            NYMEX_PALLADIUM_FUTURES.equals(root) ||
            COPPER_FUTURES.contains(root) ||
            GOLD_FUTURES.contains(root) ||
            SILVER_FUTURES.contains(root) ||
            FX_FUTURES.contains(root) ||
            CME_INTEREST_RATE_FUTURES.contains(root) ||
            NYMEX_FUTURES.contains(root) ||
            CME_INTL_EQUITY_INDEX_FUTURES.contains(root) ||
            CBOT_AGRICULTURAL_FUTURES.contains(root) ||
            CME_LIVESTOCK_FUTURES.contains(root) ||
            CME_LUMBER_FUTURES.contains(root) ||
            US_EQUITY_INDEX_FUTURES.contains(root) ||
            CBOT_MINI_AGRICULTURAL_FUTURES.contains(root) ||
            CBOE_VOLATILITY_INDEX_FUTURES.equals(root) ||
            MINI_VOLATILITY_INDEX_FUTURES.equals(root) ||
            VLQ_FUTURES.equals(root) ||
            CBOE_BITCOIN_FUTURES.equals(root) ||
            FREX_FUTURES.contains(root) ||
            MGE_WHEAT_FUTURES.equals(root) ||
            SOFR_FUTURES.contains(root) ||
            SPIKES_VOLATILITY_FUTURES.equals(root);
    }

    /**
     * Returns start minute of RTH session for a symbol.
     *
     * Note, this method requires a symbol adjusted to trading day in Chicago time zone.
     */
    public static long getStartOfRth(String symbol) {
        if (SymbolUtil.isCryptoSymbol(symbol))
            return TimeDef.BEGIN_TRADING_CRYPTO;
        if (XAO_SYMBOL.equals(symbol))
            return TimeDef.BEGIN_XAO_RTH;
        if (N225_SYMBOL.equals(symbol))
            return TimeDef.BEGIN_N255_RTH;
        if (HSI_SYMBOL.equals(symbol))
            return TimeDef.BEGIN_HSI_RTH;
        // DXY continues to the group lookups even when isFuturesSymbol rejects it. It is matched
        // below by the full symbol, not by root.
        if (!SymbolUtil.isFuturesSymbol(symbol) && !DXY_SYMBOL.equals(symbol))
            return TimeDef.BEGIN_TRADING;

        String root = SymbolUtil.getFuturesRootSymbol(symbol);
        if (NYMEX_PLATINUM_FUTURES.equals(root))
            return TimeDef.BEGIN_NYMEX_PLATINUM_FUTURES_RTH;
        if (NYMEX_MICRO_PLATINUM_FUTURES.equals(root))
            return TimeDef.BEGIN_NYMEX_MICRO_PLATINUM_FUTURES_RTH;
        if (NYMEX_PALLADIUM_FUTURES.equals(root))
            return TimeDef.BEGIN_NYMEX_PALLADIUM_FUTURES_RTH;
        if (COPPER_FUTURES.contains(root))
            return TimeDef.BEGIN_COMEX_COPPER_FUTURES_RTH;
        if (GOLD_FUTURES.contains(root))
            return TimeDef.BEGIN_COMEX_GOLD_FUTURES_RTH;
        if (SILVER_FUTURES.contains(root))
            return TimeDef.BEGIN_COMEX_SILVER_FUTURES_RTH;
        // DXY and SOFR futures share the FX futures RTH start.
        if (FX_FUTURES.contains(root) || DXY_SYMBOL.equals(symbol) || SOFR_FUTURES.contains(root))
            return TimeDef.BEGIN_FX_FUTURES_RTH;
        if (CME_INTEREST_RATE_FUTURES.contains(root))
            return TimeDef.BEGIN_CME_INTEREST_RATE_FUTURES_RTH;
        if (NYMEX_FUTURES.contains(root))
            return TimeDef.BEGIN_NYMEX_FUTURES_RTH;
        if (CME_INTL_EQUITY_INDEX_FUTURES.contains(root))
            return TimeDef.BEGIN_CME_INTL_EQUITY_INDEX_FUTURES_RTH;
        if (CBOT_AGRICULTURAL_FUTURES.contains(root))
            return TimeDef.BEGIN_CBOT_AGRICULTURAL_RTH;
        if (CME_LIVESTOCK_FUTURES.contains(root))
            return TimeDef.BEGIN_CME_LIVESTOCK_RTH;
        if (CME_LUMBER_FUTURES.contains(root))
            return TimeDef.BEGIN_CME_LUMBER_RTH;
        return TimeDef.BEGIN_TRADING;
    }

    /**
     * Returns RTH session start time for a symbol & CST day identifier.
     * @param day_id day identifier in CST
     * @param symbol symbol for which RTH session start time is calculated
     * @return RTH session start time
     */
    public static long getRTHStartTime(int day_id, String symbol) {
        // day_end minus 24 hours is the start of a 24-hour CST day, and the TimeDef value is added
        // to it as milliseconds. A start of 8:30 (30,600,000 ms) gives 8:30 on that day.
        return Timing.CST.getById(day_id).day_end + getStartOfRth(symbol) - 24 * 60 * 60 * 1000L;
    }

    /**
     * Returns end of trading minute time for a symbol. This method will return the actual time
     * regardless of the trading prevalence for the symbol. It just returns the spec time.
     *
     * Note, this method doesn't DST support and thus requires a symbol adjusted to trading day in Chicago time zone.
     */
    public static long getEndOfTradingTime(String symbol) {
        if (SymbolUtil.isCryptoSymbol(symbol))
            return TimeDef.END_TRADING_CRYPTO;
        if (XAO_SYMBOL.equals(symbol))
            return TimeDef.END_XAO_RTH;
        if (N225_SYMBOL.equals(symbol))
            return TimeDef.END_N255_RTH;
        if (HSI_SYMBOL.equals(symbol))
            return TimeDef.END_HSI_RTH;
        if (!SymbolUtil.isFuturesSymbol(symbol))
            return TimeDef.END_TRADING;

        String root = SymbolUtil.getFuturesRootSymbol(symbol);
        if (CBOT_AGRICULTURAL_FUTURES.contains(root))
            return TimeDef.END_CBOT_AGRICULTURAL;
        if (CME_LIVESTOCK_FUTURES.contains(root))
            return TimeDef.END_CME_LIVESTOCK;
        if (CME_LUMBER_FUTURES.contains(root))
            return TimeDef.END_CME_LUMBER;
        if (MGE_WHEAT_FUTURES.equals(root))
            return TimeDef.END_MGE_FUTURES_RTH;
        // Groups are checked in this order. A root matching none of them ends at END_TRADING.
        if (CME_INTL_EQUITY_INDEX_FUTURES.contains(root) || US_EQUITY_INDEX_FUTURES.contains(root) ||
            CBOE_VOLATILITY_INDEX_FUTURES.equals(root) || MINI_VOLATILITY_INDEX_FUTURES.equals(root) ||
            VLQ_FUTURES.equals(root) || CBOE_BITCOIN_FUTURES.equals(root) ||
            SPIKES_VOLATILITY_FUTURES.equals(root))
            return TimeDef.END_EXTRA_15M_TRADING;
        if (GOLD_FUTURES.contains(root) || SILVER_FUTURES.contains(root) || FX_FUTURES.contains(root) ||
            CME_INTEREST_RATE_FUTURES.contains(root) || FREX_FUTURES.contains(root) ||
            SOFR_FUTURES.contains(root))
            return TimeDef.END_OTHER_FUTURES_TRADING;
        return TimeDef.END_TRADING;
    }

    /**
     * Returns end of RTH session minute time for a symbol.
     *
     * Note, this method doesn't DST support and thus requires a symbol adjusted to trading day in Chicago time zone.
     */
    public static long getEndOfRth(String symbol) {
        // Non-futures symbols other than DXY have an RTH end equal to their end of trading.
        if (!SymbolUtil.isFuturesSymbol(symbol) && !DXY_SYMBOL.equals(symbol))
            return getEndOfTradingTime(symbol);

        String root = SymbolUtil.getFuturesRootSymbol(symbol);
        if (NYMEX_PLATINUM_FUTURES.equals(root))
            return TimeDef.END_NYMEX_PLATINUM_FUTURES_RTH;
        if (NYMEX_MICRO_PLATINUM_FUTURES.equals(root))
            return TimeDef.END_NYMEX_MICRO_PLATINUM_FUTURES_RTH;
        if (NYMEX_PALLADIUM_FUTURES.equals(root))
            return TimeDef.END_NYMEX_PALLADIUM_FUTURES_RTH;
        if (COPPER_FUTURES.contains(root))
            return TimeDef.END_COMEX_COPPER_FUTURES_RTH;
        if (GOLD_FUTURES.contains(root))
            return TimeDef.END_COMEX_GOLD_FUTURES_RTH;
        if (SILVER_FUTURES.contains(root))
            return TimeDef.END_COMEX_SILVER_FUTURES_RTH;
        if (FX_FUTURES.contains(root) || DXY_SYMBOL.equals(symbol) || SOFR_FUTURES.contains(root))
            return TimeDef.END_FX_FUTURES_RTH;
        if (CME_INTEREST_RATE_FUTURES.contains(root))
            return TimeDef.END_CME_INTEREST_RATE_FUTURES_RTH;
        if (NYMEX_FUTURES.contains(root))
            return TimeDef.END_NYMEX_FUTURES_RTH;
        if (CBOT_MINI_AGRICULTURAL_FUTURES.contains(root))
            return TimeDef.END_CBOT_MINI_AGRICULTURAL;
        // Groups without their own RTH end here, such as agricultural, livestock, lumber and
        // equity index futures, take it from getEndOfTradingTime. That method receives the root,
        // not the full symbol.
        return getEndOfTradingTime(root);
    }

    /**
     * Returns RTH session end time for a symbol.
     * @param day_id day identifier in CST
     * @param symbol symbol for which RTH session end time is calculated
     * @return RTH session end time
     */
    public static long getRTHEndTime(int day_id, String symbol) {
        // Same arithmetic as getRTHStartTime, using the RTH end.
        return Timing.CST.getById(day_id).day_end + getEndOfRth(symbol) - 24 * 60 * 60 * 1000L;
    }

    public static long getForexRollover(int day_id) {
        return getForexRollover(Timing.CST.getById(day_id));
    }

    public static long getForexRollover(Timing.Day cstDay) {
        // FOREX_ROLL_OFFSET_CST is 16:00, eight hours before the CST day_end.
        return cstDay.day_end + FOREX_ROLL_OFFSET_CST;
    }

    public static boolean isForexTradingTime(long time) {
        Timing.Day day = Timing.EST.getByTime(time);

        // day of week numbers: 5 is Friday, 7 is Sunday
        int dayOfWeekNumber = day.dayOfWeekNumber();
        // Days 1 to 4 are always trading. Only Friday through Sunday need the window check.
        if (dayOfWeekNumber < 5)
            return true;

        // Friday is 5 and Sunday is 7. For Friday, Saturday and Sunday this steps back 0, 1 or 2
        // days to that weekend's Friday, and the next line steps forward 2, 1 or 0 days to its
        // Sunday.
        Timing.Day friday = Timing.EST.getById(day.day_id - Math.abs(day.dayOfWeekNumber() - 5));
        Timing.Day sunday = Timing.EST.getById(day.day_id + Math.abs(day.dayOfWeekNumber() - 7));

        // The closed window is [Friday 17:00:00.001, Sunday 17:00:00.001) EST. The Friday 17:00
        // instant itself still counts as trading, and trading resumes one millisecond after Sunday
        // 17:00.
        long leftEdge = friday.day_end + FOREX_ROLL_OFFSET + 1;
        long rightEdge = sunday.day_end + FOREX_ROLL_OFFSET + 1;

        return time < leftEdge || time >= rightEdge;
    }

    /**
     * Bounds in milliseconds GMT. getContractPeriod fills them as a half-open month.
     */
    public static class Period {
        public long start;
        public long end;
    }

    public static Period getContractPeriod(String symbol) {
        if (!SymbolUtil.isFuturesSymbol(symbol))
            return null;
        int length = symbol.length();
        // Symbols shorter than 4 characters give null, as do unparsable expirations below.
        if (length < 4)
            return null;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The day is set to 1 before the month and year are set. Otherwise a current date of the
        // 31st would roll a shorter target month into the next one.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        CommonTimeUtil.roundToPreviousMidnight(calendar);

        FuturesExpiration expiration = FuturesExpiration.fromFutures(symbol);
        if (expiration == FuturesExpiration.UNPARSABLE)
            return null;
        calendar.set(Calendar.MONTH, expiration.getMonth());
        calendar.set(Calendar.YEAR, expiration.getYear());

        Period result = new Period();
        // start is midnight GMT on the first of the expiration month. end is the first of the
        // following month and is exclusive. add carries December into January of the next year.
        result.start = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, 1);
        result.end = calendar.getTimeInMillis();

        return result;
    }

    /**
     * This is an exact match on the whole symbol, so only XAO:AU, N225:JP and HSI:HK qualify.
     */
    public static boolean isNonDefaultTimeZoneTradingSymbol(String symbol) {
        return NON_DEFAULT_TIMEZONE_TRADING_SYMBOLS.contains(symbol);
    }

    private static long calculateOffset(String hh_mm) {
        int ind = hh_mm.indexOf(':');
        int hh = Integer.parseInt(hh_mm.substring(0, ind));
        int mm = Integer.parseInt(hh_mm.substring(ind + 1, hh_mm.length()));
        // Converts a time of day into an offset from day_end, the end of the day, so the offset is
        // negative. "17:00" gives (17 * 60 + 0) * 60000 - 86,400,000 = -25,200,000 ms, seven hours
        // before day_end, and "16:00" gives -28,800,000. The text must contain ':', otherwise
        // substring throws, and during static initialization that fails the class.
        return (hh * 60 + mm) * 60000L - 24 * 60 * 60 * 1000L;
    }
}
