/*
 * Defines the catalogue of scanner fields. It has a fixed set of quote fields declared as enum
 * constants, plus fundamental fields generated during class initialization from the scanner
 * fundamental types and their applicable value and period types. Each field carries a category, a
 * min/max range, a zeroed flag, an internal name, a localized display name, a number format and an
 * extent derived from that format. Fundamental fields are registered in a sorted map under
 * composite names joined by a backtick, and find looks a token up in that map before trying the
 * enum constants. Static helpers split a fundamental name back into its type, period and value
 * parts, and one static counter numbers every field in creation order.
 */
package com.fenvetro.tos.qdext.scanner.formula;

import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.data.fundamental.FundamentalType;
import com.fenvetro.tos.data.fundamental.FundamentalsValueType;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.NavigableMap;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * This class represent scanner field: either a quote field from {@link ScannerField.QUOTE} or a generated
 * fundamental field.
 */
public class ScannerField implements Serializable {
    private static final long serialVersionUID = 8548746635605120375L;

    /**
     * Enum for quote fields marked as {@code ColumnCategory.BASIC}, {@code ColumnCategory.QUOTE_BASIC},
     * {@code ColumnCategory.QUOTE_FUNDAMENTAL}, {@code ColumnCategory.QUOTE_OPTIONABLE}.
     */
    public enum QUOTE {
        // Quote fields marked as ColumnCategory.QUOTE_BASIC and ColumnCategory.QUOTE_FUNDAMENTAL
        ASK(ColumnCategory.QUOTE_BASIC, 0, 10000, false, Constants.ASK, DoubleFormat.QUOTE),
        /**
         * Copies every attribute of ASK through the QUOTE(QUOTE) constructor, but the new
         * ScannerField gets its own name, O_ASK, and its own ordinal. The source constant is
         * declared above it, so its field already exists when the copy reads it; the other O_
         * constants except O_MARK follow the same pattern.
         */
        O_ASK(ASK),
        ASK_SIZE(ColumnCategory.QUOTE_BASIC, 0, 3000000, false, Constants.ASK_SIZE, DoubleFormat.INTEGER_SEPARATORS),
        BID(ColumnCategory.QUOTE_BASIC, 0, 10000, false, Constants.BID, DoubleFormat.QUOTE),
        O_BID(BID),
        BID_SIZE(ColumnCategory.QUOTE_BASIC, 0, 3000000, false, Constants.BID_SIZE, DoubleFormat.INTEGER_SEPARATORS),
        LAST(ColumnCategory.QUOTE_BASIC, 0, 10000, false, Constants.LAST, DoubleFormat.QUOTE),
        O_LAST(LAST),
        /**
         * Has no format, so this field's extent is 0. The Long.MAX_VALUE maximum is widened to a
         * double.
         */
        TIME(ColumnCategory.QUOTE_BASIC, 0, Long.MAX_VALUE, false, Constants.TIME, null),
        LAST_SIZE(ColumnCategory.QUOTE_BASIC, 150, 3000000, false, Constants.LAST_SIZE, DoubleFormat.INTEGER_SEPARATORS),
        NET_CHANGE(ColumnCategory.QUOTE_BASIC, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, true, Constants.NET_CHANGE, DoubleFormat.NET_CHANGE),
        O_NET_CHANGE(NET_CHANGE),
        /**
         * The extra argument QTY_MULT scales the format-derived extent by 100,000, so with a
         * format multiplier m the extent is 100000 / m.
         */
        VOLUME(ColumnCategory.QUOTE_BASIC, 0, 200000000, true, Constants.VOLUME, DoubleFormat.INTEGER_SEPARATORS, Constants.QTY_MULT),
        O_VOLUME(VOLUME),
        HIGH(ColumnCategory.QUOTE_BASIC, 0, 10000, false, Constants.HIGH, DoubleFormat.QUOTE),
        LOW(ColumnCategory.QUOTE_BASIC, 0, 10000, false, Constants.LOW, DoubleFormat.QUOTE),
        OPEN(ColumnCategory.QUOTE_BASIC, 0, 10000, false, Constants.OPEN, DoubleFormat.QUOTE),
        CLOSE(ColumnCategory.QUOTE_BASIC, 0, 10000, false, Constants.CLOSE, DoubleFormat.QUOTE),
        OPEN_INT(ColumnCategory.QUOTE_BASIC, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, false, Constants.OPEN_INTEREST, DoubleFormat.INTEGER_SEPARATORS, 1),
        O_OPEN_INT(OPEN_INT),
        /**
         * An extent multiplier of 0.1 makes the extent one tenth of the step implied by DOUBLE4.
         */
        EPS(ColumnCategory.QUOTE_BASIC, -100, 100, true, Constants.EPS, DoubleFormat.DOUBLE4, 0.1),
        BETA(ColumnCategory.QUOTE_BASIC, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, true, Constants.BETA, DoubleFormat.DOUBLE4),
        SHARES(ColumnCategory.QUOTE_BASIC, 0, Double.POSITIVE_INFINITY, false, Constants.SHARES, DoubleFormat.INTEGER_SEPARATORS, Constants.QTY_MULT),
        /**
         * The four-argument constructor leaves display name and format null, so these fields have
         * no GUI name and an extent of 0.
         */
        H_52HIGH(ColumnCategory.QUOTE_BASIC, 0.01, 10000, false),
        H_52LOW(ColumnCategory.QUOTE_BASIC, 0.01, 10000, false),
        /**
         * Category QUOTE_FUNDAMENTAL alone does not make these fundamental fields.
         * isFundamentalField also needs the name to be a key of fundamentalsByName, and Java
         * identifiers cannot contain the backtick that every generated name has, so DIV_FREQ and
         * DIV count as quote fields.
         */
        DIV_FREQ(ColumnCategory.QUOTE_FUNDAMENTAL, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, false),
        DIV(ColumnCategory.QUOTE_FUNDAMENTAL, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, false),
        // Quote fields marked as ColumnCategory.QUOTE_OPTIONABLE
        VOLATILITY(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, false, Constants.VOLATILITY, DoubleFormat.PERCENT),
        INTRINSIC(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, false, Constants.INTRINSIC, DoubleFormat.QUOTE),
        EXTRINSIC(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, false, Constants.EXTRINSIC, DoubleFormat.QUOTE),
        IMPL_VOL(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, false, Constants.IMPL_VOL, DoubleFormat.PERCENT),
        COVERED_RETURN(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, false, Constants.COVERED_RETURN, DoubleFormat.PERCENT),
        MAX_COVERED_RETURN(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, false, Constants.MAX_COVERED_RETURN, DoubleFormat.PERCENT),
        PROB_OF_EXPIRING(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, false, Constants.PROBABILITY_ITM, DoubleFormat.PERCENT),
        PROB_OTM(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, false, Constants.PROBABILITY_OTM, DoubleFormat.PERCENT),
        PROB_OF_TOUCHING(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, false, Constants.PROBABILITY_OF_TOUCHING, DoubleFormat.PERCENT),
        PERCENT_ITM(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, false, Constants.IN_THE_MONEY, DoubleFormat.PERCENT),
        PERCENT_OTM(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, false, Constants.OUT_OF_THE_MONEY, DoubleFormat.PERCENT),
        MARK_PER_UNDER(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, false, Constants.MARK_OF_UNDERLYING, DoubleFormat.PERCENT),
        RETURN_ON_RISK(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, false, Constants.RETURN_ON_RISK, DoubleFormat.PERCENT),
        RETURN_ON_CAPITAL(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, false, Constants.RETURN_ON_CAPITAL, DoubleFormat.PERCENT),
        SO_SIZZLE(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, false, Constants.SINGLE_SIZZLE, DoubleFormat.QUOTE),
        OPTION_TYPE(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, false, Constants.OPTION_TYPE, DoubleFormat.QUOTE),
        VOL_INDEX(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, false, Constants.VOL_INDEX, DoubleFormat.PERCENT),
        FRONT_VOL(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, false, Constants.FRONT_VOL, DoubleFormat.PERCENT),
        BACK_VOL(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, false, Constants.BACK_VOL, DoubleFormat.PERCENT),
        WEIGHTED_BACK_VOL(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, false, Constants.WEIGHTED_BACK_VOL, DoubleFormat.PERCENT),
        VOL_DIFF(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, false, Constants.VOL_DIFF, DoubleFormat.PERCENT),
        // Quote fields marked as QUOTE_BASIC and BASIC
        PERCENT_CHANGE(ColumnCategory.QUOTE_BASIC, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, true, Constants.CHANGE, DoubleFormat.PERCENT_CHANGE),
        O_PERCENT_CHANGE(PERCENT_CHANGE),
        /**
         * An extent multiplier of 100 scales the MARKET_CAP format step up a hundredfold.
         */
        MARKET_CAP(ColumnCategory.QUOTE_BASIC, 0, Double.POSITIVE_INFINITY, true, Constants.MARKET_CAP_S_M, DoubleFormat.MARKET_CAP, 100),
        /**
         * Only constant in category BASIC with a display name; its null format gives an extent of
         * 0.
         */
        SYMBOL(ColumnCategory.BASIC, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, false, Constants.SYMBOL, null),
        MARK(ColumnCategory.QUOTE_BASIC, 0, 10000, false, Constants.MARK, DoubleFormat.QUOTE),
        /**
         * Unlike the O_ constants above, O_MARK is not a copy of MARK: it has its own minimum of
         * 0.01 and its own localization key.
         */
        O_MARK(ColumnCategory.QUOTE_BASIC, 0.01, 10000, false, Constants.MARK_O, DoubleFormat.QUOTE),
        PE(ColumnCategory.QUOTE_BASIC, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, true, Constants.PE, DoubleFormat.DOUBLE4),
        YIELD(ColumnCategory.QUOTE_BASIC, 0, 1, true, Constants.YIELD, DoubleFormat.PERCENT),
        // Quote fields marked as QUOTE_OPTIONABLE
        MARKET_MAKER_MOVE(ColumnCategory.QUOTE_OPTIONABLE, 0, Double.POSITIVE_INFINITY, true, Constants.MARKET_MAKER_MOVE, DoubleFormat.DOUBLE4),
        /**
         * The greeks use an extent multiplier of 0.01, so their extent is one hundredth of the
         * GREEKS format step.
         */
        DELTA(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, true, Constants.DELTA, DoubleFormat.GREEKS, 0.01),
        GAMMA(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, true, Constants.GAMMA, DoubleFormat.GREEKS, 0.01),
        THETA(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, true, Constants.THETA, DoubleFormat.GREEKS, 0.01),
        RHO(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, true, Constants.RHO, DoubleFormat.GREEKS, 0.01),
        VEGA(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, true, Constants.VEGA, DoubleFormat.GREEKS, 0.01),
        UNDERLYING_PRICE(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, true, Constants.UNDERLYING_PRICE, DoubleFormat.PRICE),
        DAYS_TO_EXP(ColumnCategory.QUOTE_OPTIONABLE, 0, Double.POSITIVE_INFINITY, true, Constants.DAYS_TO_EXP, DoubleFormat.INTEGER_PLAIN),
        STRIKE(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, true, Constants.STRIKE, DoubleFormat.INTEGER_PLAIN),
        PROFIT_PROB(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, true, Constants.PROB_OF_PROFIT, DoubleFormat.PERCENT),
        MAX_PROFIT(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, true, Constants.MAX_PROFIT, DoubleFormat.PERCENT),
        PL_MARGIN(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, true, Constants.PL_MARGIN, DoubleFormat.PRICE),
        PUT_CALL_RATIO(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, true, Constants.PUT_CALL_RATIO, DoubleFormat.DOUBLE3),
        CALL_VOLUME_INDEX(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, true, Constants.CALL_SIZZLE_IDX, DoubleFormat.DOUBLE3),
        PUT_VOLUME_INDEX(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, true, Constants.PUT_SIZZLE_IDX, DoubleFormat.DOUBLE3),
        OPTION_VOLUME_INDEX(ColumnCategory.QUOTE_OPTIONABLE, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, true, Constants.SIZZLE_IDX, DoubleFormat.DOUBLE3),
        // Quote fields marked as BASIC
        SPREAD(ColumnCategory.BASIC, 0, 100, true),
        ; // end of fields

        /**
         * Each constant owns exactly one ScannerField, built in its constructor; getField hands
         * out that same instance on every call.
         */
        private final ScannerField field;

        /**
         * Chains to the six-argument form with a null display name and a null format.
         */
        QUOTE(ColumnCategory category, double min, double max, boolean zeroed) {
            this(category, min, max, zeroed, null, null);
        }

        /**
         * Chains with an extent multiplier of 1, which leaves the format-derived extent unscaled.
         */
        QUOTE(ColumnCategory category, double min, double max, boolean zeroed, String description, DoubleFormat format) {
            this(category, min, max, zeroed, description, format, 1);
        }

        /**
         * Reads all attributes from another constant's field, including its display name as the
         * description. The field being built still takes the name of the constant under
         * construction, so O_BID's field is named O_BID, not BID.
         */
        QUOTE(QUOTE sf) {
            this(sf.field.getCategory(), sf.field.getMinimum(), sf.field.getMaximum(), sf.field.isZeroed(),
                    sf.field.getGuiName(), sf.field.getFormat(), sf.field.extentMultiplier);
        }

        QUOTE(ColumnCategory category, double min, double max, boolean zeroed, String description, DoubleFormat format,
                double extentMultiplier) {
            // name() already returns this constant's name here, because Enum sets it before the
            // body runs. The field's internal name therefore equals the enum name that find and
            // asQuote pass to valueOf. Building the field also draws the next ordinal from the
            // shared counter.
            this.field = new ScannerField(category, min, max, zeroed, name(), description, format, extentMultiplier);
        }

        public ScannerField getField() {
            return field;
        }
    }

    /**
     * Localized display names, each fetched through LocalizerHook with a key and an English
     * fallback. As a nested class it is initialized on first access, which happens when a QUOTE
     * constant reads one of its fields.
     */
    private static class Constants {
        /**
         * Extent multiplier shared by the share-count fields VOLUME and SHARES.
         */
        public static final int QTY_MULT = 100_000;
        private static final String ASK = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.Ask", "Ask");
        private static final String ASK_SIZE = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.AskSize", "Ask size");
        private static final String BID = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.Bid", "Bid");
        private static final String BID_SIZE = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.BidSize", "Bid size");
        private static final String LAST = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.Last", "Last");
        private static final String TIME = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.Time", "Time");
        private static final String LAST_SIZE = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.LastSize", "Last size");
        private static final String NET_CHANGE = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.NetChange", "Net change");
        private static final String VOLUME = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.Volume", "Volume");
        private static final String HIGH = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.High", "High");
        private static final String LOW = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.Low", "Low");
        private static final String OPEN = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.Open", "Open");
        private static final String CLOSE = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.Close", "Close");
        private static final String OPEN_INTEREST = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.OpenInterest", "Open interest");
        private static final String EPS = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.Eps", "EPS");
        private static final String BETA = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.Beta", "Beta");
        private static final String SHARES = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.Shares", "Shares");
        private static final String VOLATILITY = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.Volatility", "Volatility");
        private static final String INTRINSIC = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.Intrinsic", "Intrinsic");
        private static final String EXTRINSIC = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.Extrinsic", "Extrinsic");
        private static final String IMPL_VOL = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.ImplVol", "Impl Vol");
        private static final String COVERED_RETURN = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.CoveredReturn", "Covered return");
        private static final String MAX_COVERED_RETURN = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.MaxCoveredReturn", "Max covered return");
        private static final String PROBABILITY_ITM = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.ProbabilityItm", "Probability ITM");
        private static final String PROBABILITY_OTM = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.ProbabilityOtm", "Probability OTM");
        private static final String PROBABILITY_OF_TOUCHING = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.ProbabilityOfTouching", "Probability of touching");
        private static final String IN_THE_MONEY = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.InTheMoney", "% in the money");
        private static final String OUT_OF_THE_MONEY = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.OutOfTheMoney", "% out of the money");
        private static final String MARK_OF_UNDERLYING = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.MarkOfUnderlying", "Mark % of underlying");
        private static final String RETURN_ON_RISK = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.ReturnOnRisk", "Return on risk");
        private static final String RETURN_ON_CAPITAL = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.ReturnOnCapital", "Return on capital");
        private static final String SINGLE_SIZZLE = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.SingleSizzle", "single Sizzle");
        private static final String OPTION_TYPE = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.OptionType", "Option type");
        private static final String VOL_INDEX = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.VolIndex", "Vol index");
        private static final String FRONT_VOL = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.FrontVol", "Front vol");
        private static final String BACK_VOL = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.BackVol", "Back vol");
        private static final String WEIGHTED_BACK_VOL = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.WeightedBackVol", "Weighted back vol");
        private static final String VOL_DIFF = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.VolDiff", "Vol diff");
        private static final String CHANGE = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.Change", "% change");
        private static final String MARKET_CAP_S_M = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.MarketCapSM", "Market cap, $M");
        private static final String SYMBOL = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.Symbol", "Symbol");
        private static final String MARK = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.Mark", "Mark");
        private static final String MARK_O = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.MarkO", "Mark");
        private static final String PE = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.Pe", "PE");
        private static final String YIELD = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.Yield", "Yield");
        private static final String MARKET_MAKER_MOVE = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.MarketMakerMove", "Market maker move");
        private static final String DELTA = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.Delta", "Delta");
        private static final String GAMMA = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.Gamma", "Gamma");
        private static final String THETA = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.Theta", "Theta");
        private static final String RHO = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.Rho", "Rho");
        private static final String VEGA = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.Vega", "Vega");
        private static final String UNDERLYING_PRICE = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.UnderlyingPrice", "Underlying price");
        private static final String DAYS_TO_EXP = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.DaysToExp", "Days to exp");
        private static final String STRIKE = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.Strike", "Strike");
        private static final String PROB_OF_PROFIT = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.ProbOfProfit", "Prob of profit");
        private static final String MAX_PROFIT = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.MaxProfit", "Max profit");
        private static final String PL_MARGIN = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.PlMargin", "PL/margin");
        private static final String PUT_CALL_RATIO = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.PutCallRatio", "Put/Call ratio");
        private static final String CALL_SIZZLE_IDX = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.CallSizzleIdx", "Call Sizzle Idx");
        private static final String PUT_SIZZLE_IDX = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.PutSizzleIdx", "Put Sizzle Idx");
        private static final String SIZZLE_IDX = LocalizerHook.getString_u("toscommonscannerfeature.qdext.scanner.formula.ScannerField.Constants.SizzleIdx", "Sizzle Idx");
    }

    /**
     * Map fundamental field name to the field.
     */
    private static final NavigableMap<String, ScannerField> fundamentalsByName = new TreeMap<>();
    /**
     * Snapshot of the map's values, taken once in the static block. createField, the only writer
     * of the map, is private and reached only from that block, so the snapshot never falls behind
     * the map.
     */
    private static final Set<ScannerField> fundamentalsSet;
    // every field is unique and has sequential ordinal
    private static int fieldCount = 0;
    // Name of fundamental could be composed from fundamental type, value type and period type 
    public static final char FUNDAMENTAL_NAME_SEPARATOR = '`';

    static {
        // Runs after fieldCount is set to 0 above, because static initializers run in textual
        // order, so the fields built here draw ordinals from a counter that starts at 0.
        initFundamentalFields();
        // Must follow initFundamentalFields, because it copies whatever the map holds at this
        // moment. Collectors.toSet guarantees no iteration order.
        fundamentalsSet = fundamentalsByName.values().stream().collect(Collectors.toSet());
    }

    /**
     * The only serialized state. Every other instance field is transient, so a deserialized copy
     * keeps its category while the rest hold default values such as 0, false and null.
     */
    private final ColumnCategory category;

    /**
     * Unique index drawn from fieldCount at construction, counting quote and fundamental fields
     * together.
     */
    private final transient int ordinal;
    private final transient double minimum;
    private final transient double maximum;
    private final transient boolean zeroed;
    private final transient String name;
    private final transient String guiName;
    private final transient DoubleFormat format;
    /**
     * Scale factor applied to the format step: 1 unless a QUOTE constant passes its own, and 0.1
     * for every generated fundamental.
     */
    private final transient double extentMultiplier;
    /**
     * Precomputed once in the constructor as (1 / format multiplier) × extentMultiplier, or 0 when
     * there is no format.
     */
    private final transient double extent;

    /**
     * This constructor is private and ScannerField could be constructed only from {@link ScannerField.QUOTE}
     * or from {@link ScannerField#initFundamentalFields()}.
     */
    private ScannerField(ColumnCategory category, double minimum, double maximum,
                         boolean zeroed, String name, String guiName, DoubleFormat format, double extentMultiplier) {
        this.category = category;
        this.minimum = minimum;
        this.maximum = maximum;
        this.zeroed = zeroed;
        this.name = name;
        this.guiName = guiName;
        this.format = format;
        this.extentMultiplier = extentMultiplier;
        // Example: a format whose getMultiplier returns 100, with extentMultiplier 0.1, gives 0.01
        // × 0.1 = 0.001. A null format gives 0 whatever the multiplier.
        this.extent = ((format != null) ? 1D / format.getMultiplier() : 0D) * extentMultiplier;
        // Post-increment: the first field built gets 0, and afterwards the counter equals the
        // number of fields created so far.
        this.ordinal = fieldCount++;
    }

    /*
     * Generates fundamental fields for every scanner fundamental type and its applicable value types.
     */
    private static void initFundamentalFields() {
        // Value types offered for historical fundamentals, each created in annual form and also in
        // quarterly form when the type is reported quarterly.
        Set<FundamentalsValueType> historicalFields = EnumSet.of(FundamentalsValueType.CURRENT,
                FundamentalsValueType.OVER_PREVIOUS, FundamentalsValueType.HISTORY_5, FundamentalsValueType.HISTORY_4,
                FundamentalsValueType.HISTORY_3, FundamentalsValueType.HISTORY_2, FundamentalsValueType.HISTORY_1);

        // Value types offered for non-historical fundamentals; AVERAGE_3_YEARS is further limited
        // by isSupports3YearAvg below.
        Set<FundamentalsValueType> nonHistoricalFields = EnumSet.of(FundamentalsValueType.CURRENT,
                FundamentalsValueType.AVERAGE_3_YEARS, FundamentalsValueType.AVERAGE_5_YEARS);

        // Every pair of a scanner type and a value type is tried. A pair whose value type is
        // outside the set that matches the type's historical flag falls through both branches and
        // creates nothing.
        for (FundamentalType type : FundamentalType.getValuesForScanner()) {
            for (FundamentalsValueType valueType : FundamentalsValueType.values()) {
                // Decides which of the two sets filters this type's value types.
                boolean historical = FundamentalType.isHistorical(type);
                // Format for OVER_PREVIOUS is always percents,
                // hence we must set percent-format for it. The rest formats are from the fundamental type.
                DoubleFormat format =
                    valueType == FundamentalsValueType.OVER_PREVIOUS ? DoubleFormat.PERCENT : type.getFormat();
                // Example: for a type that is reported quarterly and the value type HISTORY_2,
                // this creates both an ANNUAL and a QUARTERLY field, each named with three
                // backtick-separated parts.
                if (historical && historicalFields.contains(valueType)) {
                    // Fundamental is always present as annual, and as quarterly if it is reported quarterly.
                    createField(type, HistoryPeriodType.ANNUAL, valueType, format);
                    if (type.isReportedQuarterly()) {
                        createField(type, HistoryPeriodType.QUARTERLY, valueType, format);
                    }
                } else if (!historical && nonHistoricalFields.contains(valueType)) {
                    // No period type for non-historical fundamentals.
                    switch (valueType) {
                    // AVERAGE_3_YEARS needs the type's explicit support; without it, no field is
                    // made for that pair.
                    case AVERAGE_3_YEARS:
                        if (type.isSupports3YearAvg()) {
                            createField(type, null, FundamentalsValueType.AVERAGE_3_YEARS, format);
                        }
                        break;
                    // CURRENT and AVERAGE_5_YEARS, the remaining members of nonHistoricalFields,
                    // are always created here, with a null period and therefore a two-part name.
                    default:
                        createField(type, null, valueType, format);
                    }
                }
            }
        }
    }

    /**
     * Builds and registers one fundamental field unless no name can be made or the name is already
     * registered. A repeated name keeps the first field and builds nothing, so no ordinal is used
     * up for it.
     */
    private static void createField(FundamentalType fundamental, HistoryPeriodType historyPeriod,
                                    FundamentalsValueType valueType, DoubleFormat format) {
        Optional<String> futureFieldName = createFundamentalName(fundamental, historyPeriod, valueType);
        // createFundamentalName is empty when the type is not among the scanner types, so such
        // pairs are dropped silently.
        if (futureFieldName.isPresent() && !fundamentalsByName.containsKey(futureFieldName.get())) {
            // Fundamental fields share fixed attributes: category QUOTE_FUNDAMENTAL, an unbounded
            // range, zeroed false and an extent multiplier of 0.1. Only the name, display name and
            // format vary.
            ScannerField resultField = new ScannerField(
                    ColumnCategory.QUOTE_FUNDAMENTAL,
                    Double.NEGATIVE_INFINITY,
                    Double.POSITIVE_INFINITY,
                    false,
                    futureFieldName.get(),
                    createGuiName(fundamental, historyPeriod, valueType),
                    format,
                    0.1
            );
            // The map key is the same string stored as the field's name, which is what
            // isFundamentalField and find look up.
            fundamentalsByName.put(futureFieldName.get(), resultField);
        }
    }

    /**
     * The display name is the column name followed by the value type's label for the given period
     * in parentheses, so a column name A with label B gives "A (B)".
     */
    private static String createGuiName(FundamentalType fundamental, HistoryPeriodType historyPeriod,
                                        FundamentalsValueType valueType) {
        return fundamental.getColumnGuiName() + " (" + valueType.getDisplayName(historyPeriod) + ")";
    }

    /**
     * Creates unique field name for fundamentals which can be used
     * by {@link ScannerField#find(String)} to return valid scanner field
     *
     * @param fundamentalType type of fundamental
     * @param periodType type of historical value (quarterly/annual) for fundamental,
     * ignored for non-historical fundamentals
     * @param fundamentalsValueType fundamental value type
     * @return optional field name of valid fundamental if it's present in scanner
     */
    public static Optional<String> createFundamentalName(FundamentalType fundamentalType,
                                                         HistoryPeriodType periodType,
                                                         FundamentalsValueType fundamentalsValueType) {

        // Returns empty when the type or value type is null, or when the type is not in the
        // scanner set. The period may be null.
        if (fundamentalType != null && fundamentalsValueType != null &&
                FundamentalType.getValuesForScanner().contains(fundamentalType)) {
            // The period is used only when it is non-null and the type is historical. Example:
            // historical type T with ANNUAL and CURRENT gives T`ANNUAL`CURRENT.
            if (periodType != null && FundamentalType.isHistorical(fundamentalType)) {
                return Optional
                        .of(fundamentalType.name() + FUNDAMENTAL_NAME_SEPARATOR + periodType.name() + FUNDAMENTAL_NAME_SEPARATOR +
                                fundamentalsValueType.name());
            } else {
                // Covers non-historical types and historical types with a null period. Example: T
                // with AVERAGE_5_YEARS gives T`AVERAGE_5_YEARS. A historical type with a null
                // period thus gets a two-part name that initFundamentalFields never registers.
                return Optional.of(fundamentalType.name() + FUNDAMENTAL_NAME_SEPARATOR +
                        fundamentalsValueType.name());
            }
        }
        return Optional.empty();
    }

    public ColumnCategory getCategory() {
        return category;
    }

    public double getMinimum() {
        return minimum;
    }

    public double getMaximum() {
        return maximum;
    }

    public boolean isZeroed() {
        return zeroed;
    }

    public String getGuiName() {
        return guiName;
    }

    /**
     * The enum constant name for quote fields and the backtick-composed name for fundamentals.
     * Unlike getGuiName, it is not localized.
     */
    public String name() {
        return name;
    }

    /**
     * Comes from the counter shared with fundamental fields, so it is not the same as QUOTE's own
     * enum ordinal.
     */
    public int ordinal() {
        return ordinal;
    }

    /**
     * Checks if ScannerField corresponds to quote field in {@link ScannerField.QUOTE} enumerator.
     *
     * @return true if the field corresponds to quote field in {@link ScannerField.QUOTE} enumerator.
     */
    public static boolean isQuoteField(ScannerField field) {
        // The private constructor is called only from the QUOTE constructor and createField, so
        // every field is one or the other and the negation is enough.
        return !isFundamentalField(field);
    }

    /**
     * Checks if ScannerField corresponds to fundamental field.
     *
     * @return true if the field was generated by {@link ScannerField#initFundamentalFields()}.
     */
    public static boolean isFundamentalField(ScannerField field) {
        // Cheap category test first. QUOTE_FUNDAMENTAL alone does not decide it, because DIV_FREQ
        // and DIV carry that category too.
        if (field.category != ColumnCategory.QUOTE_FUNDAMENTAL) {
            return false;
        }

        // Membership is checked by name; the map holds at most one field per name.
        return fundamentalsByName.containsKey(field.name);
    }

    /**
     * Converts this field to QUOTE enum instance.
     *
     * @return Optional of converted QUOTE field if the field is {@link #isQuoteField(ScannerField)}
     * or Optional.empty() otherwise
     */
    public Optional<QUOTE> asQuote() {
        // A quote field's name is its enum constant name, so valueOf finds the constant. For
        // fundamentals the check returns empty before valueOf could throw on the backtick name.
        return isQuoteField(this) ? Optional.ofNullable(QUOTE.valueOf(this.name())) : Optional.empty();
    }

    /**
     * Finds ScannerField which has provided {@code token}.
     *
     * @param token name of requested field which must be one of {@link ScannerField.QUOTE} or generated in
     * {@link ScannerField#initFundamentalFields()}
     * @return Optional of found field or Optional.empty() if field wasn't found
     */
    public static Optional<ScannerField> find(String token) {
        // Fundamentals are checked first; their names contain a backtick, so they can never shadow
        // an enum constant. The token must not be null, because a TreeMap with natural ordering
        // rejects null keys.
        Optional<ScannerField> result = Optional.ofNullable(fundamentalsByName.get(token));
        try {
            if (!result.isPresent()) {
                // Example: find("ASK") misses the map and returns QUOTE.ASK's field. find("O_ASK")
                // returns a different object with the same attributes but its own name and
                // ordinal.
                result = Optional.of(QUOTE.valueOf(token).field);
            }
        } catch (IllegalArgumentException ex) {
            // valueOf throws IllegalArgumentException for any unknown name, such as a lowercase
            // spelling or a historical name that lacks its period, and that becomes an empty
            // result.
            return Optional.empty();
        }
        return result;
    }

    /**
     * Shared parser behind the three public getters: it splits a fundamental field's name at the
     * separator and converts one part to the requested enum type. Raw Optional and Enum types let
     * one method serve all three classes, and each public getter restores the element type.
     */
    private static <T extends Enum> Optional getType(ScannerField field, Class<T> clazz) {
        if (!isFundamentalField(field)) {
            return Optional.empty();
        }
        // The backtick is not a regex metacharacter, so split treats it literally.
        String[] fieldNameParts = field.name().split(String.valueOf(FUNDAMENTAL_NAME_SEPARATOR));
        int fullSize = 3;
        if (fieldNameParts.length < 1) {
            return Optional.empty();
        }
        // Stays -1 for any other class. The array access below then throws, the catch handles it,
        // and such calls return empty.
        int usedIndex = -1;
        if (clazz == FundamentalType.class) {
            usedIndex = 0;
        } else if (clazz == HistoryPeriodType.class) {
            // Two-part names belong to non-historical fundamentals and carry no period, so they
            // give empty.
            if (fieldNameParts.length != fullSize) {
                return Optional.empty();
            }
            usedIndex = 1;
        } else if (clazz == FundamentalsValueType.class) {
            // The value type is always the last part: index 2 in T`QUARTERLY`HISTORY_2 and index 1
            // in T`CURRENT.
            usedIndex = fieldNameParts.length - 1;
        }
        try {
            // A part that is not a constant of the requested enum makes valueOf throw, and the
            // catch below turns that into empty.
            Enum result = Enum.valueOf(clazz, fieldNameParts[usedIndex]);
            return Optional.ofNullable(result);
        } catch (Exception ex) {
            return Optional.empty();
        }
    }

    /**
     * Returns type of fundamental or empty Optional if field is not fundamental
     */
    public static Optional<FundamentalType> getFundamentalType(ScannerField field) {
        return getType(field, FundamentalType.class);
    }

    /**
     * Returns period type of fundamental or empty Optional if field is not fundamental
     */
    public static Optional<HistoryPeriodType> getPeriodType(ScannerField field) {
        // Also empty for non-historical fundamentals, because their names have only two parts.
        return getType(field, HistoryPeriodType.class);
    }

    /**
     * Returns fundamental value type of field or empty Optional if field is not fundamental
     */
    public static Optional<FundamentalsValueType> getFundamentalsValueType(ScannerField field) {
        return getType(field, FundamentalsValueType.class);
    }

    /**
     * Returns set of all generated fundamental scanner fields
     */
    public static Set<ScannerField> getFundamentalFields() {
        // Returns the same set instance built in the static block, not a copy, so every caller
        // shares it.
        return fundamentalsSet;
    }

    /**
     * Returns amount of all scanner fields both quotes and generated fundamentals
     */
    public static int getFieldCount() {
        // Counts the fields created so far. Quote fields are included only once the QUOTE enum has
        // been initialized, since each constant builds its field at that point.
        return fieldCount;
    }

    /**
     * Returns format for a field
     */
    public DoubleFormat getFormat() {
        return format;
    }

    /**
     * Gets an extent for field represents the smallest non-zero difference between values
     * of a field, derived from the field format and extent multiplier.
     *
     * @return extent if present or 0 if the field has no format.
     */
    public double getExtent() {
        // Example: VOLUME has extent multiplier QTY_MULT, so its extent is 100000 divided by the
        // INTEGER_SEPARATORS multiplier; SYMBOL and TIME have no format and return 0.
        return extent;
    }

    /**
     * The raw multiplier. The QUOTE copy constructor copies this value, so the O_ constants keep
     * their source's scaling.
     */
    public double getExtentMultiplier() {
        return extentMultiplier;
    }
}
