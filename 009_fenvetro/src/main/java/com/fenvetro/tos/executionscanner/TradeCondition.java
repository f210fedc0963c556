/*
 * Decodes the raw trade-condition string of an execution into a set of TradeCondition values,
 * choosing the lookup rules by instrument type and listed exchange. Static blocks fill the
 * character tables for each venue: OPRA for options on non-futures, CFE, two-level CME and ICE
 * tables, and NYSE, NASDAQ and OTCBB tables for stocks. They also fill exemption-flag tables that
 * gate the second stock character. extract only reads these tables. Java runs static initializers
 * in source order, so the last block can build the name index, the futures union and
 * USED_CONDITIONS_COUNT from the tables filled before it. Decoding failures go to an optional
 * logger and yield an empty set rather than an exception.
 */
package com.fenvetro.tos.executionscanner;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.InstrumentType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collection of trade conditions.
 */
public enum TradeCondition {
    /**
     * Each constant carries a display name, returned by toString and indexed for findByName, and a
     * free-text description. REGULAR is reached from NYSE '@' and ' ', NASDAQ and OTCBB '@', CME
     * level-two "0" and ICE level-two ' '.
     */
    REGULAR("Regular", "Regular trade"),
    CANC("Cancel", "Transaction previously reported is now to be cancelled"),
    OUT_OF_SEQ("OutOfSeq", "Transaction is being reported late and is out-of-sequence"),
    CANCLAST("CancLast", "Cancel the most recent trade report that is qualified to set the last"),
    CANCOPEN("CancOpen", "Cancel the opening trade report"),
    OPEN_OUT_OF_SEQ("OpenOutOfSeq", "Transaction is a late report of the opening trade and is out of sequence"),
    CANCONLY("CancOnly", "Cancel the only trade report. There is only one trade report, cancel it"),
    /**
     * The display name differs from the constant name, so a lookup by text must use
     * findByName("OpenReportInSeq") and not valueOf.
     */
    OPEN("OpenReportInSeq", "Opening report"),
    AUTOMATIC_EXECUTION("AutomaticExecution", "Transaction was executed electronically. Process as a regular transaction"),
    REOPEN("Reopen", "Transaction is a reopening of an option contract in which trading has been previously halted. Process as a regular transaction"),
    ADJ_TERMS("AdjTerms", "Transaction is an option contract for which the terms have been adjusted to reflect a stock dividend, stock split, or similar event. Process as a regular transaction"),
    SPREAD("Spread", "Spread between 2 options"),
    STRADDLE("Straddle", "Straddle between 2 options"),
    BUY_WRITE("BuyWrite", "This is the option part of a covered call"),
    COMBO("Combo", "A buy and a sell in 2 or more options"),
    /**
     * OPRA maps 'N' to STPD and 'O' to CANCSTPD.
     */
    STPD("Stpd", "Traded at price agreed upon by the floor following a non-stopped trade of the same series at the same price"),
    CANCSTPD("CancStpd", "Cancel the trade report that has the condition STPD"),

    /**
     * These four are reached through OPRA codes 'R', 'S', 'T' and 'X'. SWEEP is also NYSE and
     * NASDAQ 'F', which in the second stock position must pass the exemption check in extract.
     */
    STOPPED_IM("StoppedIM", "Transaction was the execution of an order that was ‘stopped’ at a price that did not constitute a Trade-Through on another market at the time of the stop"),
    SWEEP("IntermarketSweep", "Transaction was the execution of an order identified as an Intermarket Sweep Order"),
    BENCHMARK("BenchmarkTrade", "Transaction reflects the execution of a ‘benchmark trade’"),
    THROUGH_EXEMPT("TradeThroughExempt", "Transaction is Trade Through Exempt. The transaction should be treated like a regular sale"),

    /**
     * BLOCK_TRADE is shared by three futures venues: CFE 'Y', CME level-one "B" and ICE level-two
     * 'K'.
     */
    BLOCK_TRADE("BlockTrade", "Minimum order size requirements that vary according to product and order type. Only negotiated with futures, options on futures, and CBOT swap trades (excludes all other basis trades)"),
    EXCHANGE_FOR_PHYSICAL("ExchangeForPhysical", "Privately negotiated and simultaneous exchange of a futures position for a cash position"),
    /**
     * The display name is "ExchangeForPhysicalPreviousDay", not derived from the constant name.
     * CFE 'W' maps here.
     */
    FUTURES_FOR_PHYSICAL_PREVIOUS_DAY("ExchangeForPhysicalPreviousDay", "Exchange for physical for the previous day"),
    CANCEL_PREVIOUS_DAY("CancelPreviousDay", "Cancel (bust) of a previous day trade"),
    BLOCK_TRADE_PREVIOUS_DAY("BlockTradePreviousDay", "Block trade for the previous day"),

    /**
     * These two system-priced legs are the only ICE level-one results, from 'S' and 'C' in the
     * first character.
     */
    SYSTEM_PRICED_LEG("SystemPricedLeg", "System Priced Leg"),
    SYSTEM_PRICED_CRACK_SPREAD_LEG("SystemPricedCrackSpreadLeg", "System Priced Crack Spread Leg"),
    EXCHANGE_FOR_SWAP("ExchangeFutureForSwap", "Exchange future for swap"),
    EXCHANGE_OPTIONS_FOR_OPTIONS("ExchangeOptionsForOptions", "Privately negotiated exchange of an Exchange option position for a corresponding OTC instrument or instrument with similar characteristics"),
    EXCHANGE_FOR_MARKET("ExchangeFutureForMarket", "Exchange of futures for (related) market"),
    GUARANTEED_CROSS("GuaranteedCross", "Guaranteed cross"),
    BASIS("Basis", "Basis"),
    BILATERIAL_OFF_EXCHANGE("BilateralOffExchange", "Bilateral off-exchange trade"),
    ASSET_ALLOCATION("AssetAllocation", "Asset allocation"),

    /**
     * These are CME level-two results, decoded from strings such as "BT22". EXCHANGE_FOR_RISK is
     * the exception: it is CME level-one "R".
     */
    EXCHANGE_FOR_RISK("ExchangeForRisk", "Exchange for risk"),
    TRANSFER("Transfer", "Transfer"),
    OVER_COUNTER_NEGOTIATED("OverCounterPrivatelyNegotiated", "Over the counter privately negotiated trades (OPNT)"),
    FUTURES_FOR_FORWARDS("FuturesForForwards", "Substitution of futures for forwards"),
    OPTION_EXERCISE("OptionExercise", "Option exercise"),
    /**
     * The display name is spelled "CmeNonStandardSettlement", and findByName matches only that
     * spelling.
     */
    CME_NON_STANDART_SETTLEMENT("CmeNonStandardSettlement", "CME non-standard settlement"),
    LARGE_NOTIONAL_SWAP("LargeNotionalOffFacilitySwap", "Large notional off facility swap"),
    EXCHANGE_BASIS_FACILITY("ExchangeBasisFacility", "Exchange basis facility"),
    NETTED("NettedTrade", "Netted trade"),
    BLOCK_SWAP("BlockSwap", "Block swap trade"),
    CREDIT_EVENT("CreditEvent", "Credit event trade"),
    SUCCESSION_EVENT("SuccessionEvent", "Succession event trade"),

    /**
     * From here on the constants are stock conditions reached through the NYSE, NASDAQ and OTCBB
     * tables. Whether one exists depends on the table; for example, ACQUISITION is only NASDAQ
     * 'A'.
     */
    ACQUISITION("Acquisition", "Transaction on exchange as a result of an Exchange Acquisition"),
    BUNCHED("Bunched", "Aggregate of 2 or more Regular trades at same price within 60 seconds and each trade size not greater than 10,000"),
    CASH("CashTrade", "A transaction that calls for the delivery of securities and payment on the same day the trade took place"),
    DISTRIBUTION("Distribution", "Sale of a large block of stock in such a manner that the price is not adversely affected"),
    BUNCHED_LATE("BunchedLate", "Several trades were bunched into one trade report, and the report is late"),
    PRICE_VARIATION("PriceVariation", "Denotes a regular market  session trade transaction that carries a price that is significantly away from the prevailing consolidated or  primary market value at the time of the transaction"),
    ODD_LOT("OddLotTrade", "The Odd Lot Trade modifier will distinguish a trade resulting from a market center's execution in increments less than the defined round lot size"),
    RULE_127_155("Rule127or155", "NYSE rules 127, 155. Sale of block at one clean-up price"),
    LATE_REPORTED("LateReported", "Is used when a trade prints in sequence but is reported late OR the trade is printed by Amex in conformance to the One or Two Point Rule"),
    MARKET_CLOSE("MCOfficialClose", "Indicates the 'Official' closing value as determined by a Market Center. Transaction report will contain the market center generated closing price"),
    NEXT_DAY("NextDayTrade", "Calls for the delivery of securities between one and four days after the trade date"),
    MARKET_OPENING("MarketOpening", "The transaction or group of transactions reported as a result of a single-priced opening event by the Market Center"),
    PRIOR_REFERENCE("PriorReferencePrice", "An executed trade that relates to an obligation to trade at an earlier point in the trading day or that refers to a prior referenced price"),
    MARKET_OFFICIAL_OPEN("MCOfficialOpen", "Indicates the 'Official' opening value as determined by a Market Center"),
    SELLER("Seller", "A Seller’s option transaction is a special transaction that gives the seller the right to deliver the stock at any time within a specific period, ranging from not less than four calendar days to not more than sixty calendar days"),
    SPLIT("SplitTrade", "An execution in two markets when the specialist or Market Maker in the market first receiving the order agrees to execute a portion of it at whatever price is realized in another market to which the balance of the order is forwarded for execution"),
    EXTENDED_HOURS("ExtendedHours", "A trade executed before or after the regular US market hours"),
    EXTENDED_HOURS_LATE("ExtendedHoursLate", "Identifies extended trading hours trades that are reported more than 90 seconds after execution"),
    STOCK_OPTION("StockOptionTrade", "Is used to identify cash equities transactions which are related to options transactions and therefore potentially subject to cancellation if market conditions of the options leg(s) prevent the execution of the stock-option order at the price agreed upon"),
    CONTINGENT_TRADE("ContingentTrade", "The Contingent Trade sale condition code is used to identify transactions where the execution of the transaction is contingent upon some event"),
    AVG_PRICE("AveragePriceTrade", "A trade where the price reported is based upon an average of the prices for transactions in a security during all or any portion of the trading day (or stopped stock situation by NASDAQ)"),
    CROSS("CrossTrade", "A Cross Trade a trade transaction resulting from a market center's crossing session"),
    YELLOW_FLAG("YellowFlag", "Market Centers will have the ability to identify regular trades being reported during specific events as out of the ordinary by appending a new sale condition code Yellow Flag on each transaction reported to the NASDAQ SIP"),
    STOPPED_STOCK("StoppedStock", "In accordance with Amex Rule 109, a 'stopped stock' transaction may occur under several circumstances"),
    STOPPED_STOCK_LAST("StoppedStockLast", "StoppedStockLast"),
    STOPPED_STOCK_OUT_OF_SEQ("StoppedStockOutOfSeq", "StoppedStockOutOfSeq"),
    DERIVATIVELY_PRICED("DerivativelyPriced", "A transaction that constituted the trade-through was the execution of an order at a price that was not based on the quoted price of the NMS stock at the time of execution"),
    MARKET_REOPENING("MarketReopeningTrade", "The transaction or group of transactions reported as a result of a singlepriced re-opening event by the Market Center"),
    MARKET_CLOSING("MarketClosingTrade", "The transaction or group of transactions reported as a result of a singlepriced closing event by the Market Center"),
    QUALIFIED_CONTINGENT_TRADE("QualifiedContingentTrade", "A transaction consisting of two or more component orders executed as agent or principal where the execution of one component is contingent upon the execution of all other components at or near the same time and the price is determined by the relationship between the component orders and not the current market price for the security"),
    /**
     * Reached as '9' in NYSE and NASDAQ. In the second stock position, '9' is accepted only with
     * exempt flag 'X' on default-table exchanges or '1' on NYSE-table exchanges.
     */
    CORRECTED_CLOSE("CorrectedConsolidatedClose", "Allowed to be used only by the Listing Market and may be used to adjust the consolidated last sale price. Volume will always be reported as zero");

    // number of distinct conditions used by stock, option and futures decoding
    public static final int USED_CONDITIONS_COUNT;

    /**
     * Mapping of user-friendly condition name to enum element.
     */
    private static final Map<String, TradeCondition> NAME_TO_ELEMENT = new HashMap<>();

    /**
     * Trade conditions for "unusual" stock trades
     */
    public static final Map<String, List<TradeCondition>> STOCK_CONDITIONS_BY_LEVELS = new LinkedHashMap<>();

    /**
     * Mapping of OPRA character to trade condition.
     */
    public static final Map<Character, TradeCondition> OPRA_CONDITIONS = new HashMap<>();

    /**
     * All conditions used for futures and futures options.
     */
    public static final Collection<TradeCondition> FUTURES_CONDITIONS = EnumSet.noneOf(TradeCondition.class);

    /**
     * Trade conditions for CFE only. Also applicable for futures options.
     */
    private static final Map<Character, TradeCondition> CFE = new HashMap<>();

    /**
     * Trade conditions for NYSE, AMEX, BATS and ARCA listed stocks.
     */
    private static final Map<Character, TradeCondition> NYSE = new HashMap<>();

    /**
     * Trade conditions for NASDAQ stocks.
     */
    private static final Map<Character, TradeCondition> NASDAQ = new HashMap<>();

    /**
     * Trade conditions for OTCBB stocks.
     */
    private static final Map<Character, TradeCondition> OTCBB = new HashMap<>();

    /**
     * Index 0 holds the first-character ICE table and index 1 the second-character table. extract
     * walks this list by position, so the add order in the ICE static block decides which
     * character each table decodes.
     */
    public static final List<Map<Character, TradeCondition>> ICE_CONDITIONS_BY_LEVELS = new ArrayList<>();

    /**
     * Index 0 is looked up with the whole one-character string, index 1 with the text after a "BT"
     * prefix. Keys are strings because level-two codes such as "22" have two digits.
     */
    public static final List<Map<String, TradeCondition>> CME_CONDITIONS_BY_LEVELS = new ArrayList<>();

    /**
     * In stock decoding, positions after the first that hold this character are skipped, so a
     * blank means no condition at that level.
     */
    private final static char EMPTY_CHARACTER = ' ';

    /**
     * Several exchanges share one map instance: AMEX, BATS and ARCA use the NYSE map.
     * expectedLevelTwoValue relies on that identity to pick the NYSE exemption table.
     */
    private static final Map<Exchange, Map<Character, TradeCondition>> LISTED_EXHANGE_TO_CONDITIONS = new HashMap<>();

    /**
     * Union of the keys of both exemption tables, filled after them in the same static block. A
     * flag outside this set makes extract skip position two on every exchange.
     */
    private static final Set<Character> EXPECTED_EXEMPT_FLAG_VALUES = new HashSet<>();

    /**
     * Maps an exempt flag to the characters allowed in stock position two, for exchanges whose
     * table is not the NYSE map. For example, flag ' ' allows only 'O', '5' and '6'.
     */
    private static final Map<Character, Set<Character>> DEFAULT_EXEMPT_CHAR_TO_CONDITIONS = new HashMap<>();

    /**
     * Same role for the NYSE map, keyed by '0' and '1' instead of ' ' and 'X'. A flag valid only
     * for the other table, such as 'X' on an NYSE listing, finds no set, so position two is
     * skipped.
     */
    private static final Map<Character, Set<Character>> NYSE_EXEMPT_CHAR_TO_CONDITIONS = new HashMap<>();

    /**
     * Display name. It is unique across constants, which the last static block checks while
     * building NAME_TO_ELEMENT.
     */
    private final String name;
    private final String description;

    TradeCondition(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the display name, not the constant name, so a printed value converts back through
     * findByName rather than valueOf.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Looks up by display name and returns null for an unknown or null name.
     */
    public static TradeCondition findByName(String name) {
        return NAME_TO_ELEMENT.get(name);
    }

    /**
     * Picks the decoding rule from the instrument, then looks characters up in the matching table.
     * Options whose parent is not a future take exactly one OPRA character. Futures and futures
     * options go by listed exchange: CFE, CME, ICE or ICE_EU. Equities take at least four
     * positional characters, and the exempt flag matters only for their second character. Every
     * error path logs when log is non-null and returns an immutable empty set. Successful paths
     * return a singleton, or a fresh EnumSet that may still be empty.
     */
    public static Set<TradeCondition> extract(String conditionsString, char exemptFlag, Instrument instrument,
                                              Logging log) {
        // Null or empty input means no conditions and is not logged.
        if (conditionsString == null || conditionsString.isEmpty())
            return Collections.emptySet();

        int charsNumber = conditionsString.length();

        // This is checked before the listed exchange is read, so such options decode even when
        // their exchange is BEST.
        if (isNotFutureOption(instrument)) {
            // Options allow a single character only. For example, "AB" is logged and dropped whole
            // rather than decoded in part.
            if (charsNumber > 1) {
                log(log, String.format("More than 1 character for non-future option, error=%s, instrument=%s", conditionsString, instrument));
                return Collections.emptySet();
            } else {
                char c = conditionsString.charAt(0);
                TradeCondition condition = OPRA_CONDITIONS.get(c);
                if (condition == null) {
                    log(log, String.format("Unknown condition for option, character=%s, instrument=%s", c, instrument));
                    return Collections.emptySet();
                }
                return Collections.singleton(condition);
            }
        }

        // Reached by futures, futures options, equities and any other type. BEST returns empty
        // without a log for all of them.
        Exchange exchange = instrument.getListedExchange();
        if (exchange == Exchange.BEST)
            return Collections.emptySet(); // not an error

        if (isFutureOrFuturesOption(instrument)) {
            if (exchange == Exchange.CFE) {
                // Only the first character is read for CFE; any further characters are ignored
                // without a log.
                char c = conditionsString.charAt(0);
                TradeCondition condition = CFE.get(c);
                if (condition == null) {
                    log(log, String.format("Unknown condition for CFE, character=%s, instrument=%s", c, instrument));
                    return Collections.emptySet();
                }
                return Collections.singleton(condition);
            }

            // Traces: "P" gives EXCHANGE_FOR_PHYSICAL from level one, and "BT58" strips the prefix
            // and finds BLOCK_SWAP in level two. "BT" alone, a two-character string without the
            // prefix, or an unmapped suffix all leave condition null and are logged.
            if (exchange == Exchange.CME) {
                TradeCondition condition = null;
                // CME has 2 levels of trade conditions
                if (charsNumber == 1) {
                    // the first one is 1 character long
                    condition = CME_CONDITIONS_BY_LEVELS.get(0).get(conditionsString);
                }
                else if (conditionsString.startsWith("BT") && charsNumber > 2) {
                    // substring after the "BT" prefix
                    condition = CME_CONDITIONS_BY_LEVELS.get(1).get(conditionsString.substring(2));
                }
                if (condition == null) {
                    log(log, String.format("Unknown condition for CME, full string=%s, instrument=%s", conditionsString, instrument));
                    return Collections.emptySet();
                }
                return Collections.singleton(condition);
            }

            // ICE needs at least two characters. The loop reads at most as many characters as
            // there are level tables, so characters past the second are ignored.
            if (exchange == Exchange.ICE || exchange == Exchange.ICE_EU) {
                if (charsNumber < 2) {
                    log(log, String.format("Less than 2 characters detected for ICE, error=%s, exchange=%s, instrument=%s",
                            conditionsString, exchange, instrument));
                    return Collections.emptySet();
                }
                Set<TradeCondition> result = EnumSet.noneOf(TradeCondition.class);
                for (int i = 0; i < Math.min(charsNumber, ICE_CONDITIONS_BY_LEVELS.size()); i++) {
                    Map<Character, TradeCondition> levelMap = ICE_CONDITIONS_BY_LEVELS.get(i);
                    char c = conditionsString.charAt(i);
                    // An 'O' in the second character expands to two conditions at once. For
                    // example, "SO" yields SYSTEM_PRICED_LEG, EXCHANGE_FOR_PHYSICAL and
                    // EXCHANGE_FOR_SWAP.
                    if (i == 1 && c == 'O') {
                        result.add(TradeCondition.EXCHANGE_FOR_PHYSICAL);
                        result.add(TradeCondition.EXCHANGE_FOR_SWAP);
                    } else {
                        // Unmapped ICE characters are dropped without logging. So "X " yields only
                        // REGULAR, from the blank second character.
                        TradeCondition condition = levelMap.get(c);
                        if (condition != null)
                            result.add(condition);
                    }
                }
                return result;
            }
        }

        // The four positions follow the layout below. Characters beyond the fourth are decoded
        // too, through the same flat table.
        if (isEquity(instrument)) {
            // <settlement type>, <settlement type exemption reason or different from regular settlement>, <extended hours>, <trade details>
            if (charsNumber < 4) {
                log(log, String.format("Less than 4 characters detected for stock, error=%s, exchange=%s, instrument=%s",
                        conditionsString, exchange, instrument));
                return Collections.emptySet();
            }

            // Fails for exchanges outside the static listed-exchange mapping.
            Map<Character, TradeCondition> conditionsMap = LISTED_EXHANGE_TO_CONDITIONS.get(exchange);
            if (conditionsMap == null) {
                log(log, String.format("No trade conditions mapping found for listed exchange %s", exchange));
                return Collections.emptySet();
            }

            // common processing
            Set<TradeCondition> result = EnumSet.noneOf(TradeCondition.class);
            // Trace for a NASDAQ stock with exempt flag 'X' and string "@FTI": '@' gives REGULAR,
            // 'F' passes both exemption checks and gives SWEEP, 'T' gives EXTENDED_HOURS, and 'I'
            // gives ODD_LOT.
            for (int i = 0; i < charsNumber; i++) {
                char c = conditionsString.charAt(i);
                // The first character is never skipped, so a leading blank is looked up. NYSE maps
                // it to REGULAR, while NASDAQ and OTCBB lack it and log it as unknown.
                if (i != 0 && c == EMPTY_CHARACTER)
                    continue; // all characters except the first can be empty

                // Position two is decoded only when the exempt flag is known and this exchange's
                // table lists the character for that flag. Otherwise it is skipped without a log.
                // For example, on an NYSE listing with flag '0', 'F' is accepted but '7' is
                // skipped.
                if (i == 1 && (!definedExemptFlagValue(exemptFlag) ||
                        !expectedLevelTwoValue(c, exemptFlag, conditionsMap))) {
                    continue; // for 2nd position, a condition has to be found in lookup table
                }

                TradeCondition condition = conditionsMap.get(c);
                // An unknown character is logged but the loop continues, so the result can still
                // hold conditions from the other positions.
                if (condition == null) {
                    log(log, String.format("Unknown condition for stock, character='%s', exchange=%s, instrument=%s", c, exchange, instrument));
                } else {
                    result.add(condition);
                }
            }
            return result;
        }
        // Reached by every instrument that none of the branches above returned for.
        log(log, String.format("Instrument type is not supported by conditions decoder, instrument=%s", instrument));
        return Collections.emptySet();
    }

    private static boolean isEquity(Instrument instrument) {
        return instrument.getType().isEquity();
    }

    /**
     * A futures option is an OPTION whose parent is a FUTURE. getParentInstrument is called only
     * for options, so other types need no parent.
     */
    private static boolean isFutureOrFuturesOption(Instrument instrument) {
        InstrumentType type = instrument.getType();
        return type == InstrumentType.FUTURE ||
                (type == InstrumentType.OPTION && instrument.getParentInstrument().getType() == InstrumentType.FUTURE);
    }

    /**
     * The complement of the futures-option case, taken among options only; non-option types return
     * false here.
     */
    private static boolean isNotFutureOption(Instrument instrument) {
        return instrument.getType() == InstrumentType.OPTION && instrument.getParentInstrument().getType() != InstrumentType.FUTURE;
    }

    // allowed values for level-2 position of stocks depend on the exemption flag
    static {
        // The blank and 'X' flags serve every exchange not sharing the NYSE map. Blank allows 'O',
        // '5' and '6'; 'X' adds 'F', '4', '7', '8' and '9'.
        DEFAULT_EXEMPT_CHAR_TO_CONDITIONS.put(' ', new HashSet<>(Arrays.asList('O', '5', '6')));
        DEFAULT_EXEMPT_CHAR_TO_CONDITIONS.put('X', new HashSet<>(Arrays.asList('F', 'O', '4', '5', '6', '7', '8', '9')));

        // NYSE flag '0' allows 'F', 'O', '4', '5' and '6'; flag '1' adds '7', '8' and '9'.
        NYSE_EXEMPT_CHAR_TO_CONDITIONS.put('0', new HashSet<>(Arrays.asList('F', 'O', '4', '5','6')));
        NYSE_EXEMPT_CHAR_TO_CONDITIONS.put('1', new HashSet<>(Arrays.asList('F', 'O', '4', '5', '6', '7', '8', '9')));

        // The union must be built after both tables are filled, which holds because these lines
        // follow them in the same block.
        EXPECTED_EXEMPT_FLAG_VALUES.addAll(DEFAULT_EXEMPT_CHAR_TO_CONDITIONS.keySet());
        EXPECTED_EXEMPT_FLAG_VALUES.addAll(NYSE_EXEMPT_CHAR_TO_CONDITIONS.keySet());
    }

    /**
     * Checks membership in the union only. Whether the flag suits the listing's exchange is
     * decided by expectedLevelTwoValue.
     */
    private static boolean definedExemptFlagValue(char exemptFlag) {
        return EXPECTED_EXEMPT_FLAG_VALUES.contains(exemptFlag);
    }

    private static boolean expectedLevelTwoValue(char value, char exemptFlag, Map<Character, TradeCondition> conditionsMap) {
        // Compares map identity, so any exchange sharing the NYSE instance gets the NYSE table. A
        // separate copy of that map would fall back to the default table.
        Map<Character, Set<Character>> map = conditionsMap == NYSE ?
                NYSE_EXEMPT_CHAR_TO_CONDITIONS : DEFAULT_EXEMPT_CHAR_TO_CONDITIONS;
        Set<Character> levelTwo = map.get(exemptFlag);
        return levelTwo != null && levelTwo.contains(value);
    }

    /**
     * With a null logger, errors are dropped, so extract can be called without logging. Messages
     * get a fixed prefix and tab indent.
     */
    private static void log(Logging log, String condition) {
        if (log != null)
            log.error("\t\tTradeCondition gone wrong: " + condition);
    }

    // listed exchange to conditions mapping
    static {
        // Only the map references are stored here. The tables themselves are filled by later
        // blocks, before class initialization completes.
        LISTED_EXHANGE_TO_CONDITIONS.put(Exchange.NYSE, NYSE);
        LISTED_EXHANGE_TO_CONDITIONS.put(Exchange.AMEX, NYSE);
        LISTED_EXHANGE_TO_CONDITIONS.put(Exchange.BATS, NYSE);
        LISTED_EXHANGE_TO_CONDITIONS.put(Exchange.ARCA, NYSE);
        LISTED_EXHANGE_TO_CONDITIONS.put(Exchange.NASDAQ, NASDAQ);
        LISTED_EXHANGE_TO_CONDITIONS.put(Exchange.NASDAQ_INTERMARKET, NASDAQ);
        LISTED_EXHANGE_TO_CONDITIONS.put(Exchange.NASDAQ_SMALL_CAP, NASDAQ);
        LISTED_EXHANGE_TO_CONDITIONS.put(Exchange.NASDAQ_OMDF, NASDAQ);
        LISTED_EXHANGE_TO_CONDITIONS.put(Exchange.OTCBB, OTCBB);
        LISTED_EXHANGE_TO_CONDITIONS.put(Exchange.OTC_OTHER, OTCBB);
        // CFE is listed here too, so an equity listed on CFE decodes with the CFE futures table
        // and the default exemption table.
        LISTED_EXHANGE_TO_CONDITIONS.put(Exchange.CFE, CFE);
    }

    // options only
    static {
        // Used only for options whose parent is not a future, one character per trade. 'D' reuses
        // the stock condition LATE_REPORTED.
        OPRA_CONDITIONS.put('A', CANC);
        OPRA_CONDITIONS.put('B', OUT_OF_SEQ);
        OPRA_CONDITIONS.put('C', CANCLAST);
        OPRA_CONDITIONS.put('D', LATE_REPORTED);
        OPRA_CONDITIONS.put('E', CANCOPEN);
        OPRA_CONDITIONS.put('F', OPEN_OUT_OF_SEQ);
        OPRA_CONDITIONS.put('G', CANCONLY);
        OPRA_CONDITIONS.put('H', OPEN);
        OPRA_CONDITIONS.put('I', AUTOMATIC_EXECUTION);
        OPRA_CONDITIONS.put('J', REOPEN);
        OPRA_CONDITIONS.put('K', ADJ_TERMS);
        OPRA_CONDITIONS.put('L', SPREAD);
        OPRA_CONDITIONS.put('M', STRADDLE);
        OPRA_CONDITIONS.put('N', STPD);
        OPRA_CONDITIONS.put('O', CANCSTPD);
        OPRA_CONDITIONS.put('P', BUY_WRITE);
        OPRA_CONDITIONS.put('Q', COMBO);
        OPRA_CONDITIONS.put('R', STOPPED_IM);
        OPRA_CONDITIONS.put('S', SWEEP);
        OPRA_CONDITIONS.put('T', BENCHMARK);
        OPRA_CONDITIONS.put('X', THROUGH_EXEMPT);
    }

    // a separate map for CFE
    static {
        // A subset of the OPRA letters, plus 'Y', 'Z', 'U', 'V' and 'W' for block, EFP and
        // previous-day trades. It is read by the futures CFE branch and for equities listed on
        // CFE.
        CFE.put('A', CANC);
        CFE.put('B', OUT_OF_SEQ);
        CFE.put('C', CANCLAST);
        CFE.put('D', LATE_REPORTED);
        CFE.put('E', CANCOPEN);
        CFE.put('J', REOPEN);
        CFE.put('L', SPREAD);
        CFE.put('Q', COMBO);
        CFE.put('R', STOPPED_IM);
        CFE.put('S', SWEEP);
        CFE.put('T', BENCHMARK);
        CFE.put('Y', BLOCK_TRADE);
        CFE.put('Z', EXCHANGE_FOR_PHYSICAL);
        CFE.put('U', CANCEL_PREVIOUS_DAY);
        CFE.put('V', BLOCK_TRADE_PREVIOUS_DAY);
        CFE.put('W', FUTURES_FOR_PHYSICAL_PREVIOUS_DAY);
    }

    // cme, two levels
    static {
        // Level one holds whole one-character codes. Level-two keys are the numeric text after
        // "BT", so "BT0" decodes to REGULAR.
        Map<String, TradeCondition> cmeLevelOne = new HashMap<>();
        cmeLevelOne.put("B", BLOCK_TRADE);
        cmeLevelOne.put("P", EXCHANGE_FOR_PHYSICAL);
        cmeLevelOne.put("R", EXCHANGE_FOR_RISK);
        // Level one must be added before level two, because extract reads index 0 and index 1 by
        // position.
        CME_CONDITIONS_BY_LEVELS.add(cmeLevelOne);

        Map<String, TradeCondition> cmeLevelTwo = new HashMap<>();
        cmeLevelTwo.put("0", REGULAR);
        cmeLevelTwo.put("3", TRANSFER);
        cmeLevelTwo.put("22", OVER_COUNTER_NEGOTIATED);
        cmeLevelTwo.put("23", FUTURES_FOR_FORWARDS);
        cmeLevelTwo.put("45", OPTION_EXERCISE);
        cmeLevelTwo.put("48", CME_NON_STANDART_SETTLEMENT);
        cmeLevelTwo.put("54", LARGE_NOTIONAL_SWAP);
        cmeLevelTwo.put("55", EXCHANGE_BASIS_FACILITY);
        cmeLevelTwo.put("57", NETTED);
        cmeLevelTwo.put("58", BLOCK_SWAP);
        cmeLevelTwo.put("59", CREDIT_EVENT);
        cmeLevelTwo.put("60", SUCCESSION_EVENT);
        CME_CONDITIONS_BY_LEVELS.add(cmeLevelTwo);
    }

    // ice, two levels
    static {
        // Level one decodes the first ICE character and level two the second. The 'O' case for the
        // second character is handled in extract and is not in this table.
        Map<Character, TradeCondition> iceLevelOne = new HashMap<>();
        iceLevelOne.put('C', SYSTEM_PRICED_CRACK_SPREAD_LEG);
        iceLevelOne.put('S', SYSTEM_PRICED_LEG);
        ICE_CONDITIONS_BY_LEVELS.add(iceLevelOne);

        Map<Character, TradeCondition> iceLevelTwo = new HashMap<>();
        // A blank second character means a regular trade, so a string like "S " still yields two
        // conditions.
        iceLevelTwo.put(' ', REGULAR);
        iceLevelTwo.put('K', BLOCK_TRADE);
        iceLevelTwo.put('S', EXCHANGE_FOR_SWAP);
        iceLevelTwo.put('E', EXCHANGE_FOR_PHYSICAL);
        iceLevelTwo.put('Q', EXCHANGE_OPTIONS_FOR_OPTIONS);
        iceLevelTwo.put('I', EXCHANGE_FOR_MARKET);
        iceLevelTwo.put('5', GUARANTEED_CROSS);
        iceLevelTwo.put('4', BASIS);
        iceLevelTwo.put('V', BILATERIAL_OFF_EXCHANGE);
        iceLevelTwo.put('A', ASSET_ALLOCATION);
        ICE_CONDITIONS_BY_LEVELS.add(iceLevelTwo);
    }

    // NYSE conditions
    static {
        // Both '@' and blank decode to REGULAR here, which lets stocks on NYSE-table exchanges
        // carry a blank first character.
        NYSE.put('@', REGULAR);
        NYSE.put(' ', REGULAR);
        NYSE.put('B', AVG_PRICE);
        NYSE.put('C', CASH);
        NYSE.put('E', AUTOMATIC_EXECUTION);
        NYSE.put('F', SWEEP);
        NYSE.put('H', PRICE_VARIATION);
        NYSE.put('I', ODD_LOT);
        NYSE.put('K', RULE_127_155);
        NYSE.put('L', LATE_REPORTED);
        NYSE.put('M', MARKET_CLOSE);
        NYSE.put('N', NEXT_DAY);
        NYSE.put('O', MARKET_OPENING);
        NYSE.put('P', PRIOR_REFERENCE);
        NYSE.put('Q', MARKET_OFFICIAL_OPEN);
        NYSE.put('R', SELLER);
        NYSE.put('T', EXTENDED_HOURS);
        NYSE.put('U', EXTENDED_HOURS_LATE);
        NYSE.put('V', CONTINGENT_TRADE);
        NYSE.put('X', CROSS);
        NYSE.put('Z', OUT_OF_SEQ);
        // NYSE specific extensions
        NYSE.put('4', DERIVATIVELY_PRICED);
        NYSE.put('5', MARKET_REOPENING);
        NYSE.put('6', MARKET_CLOSING);
        NYSE.put('7', QUALIFIED_CONTINGENT_TRADE);
        NYSE.put('9', CORRECTED_CLOSE);
    }

    // NASDAQ conditions
    static {
        // Unlike NYSE, this table has no blank key, so a blank first character is logged as
        // unknown. The same letter can differ between tables: 'B' is BUNCHED here but AVG_PRICE on
        // NYSE.
        NASDAQ.put('@', REGULAR);
        NASDAQ.put('A', ACQUISITION);
        NASDAQ.put('B', BUNCHED);
        NASDAQ.put('C', CASH);
        NASDAQ.put('D', DISTRIBUTION);
        NASDAQ.put('F', SWEEP);
        NASDAQ.put('G', BUNCHED_LATE);
        NASDAQ.put('H', PRICE_VARIATION);
        NASDAQ.put('I', ODD_LOT);
        NASDAQ.put('K', RULE_127_155);
        NASDAQ.put('L', LATE_REPORTED);
        NASDAQ.put('M', MARKET_CLOSE);
        NASDAQ.put('N', NEXT_DAY);
        NASDAQ.put('O', MARKET_OPENING);
        NASDAQ.put('P', PRIOR_REFERENCE);
        NASDAQ.put('Q', MARKET_OFFICIAL_OPEN);
        NASDAQ.put('R', SELLER);
        NASDAQ.put('S', SPLIT);
        NASDAQ.put('T', EXTENDED_HOURS);
        NASDAQ.put('U', EXTENDED_HOURS_LATE);
        NASDAQ.put('V', CONTINGENT_TRADE);
        NASDAQ.put('W', AVG_PRICE);
        NASDAQ.put('X', CROSS);
        NASDAQ.put('Y', YELLOW_FLAG);
        NASDAQ.put('Z', OUT_OF_SEQ);
        // NASDAQ specific extensions
        NASDAQ.put('1', STOPPED_STOCK);
        NASDAQ.put('2', STOPPED_STOCK_LAST);
        NASDAQ.put('3', STOPPED_STOCK_OUT_OF_SEQ);

        NASDAQ.put('4', DERIVATIVELY_PRICED);
        NASDAQ.put('5', MARKET_REOPENING);
        NASDAQ.put('6', MARKET_CLOSING);
        NASDAQ.put('7', QUALIFIED_CONTINGENT_TRADE);
        NASDAQ.put('9', CORRECTED_CLOSE);
    }

    // OTCBB conditions
    static {
        // The smallest stock table. Here 'S' means STOPPED_STOCK and 'X' means STOCK_OPTION,
        // unlike NASDAQ, where they mean SPLIT and CROSS.
        OTCBB.put('@', REGULAR);
        OTCBB.put('C', CASH);
        OTCBB.put('I', ODD_LOT);
        OTCBB.put('N', NEXT_DAY);
        OTCBB.put('P', PRIOR_REFERENCE);

        OTCBB.put('R', SELLER);
        OTCBB.put('S', STOPPED_STOCK);
        OTCBB.put('T', EXTENDED_HOURS);
        OTCBB.put('U', EXTENDED_HOURS_LATE);
        OTCBB.put('W', AVG_PRICE);

        OTCBB.put('X', STOCK_OPTION);
        OTCBB.put('Z', OUT_OF_SEQ);
    }

    static {
        // The LinkedHashMap keeps insertion order, which matches the four stock positions. extract
        // does not read these groups; the last static block folds them into USED_CONDITIONS_COUNT.
        STOCK_CONDITIONS_BY_LEVELS.put("Settlement type", Arrays.asList(REGULAR, CASH, NEXT_DAY, SELLER, YELLOW_FLAG));
        STOCK_CONDITIONS_BY_LEVELS.put("Reason for exemption", Arrays.asList(SWEEP, MARKET_OPENING, DERIVATIVELY_PRICED, MARKET_REOPENING, MARKET_CLOSING, QUALIFIED_CONTINGENT_TRADE, CORRECTED_CLOSE));
        STOCK_CONDITIONS_BY_LEVELS.put("Ext. hours or sold", Arrays.asList(EXTENDED_HOURS, LATE_REPORTED, OUT_OF_SEQ, EXTENDED_HOURS_LATE));
        STOCK_CONDITIONS_BY_LEVELS.put("Trade detail", Arrays.asList(STOPPED_STOCK, ACQUISITION, BUNCHED, DISTRIBUTION, AUTOMATIC_EXECUTION, BUNCHED_LATE, PRICE_VARIATION, ODD_LOT, RULE_127_155, MARKET_CLOSE, PRIOR_REFERENCE, MARKET_OFFICIAL_OPEN, SPLIT, CONTINGENT_TRADE, AVG_PRICE, CROSS, STOCK_OPTION));
    }

    // other maps
    static {
        // A repeated display name aborts class initialization with IllegalStateException, which
        // surfaces as ExceptionInInitializerError on first use of the enum.
        for (TradeCondition condition : TradeCondition.values()) {
            TradeCondition former = NAME_TO_ELEMENT.put(condition.name, condition);
            if (former != null)
                throw new IllegalStateException("Duplicate TradeCondition names found");
        }

        // This must run after the CFE, CME and ICE blocks. The EnumSet collapses conditions shared
        // across venues, such as BLOCK_TRADE and REGULAR.
        FUTURES_CONDITIONS.addAll(CFE.values());
        FUTURES_CONDITIONS.addAll(CME_CONDITIONS_BY_LEVELS.get(0).values());
        FUTURES_CONDITIONS.addAll(CME_CONDITIONS_BY_LEVELS.get(1).values());
        FUTURES_CONDITIONS.addAll(ICE_CONDITIONS_BY_LEVELS.get(0).values());
        FUTURES_CONDITIONS.addAll(ICE_CONDITIONS_BY_LEVELS.get(1).values());

        // Counts distinct conditions across the stock groups, OPRA and futures. Constants reached
        // by none of these, such as STOPPED_STOCK_LAST, are not counted.
        Set<TradeCondition> count = EnumSet.noneOf(TradeCondition.class);
        STOCK_CONDITIONS_BY_LEVELS.values().forEach(count::addAll);
        count.addAll(OPRA_CONDITIONS.values());
        count.addAll(FUTURES_CONDITIONS);
        USED_CONDITIONS_COUNT = count.size();
    }
}
