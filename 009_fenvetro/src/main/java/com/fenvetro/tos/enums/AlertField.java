/*
 * Defines the fixed catalogue of fields an alert can watch, as constants of an Enumerable type,
 * each with a numeric code, an internal name, display names, a number format group, an alert
 * category, a forex flag and a base field. Callers classify a field through the predicate methods,
 * which test its alert type, its identity or membership in private sets. They look fields up by
 * name through find, and read the display names and formats. Static initialization runs top to
 * bottom, so each constant, VALUES and the two private sets must stay in the order given, or later
 * initializers would see null references.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.Enumerable;
import com.fenvetro.enumerable.EnumerableSet;
import com.fenvetro.enumerable.FinalEnumerableSet64;
import com.fenvetro.tos.api.UsedByNGA;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

@UsedByNGA
public final class AlertField extends Enumerable<AlertField> {
    private static final long serialVersionUID = 5897361812321720379L;

    /**
     * Each constant passes a distinct code, 0 through 62, and an internal name; the internal name
     * can differ from the constant name (THINKSCRIPT passes "STUDY") and may contain spaces or a
     * slash.
     */
    public static final AlertField NONE = new AlertField(0, "NONE", AlertFieldShortGuiName.NONE,
        DoubleFormatGroup.PRICE, AlertType.MARKET_DATA, false);
    public static final AlertField LAST = new AlertField(1, "LAST", AlertFieldShortGuiName.LAST,
        DoubleFormatGroup.PRICE, AlertType.MARKET_DATA, false);
    public static final AlertField BID = new AlertField(2, "BID", AlertFieldShortGuiName.BID,
        DoubleFormatGroup.PRICE, AlertType.MARKET_DATA, false);
    public static final AlertField ASK = new AlertField(3, "ASK", AlertFieldShortGuiName.ASK,
        DoubleFormatGroup.PRICE, AlertType.MARKET_DATA, false);
    public static final AlertField MARK = new AlertField(4, "MARK", AlertFieldShortGuiName.MARK,
        DoubleFormatGroup.PRICE, AlertType.MARKET_DATA, false);
    public static final AlertField VOL_INDEX = new AlertField(5, "VOL INDEX", AlertFieldShortGuiName.VOL_INDEX,
        DoubleFormatGroup.VOLATILITY, AlertType.MARKET_DATA, false);
    public static final AlertField FRONT_VOL = new AlertField(6, "FRONT VOL", AlertFieldShortGuiName.FRONT_VOL,
        DoubleFormatGroup.VOLATILITY, AlertType.MARKET_DATA, false);
    public static final AlertField BACK_VOL = new AlertField(7, "BACK VOL", AlertFieldShortGuiName.BACK_VOL,
        DoubleFormatGroup.VOLATILITY, AlertType.MARKET_DATA, false);
    public static final AlertField VOL_DIFF = new AlertField(8, "VOL DIFF", AlertFieldShortGuiName.VOL_DIFF,
        DoubleFormatGroup.VOLATILITY, AlertType.MARKET_DATA, false);
    public static final AlertField IMPL_VOL = new AlertField(9, "IMPL VOL", AlertFieldShortGuiName.IMPL_VOL,
        DoubleFormatGroup.VOLATILITY, AlertType.MARKET_DATA, false);
    public static final AlertField DELTA = new AlertField(10, "DELTA", AlertFieldShortGuiName.DELTA,
        DoubleFormatGroup.GREEKS, AlertType.MARKET_DATA, false);
    public static final AlertField THINKSCRIPT = new AlertField(11, "STUDY", AlertFieldShortGuiName.THINKSCRIPT,
        DoubleFormatGroup.PRICE, AlertType.THINKSCRIPT, false);
    public static final AlertField SIZZLE_IDX = new AlertField(12, "SIZZLE IDX", AlertFieldShortGuiName.SIZZLE_IDX,
        DoubleFormatGroup.DOUBLE3, AlertType.MARKET_DATA, false);
    public static final AlertField CLOSE = new AlertField(13, "CLOSE", AlertFieldShortGuiName.CLOSE,
        DoubleFormatGroup.PRICE, AlertType.MARKET_DATA, false);
    /**
     * NEWS has no format group, so getFormat would throw a NullPointerException for it; the same
     * holds for TIME, the event fields, RATING_CHANGE and POSITION_CORP_ACTION.
     */
    public static final AlertField NEWS = new AlertField(14, "NEWS", AlertFieldShortGuiName.NEWS, null, AlertType.NEWS, false);
    public static final AlertField ASK_BID = new AlertField(15, "ASK/BID", AlertFieldShortGuiName.ASK_BID,
        DoubleFormatGroup.PRICE, AlertType.MARKET_DATA, false);

    /**
     * Portfolio fields use the constructor that takes a separate long GUI name, so getGuiName
     * differs from getShortGuiName for them.
     */
    public static final AlertField CLOSED_PL_YTD = new AlertField(16, "CLOSED PL", AlertFieldShortGuiName.CLOSED_PL_YTD,
        AlertFieldGuiName.CLOSED_PL_YTD, DoubleFormatGroup.MONEY, AlertType.PORTFOLIO, false);
    public static final AlertField OPEN_PL = new AlertField(17, "OPEN PL", AlertFieldShortGuiName.OPEN_PL,
        AlertFieldGuiName.OPEN_PL, DoubleFormatGroup.MONEY, AlertType.PORTFOLIO, false);
    public static final AlertField PORTFOLIO_DELTA = new AlertField(18, "P DELTA", AlertFieldShortGuiName.PORTFOLIO_DELTA,
        AlertFieldGuiName.PORTFOLIO_DELTA, DoubleFormatGroup.GREEKS, AlertType.PORTFOLIO, false);
    public static final AlertField PORTFOLIO_GAMMA = new AlertField(19, "P GAMMA", AlertFieldShortGuiName.PORTFOLIO_GAMMA,
        AlertFieldGuiName.PORTFOLIO_GAMMA, DoubleFormatGroup.GREEKS, AlertType.PORTFOLIO, false);
    public static final AlertField PORTFOLIO_THETA = new AlertField(20, "P THETA", AlertFieldShortGuiName.PORTFOLIO_THETA,
        AlertFieldGuiName.PORTFOLIO_THETA, DoubleFormatGroup.GREEKS, AlertType.PORTFOLIO, false);
    public static final AlertField PORTFOLIO_VEGA = new AlertField(21, "P VEGA", AlertFieldShortGuiName.PORTFOLIO_VEGA,
        AlertFieldGuiName.PORTFOLIO_VEGA, DoubleFormatGroup.GREEKS, AlertType.PORTFOLIO, false);
    public static final AlertField STOCK_BP = new AlertField(22, "STOCK BP", AlertFieldShortGuiName.STOCK_BP,
        AlertFieldGuiName.STOCK_BP, DoubleFormatGroup.MONEY, AlertType.PORTFOLIO, false);
    public static final AlertField OPTION_BP = new AlertField(23, "OPTION BP", AlertFieldShortGuiName.OPTION_BP,
        AlertFieldGuiName.OPTION_BP, DoubleFormatGroup.MONEY, AlertType.PORTFOLIO, false);
    public static final AlertField NET_LIQ_CHANGE = new AlertField(24, "NET LIQ C", AlertFieldShortGuiName.NET_LIQ_CHANGE,
        AlertFieldGuiName.NET_LIQ_CHANGE, DoubleFormatGroup.PERCENT, AlertType.PORTFOLIO, false);
    public static final AlertField OMR = new AlertField(25, "OMR", AlertFieldShortGuiName.OMR,
        AlertFieldGuiName.OMR, DoubleFormatGroup.MONEY, AlertType.PORTFOLIO, false);
    /**
     * The forex flag is true only for the seven FX fields, codes 26 through 32, and isForex
     * returns exactly this flag.
     */
    public static final AlertField FX_RISK_LEVEL = new AlertField(26, "FX RISK", AlertFieldShortGuiName.FX_RISK_LEVEL,
        AlertFieldGuiName.FX_RISK_LEVEL, DoubleFormatGroup.PERCENT, AlertType.PORTFOLIO, true);
    public static final AlertField FX_EQUITY = new AlertField(27, "FX EQUITY", AlertFieldShortGuiName.FX_EQUITY,
        AlertFieldGuiName.FX_EQUITY, DoubleFormatGroup.MONEY, AlertType.PORTFOLIO, true);
    public static final AlertField FX_OPEN_PL = new AlertField(28, "FX OP PL", AlertFieldShortGuiName.FX_OPEN_PL,
        AlertFieldGuiName.FX_OPEN_PL, DoubleFormatGroup.MONEY, AlertType.PORTFOLIO, true);
    public static final AlertField FX_UNREALIZED_PL = new AlertField(29, "FX UNR PL", AlertFieldShortGuiName.FX_UNREALIZED_PL,
        AlertFieldGuiName.FX_UNREALIZED_PL, DoubleFormatGroup.MONEY, AlertType.PORTFOLIO, true);
    public static final AlertField FX_SETTLED_PL = new AlertField(30, "FX SET PL", AlertFieldShortGuiName.FX_SETTLED_PL,
        AlertFieldGuiName.FX_SETTLED_PL, DoubleFormatGroup.MONEY, AlertType.PORTFOLIO, true);
    public static final AlertField FX_FLOATING_PL = new AlertField(31, "FX FL PL", AlertFieldShortGuiName.FX_FLOATING_PL,
        AlertFieldGuiName.FX_FLOATING_PL, DoubleFormatGroup.MONEY, AlertType.PORTFOLIO, true);
    public static final AlertField FX_BUYING_POWER = new AlertField(32, "FX BP", AlertFieldShortGuiName.FX_BUYING_POWER,
        AlertFieldGuiName.FX_BUYING_POWER, DoubleFormatGroup.MONEY, AlertType.PORTFOLIO, true);

    /**
     * CANDLE is the only field of type DRAWING, so isDrawing is true for it alone.
     */
    public static final AlertField CANDLE = new AlertField(33, "CANDLE", AlertFieldShortGuiName.CANDLE,
        DoubleFormatGroup.PRICE, AlertType.DRAWING, false);

    /**
     * TIME passes a null format group and has its own alert type, so none of the portfolio,
     * drawing or event predicates match it.
     */
    public static final AlertField TIME = new AlertField(34, "TIME", AlertFieldShortGuiName.TIME, null, AlertType.TIME, false);

    /**
     * These event fields share AlertType.EVENT; isCalendarEvent, isCorpAction and isEconoday tell
     * them apart by identity rather than by type.
     */
    public static final AlertField CALENDAR_EVENT = new AlertField(35, "CALENDAR_EVENT",
        AlertFieldShortGuiName.CALENDAR_EVENT, null, AlertType.EVENT, false);
    public static final AlertField NEXT_CORP_ACTION = new AlertField(36, "NEXT_CORP_ACTION",
        AlertFieldShortGuiName.NEXT_CORP_ACTION, null, AlertType.EVENT, false);
    public static final AlertField ANY_CORP_ACTION = new AlertField(37, "ANY_CORP_ACTION",
        AlertFieldShortGuiName.ANY_CORP_ACTION, null, AlertType.EVENT, false);
    public static final AlertField CONC_CORP_ACTION = new AlertField(38, "CONC_CORP_ACTION",
        AlertFieldShortGuiName.CONC_CORP_ACTION, null, AlertType.EVENT, false);
    public static final AlertField ANY_ECONODAY = new AlertField(39, "ANY_ECONODAY",
        AlertFieldShortGuiName.ANY_ECONODAY, null, AlertType.EVENT, false);
    public static final AlertField CONC_ECONODAY = new AlertField(40, "CONC_ECONODAY",
        AlertFieldShortGuiName.CONC_ECONODAY, null, AlertType.EVENT, false);

    public static final AlertField DYNAMIC_WATCHLIST = new AlertField(41, "DYNAMIC_WL",
        AlertFieldShortGuiName.DYNAMIC_WATCHLIST, DoubleFormatGroup.PRICE, AlertType.DYNAMIC_WATCHLIST, false);

    public static final AlertField DIGEST_WATCHLIST = new AlertField(42, "DIGEST_WL",
        AlertFieldShortGuiName.DIGEST_WATCHLIST, DoubleFormatGroup.PRICE, AlertType.DIGEST_WATCHLIST, false);

    /**
     * The futures liquidation pair is also of type EVENT and is matched only by
     * isFuturesLiquidation.
     */
    public static final AlertField ANY_FUTURES_LIQUIDATION = new AlertField(43, "ANY_FUT_LIQ",
        AlertFieldShortGuiName.ANY_FUTURES_LIQUIDATION, null, AlertType.EVENT, false);
    public static final AlertField CONC_FUTURES_LIQUIDATION = new AlertField(44, "CONC_FUT_LIQ",
        AlertFieldShortGuiName.CONC_FUTURES_LIQUIDATION, null, AlertType.EVENT, false);
    /**
     * VOLUME and HIGH_LOW share THINKSCRIPT's alert type, so isThinkScriptAlert is true for all
     * three.
     */
    public static final AlertField VOLUME = new AlertField(45, "VOLUME", AlertFieldShortGuiName.VOLUME,
        DoubleFormatGroup.PRICE, AlertType.THINKSCRIPT, false);
    public static final AlertField HIGH_LOW = new AlertField(46, "HIGHLOW", AlertFieldShortGuiName.HIGH_LOW,
        DoubleFormatGroup.PRICE, AlertType.THINKSCRIPT, false);

    /**
     * LAST_OFF_CLOSE uses the percent format but is built without a base field, so getBased
     * returns itself and isMarketPercentageField is false for it.
     */
    public static final AlertField LAST_OFF_CLOSE = new AlertField(47, "LAST_OFF_CLOSE", AlertFieldShortGuiName.LAST_OFF_CLOSE,
        DoubleFormatGroup.PERCENT, AlertType.MARKET_DATA, false);

    /**
     * Each OFF_ field names its base field as the last argument; the base must be declared above
     * it, because a constant declared further down would still be null when this initializer runs.
     */
    public static final AlertField OFF_LAST = new AlertField(48, "OFF_LAST", AlertFieldShortGuiName.OFF_LAST,
        DoubleFormatGroup.PERCENT, AlertType.MARKET_DATA, false, LAST);
    public static final AlertField OFF_BID = new AlertField(49, "OFF_BID", AlertFieldShortGuiName.OFF_BID,
        DoubleFormatGroup.PERCENT, AlertType.MARKET_DATA, false, BID);
    public static final AlertField OFF_ASK = new AlertField(50, "OFF_ASK", AlertFieldShortGuiName.OFF_ASK,
        DoubleFormatGroup.PERCENT, AlertType.MARKET_DATA, false, ASK);
    public static final AlertField OFF_MARK = new AlertField(51, "OFF_MARK", AlertFieldShortGuiName.OFF_MARK,
        DoubleFormatGroup.PERCENT, AlertType.MARKET_DATA, false, MARK);
    public static final AlertField OFF_VOL_INDEX = new AlertField(52, "OFF_VOL_INDEX", AlertFieldShortGuiName.OFF_VOL_INDEX,
        DoubleFormatGroup.PERCENT, AlertType.MARKET_DATA, false, VOL_INDEX);
    public static final AlertField OFF_FRONT_VOL = new AlertField(53, "OFF_FRONT_VOL", AlertFieldShortGuiName.OFF_FRONT_VOL,
        DoubleFormatGroup.PERCENT, AlertType.MARKET_DATA, false, FRONT_VOL);
    public static final AlertField OFF_BACK_VOL = new AlertField(54, "OFF_BACK_VOL", AlertFieldShortGuiName.OFF_BACK_VOL,
        DoubleFormatGroup.PERCENT, AlertType.MARKET_DATA, false, BACK_VOL);
    public static final AlertField OFF_VOL_DIFF = new AlertField(55, "OFF_VOL_DIFF", AlertFieldShortGuiName.OFF_VOL_DIFF,
        DoubleFormatGroup.PERCENT, AlertType.MARKET_DATA, false, VOL_DIFF);
    public static final AlertField OFF_IMPL_VOL = new AlertField(56, "OFF_IMPL_VOL", AlertFieldShortGuiName.OFF_IMPL_VOL,
        DoubleFormatGroup.PERCENT, AlertType.MARKET_DATA, false, IMPL_VOL);
    public static final AlertField OFF_DELTA = new AlertField(57, "OFF_DELTA", AlertFieldShortGuiName.OFF_DELTA,
        DoubleFormatGroup.PERCENT, AlertType.MARKET_DATA, false, DELTA);
    public static final AlertField OFF_CLOSE = new AlertField(58, "OFF_CLOSE", AlertFieldShortGuiName.OFF_CLOSE,
        DoubleFormatGroup.PERCENT, AlertType.MARKET_DATA, false, CLOSE);

    /**
     * NET_LIQ is a portfolio field but uses the short-name constructor, so its GUI name and short
     * GUI name are the same object.
     */
    public static final AlertField NET_LIQ = new AlertField(59, "NET LIQ", AlertFieldShortGuiName.NET_LIQ,
        DoubleFormatGroup.MONEY, AlertType.PORTFOLIO, false);

    public static final AlertField OFF_SIZZLE_IDX = new AlertField(60, "OFF_SIZZLE_IDX", AlertFieldShortGuiName.OFF_SIZZLE_IDX,
        DoubleFormatGroup.PERCENT, AlertType.MARKET_DATA, false, SIZZLE_IDX);

    public static final AlertField RATING_CHANGE = new AlertField(61, "RATING_CHANGE",
        AlertFieldShortGuiName.RATING_CHANGE, null, AlertType.RATING_CHANGE, false);

    /**
     * POSITION_CORP_ACTION reuses ANY_CORP_ACTION's short GUI name, so the two show the same
     * label. Its type is PORTFOLIO_CALENDAR_EVENT, so isCorpAction and isPortfolio are both false
     * for it.
     */
    public static final AlertField POSITION_CORP_ACTION = new AlertField(62, "P_CORP_ACTION",
        AlertFieldShortGuiName.ANY_CORP_ACTION, null, AlertType.PORTFOLIO_CALENDAR_EVENT, false);

    /**
     * VALUES must come after the last constant so that every field is already assigned when the
     * set is built; maxCode iterates over this set.
     */
    public static final EnumerableSet<AlertField> VALUES =
        (EnumerableSet<AlertField>) new FinalEnumerableSet64<AlertField>(values(AlertField.class));

    /**
     * These are the six profit and loss fields; getInvertedGuiName special-cases the same six, so
     * a field added here also needs a branch there.
     */
    private static final Set<AlertField> PL_FIELDS = new HashSet<>(Arrays.asList(CLOSED_PL_YTD,
        OPEN_PL, FX_OPEN_PL, FX_SETTLED_PL, FX_UNREALIZED_PL, FX_FLOATING_PL));

    /**
     * Holds the three fields for which isNegativePriceAllowed returns true.
     */
    private static final Set<AlertField> POSITIVE_ONLY_FIELDS = new HashSet<>(Arrays.asList(THINKSCRIPT,
            NET_LIQ_CHANGE, FX_RISK_LEVEL));

    /**
     * These descriptors are transient, so default serialization leaves them out; only state held
     * by Enumerable can reach the serialized form.
     */
    private final transient DoubleFormatGroup formatGroup;
    private final transient AlertType alertType;
    private final transient LocalizableString shortGuiName;
    private final transient LocalizableString guiName;
    private final transient boolean forex;
    private final transient AlertField based;

    /**
     * Used for fields with one display name: it delegates with shortGuiName passed twice, which
     * also sets the field to be its own base.
     */
    private AlertField(int code, @NonNls String name, LocalizableString shortGuiName, DoubleFormatGroup formatGroup,
                       AlertType alertType, boolean isForex)
    {
        this(code, name, shortGuiName, shortGuiName, formatGroup, alertType, isForex);
    }

    /**
     * Sets based to this, so getBased never returns null for fields built here, and a field is its
     * own base unless it is one of the OFF_ fields.
     */
    private AlertField(int code, @NonNls String name, LocalizableString shortGuiName, LocalizableString guiName,
                       DoubleFormatGroup formatGroup, AlertType alertType, boolean isForex)
    {
        super(code, name);
        this.shortGuiName = shortGuiName;
        this.guiName = guiName;
        this.formatGroup = formatGroup;
        this.alertType = alertType;
        this.forex = isForex;
        this.based = this;
    }

    /**
     * Used only by the twelve OFF_ fields: it copies shortGuiName into guiName and records the
     * field from which the percentage is measured.
     */
    private AlertField(int code, @NonNls String name, LocalizableString shortGuiName, DoubleFormatGroup formatGroup,
                       AlertType alertType, boolean isForex, AlertField based)
    {
        super(code, name);
        this.shortGuiName = shortGuiName;
        this.guiName = shortGuiName;
        this.formatGroup = formatGroup;
        this.alertType = alertType;
        this.forex = isForex;
        this.based = based;
    }

    /**
     * Delegates to the format group, so it throws a NullPointerException for fields constructed
     * with a null group, such as NEWS or TIME; callers should check getFormatGroup first when the
     * field may be one of those.
     */
    public DoubleFormat getFormat() {
        return formatGroup.getFormat();
    }

    public DoubleFormatGroup getFormatGroup() {
        return formatGroup;
    }

    /**
     * True for codes 16 through 32 and for NET_LIQ; POSITION_CORP_ACTION has a different alert
     * type and is excluded.
     */
    public boolean isPortfolio() {
        return alertType == AlertType.PORTFOLIO;
    }

    public boolean isDrawing() {
        return alertType == AlertType.DRAWING;
    }

    /**
     * Matches only CALENDAR_EVENT itself, not the other EVENT-typed fields.
     */
    public boolean isCalendarEvent() {
        return this == CALENDAR_EVENT;
    }

    /**
     * Covers the three corporate action event fields by identity; POSITION_CORP_ACTION is not
     * among them.
     */
    public boolean isCorpAction() {
        return this == ANY_CORP_ACTION || this == CONC_CORP_ACTION || this == NEXT_CORP_ACTION;
    }

    /**
     * Reads the type through getAlertType rather than the field; the result is the same, since the
     * getter returns the field unchanged.
     */
    public boolean isThinkScriptAlert() {
        return getAlertType() == AlertType.THINKSCRIPT;
    }

    public boolean isEconoday() {
        return this == ANY_ECONODAY || this == CONC_ECONODAY;
    }

    public boolean isFuturesLiquidation() {
        return this == ANY_FUTURES_LIQUIDATION || this == CONC_FUTURES_LIQUIDATION;
    }

    /**
     * A set lookup against PL_FIELDS, so the answer is true for exactly the six listed fields.
     */
    public boolean isProfitLossField() {
        return PL_FIELDS.contains(this);
    }

    public boolean isNegativePriceAllowed() {
        return POSITIVE_ONLY_FIELDS.contains(this);
    }

    /**
     * Returns the internal name given to the constructor, for example "STUDY" for THINKSCRIPT, not
     * the Java constant name.
     */
    public String getId() {
        return name();
    }

    public boolean isForex() {
        return forex;
    }

    public AlertType getAlertType() {
        return alertType;
    }

    /**
     * Returns the field the value is measured against: for OFF_BID this is BID, and for every
     * field not built with a base it is the field itself.
     */
    public AlertField getBased() {
        return based;
    }

    /**
     * Lists the twelve fields built with the base-field constructor; a new OFF_ field must be
     * added here as well as given a base.
     */
    public boolean isMarketPercentageField() {
        return this == OFF_LAST || this == OFF_BID || this == OFF_ASK || this == OFF_MARK ||
            this == OFF_VOL_INDEX || this == OFF_FRONT_VOL || this == OFF_BACK_VOL || this == OFF_VOL_DIFF ||
            this == OFF_IMPL_VOL || this == OFF_DELTA || this == OFF_CLOSE || this == OFF_SIZZLE_IDX;
    }

    /**
     * Looks up by the internal name, so the argument must match what getId returns, such as "VOL
     * INDEX" with its space.
     */
    public static AlertField find(String name) {
        return Enumerable.findByName(AlertField.class, name);
    }

    /**
     * Same lookup, but defField is the value handed to Enumerable.findByName as the fallback for a
     * name that matches no field.
     */
    public static AlertField find(String name, AlertField defField) {
        return Enumerable.findByName(AlertField.class, name, defField);
    }

    /**
     * Scans every field in VALUES, skips those whose alert type is PORTFOLIO and keeps the largest
     * ordinal seen. Because retVal starts at 0, the result is never negative. Portfolio fields,
     * including NET_LIQ with code 59, never raise it.
     */
    public static int maxCode() {
        int retVal = 0;

        for (AlertField field : VALUES) {
            if (!field.isPortfolio()) {
                retVal = Math.max(retVal, field.ordinal());
            }
        }
        return retVal;
    }

    /**
     * For the six profit and loss fields and the other portfolio fields built with two names, this
     * returns the long name; for all other fields it is the same object as the short name.
     */
    public LocalizableString getGuiName() {
        return guiName;
    }

    /**
     * Returns the inverted label for the six profit and loss fields and falls back to guiName for
     * every other field, so the result equals getGuiName except for those six.
     */
    public LocalizableString getInvertedGuiName() {
        if (this == CLOSED_PL_YTD) {
            return AlertFieldGuiName.CLOSED_PL_YTD_INVERTED;
        } else if (this == OPEN_PL) {
            return AlertFieldGuiName.OPEN_PL_INVERTED;
        } else if (this == FX_OPEN_PL) {
            return AlertFieldGuiName.FX_OPEN_PL_INVERTED;
        } else if (this == FX_UNREALIZED_PL) {
            return AlertFieldGuiName.FX_UNREALIZED_PL_INVERTED;
        } else if (this == FX_SETTLED_PL) {
            return AlertFieldGuiName.FX_SETTLED_PL_INVERTED;
        } else if (this == FX_FLOATING_PL) {
            return AlertFieldGuiName.FX_FLOATING_PL_INVERTED;
        }
        return guiName;
    }

    public LocalizableString getShortGuiName() {
        return shortGuiName;
    }

    /**
     * Localizes on each call through LocalizableString.getLocalized and does not cache the text.
     */
    public String getLocalizedShortGuiName() {
        return shortGuiName.getLocalized();
    }
}
