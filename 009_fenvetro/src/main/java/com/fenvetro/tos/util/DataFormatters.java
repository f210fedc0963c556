/*
 * Builds localized, human-readable one-line descriptions of orders, executions, alerts and
 * covered-call rolling strategies by appending text to a caller-supplied StringBuilder. A Builder
 * fixes the locale provider, the instrument formatters (or a symbol mapper wrapped into new
 * formatters) and the time zone, and the resulting instance never changes them afterwards.
 * Top-level methods such as appendOrderDescription, appendExecutionDescription and
 * appendAlertDescription call smaller append helpers in a fixed order, so the pieces of text
 * always appear in the same sequence. Each helper returns or mutates the same builder, and the
 * quantity, composite, price and condition helpers are reused by the order, execution and alert
 * paths.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.CompositeLeg;
import com.fenvetro.tos.data.DetachableInstrumentHolder;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderCondition;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.SettlementType;
import com.fenvetro.tos.data.tags.OrderTag;
import com.fenvetro.tos.data.tags.OrderTagProvider;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.LinkedQuantityState;
import com.fenvetro.tos.enums.OrderConditionMethod;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.enums.OrderSpecialInstruction;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.enums.StopType;
import com.fenvetro.tos.localization.LocaleProvider;
import com.fenvetro.tos.localization.LocaleProviderSingleton;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.thinkscript.ScriptBodyUtils;
import com.fenvetro.tos.util.format.OrderFormatter;
import com.fenvetro.tos.util.format.OrderFormatterFactory;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.function.BiFunction;
import java.util.regex.Pattern;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("StringBufferReplaceableByString")
public class DataFormatters {
    /**
     * Formatter fixed to one locale, with the default instrument formatters and the JVM default
     * time zone taken when the builder is created.
     */
    @NotNull public static DataFormatters ofLocale(Locale locale) {
        return builder().withLocale(locale).build();
    }

    /**
     * Uses the process-wide locale provider; build() wraps the mapper into new
     * InstrumentFormatters, so every symbol printed through symbolMapper passes through it.
     */
    @NotNull public static DataFormatters localizedWithSymbolMapper(@NotNull BiFunction<Instrument, String, String> symbolMapper) {
        return DataFormatters.builder()
            .setLocaleProvider(LocaleProviderSingleton.getLocaleProvider())
            .setSymbolMapper(symbolMapper)
            .build();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Mutable configuration collected before build(); unset fields keep the defaults below, and
     * localeProvider stays null unless one of the locale setters is called.
     */
    public static class Builder {
        private LocaleProvider localeProvider;
        private BiFunction<Instrument, String, String> symbolMapper;
        /**
         * DEFAULT doubles as a sentinel: build() compares against it by identity to detect that
         * setInstrumentFormatters was used.
         */
        private InstrumentFormatters instrumentFormatters = InstrumentFormatters.DEFAULT;
        /**
         * Captured when the Builder is created, so a later change to the JVM default zone does not
         * affect a builder that already exists.
         */
        private TimeZone timeZone = TimeZone.getDefault();

        public Builder setLocaleProvider(LocaleProvider localeProvider) {
            this.localeProvider = localeProvider;
            return this;
        }

        public Builder withLocale(Locale locale) {
            // The lambda ignores any later locale change and always answers with this one locale.
            this.localeProvider = () -> locale;
            return this;
        }

        public Builder setInstrumentFormatters(InstrumentFormatters instrumentFormatters) {
            this.instrumentFormatters = instrumentFormatters;
            return this;
        }

        public Builder setSymbolMapper(BiFunction<Instrument, String, String> symbolMapper) {
            this.symbolMapper = symbolMapper;
            return this;
        }

        public Builder setTimeZone(TimeZone timeZone) {
            this.timeZone = timeZone;
            return this;
        }

        /**
         * Rejects combining a symbol mapper with non-default instrument formatters; because the
         * check is by identity, passing InstrumentFormatters.DEFAULT explicitly together with a
         * mapper is still accepted. With a mapper, the formatters become new
         * InstrumentFormatters(null, symbolMapper).
         */
        public DataFormatters build() {
            InstrumentFormatters instrumentFormatters = this.instrumentFormatters;
            if (symbolMapper != null) {
                if (instrumentFormatters != InstrumentFormatters.DEFAULT) {
                    throw new IllegalArgumentException("Please use either setInstrumentFormatters or setSymbolMapper," +
                        "not both. Otherwise one setting will override another");
                }
                instrumentFormatters = new InstrumentFormatters(null, symbolMapper);
            }
            return new DataFormatters(localeProvider, instrumentFormatters, timeZone);
        }
    }

    /**
     * Shared instances built once at class initialization; the LOCALIZED variants capture whatever
     * provider LocaleProviderSingleton returns at that moment.
     */
    public static final DataFormatters DEFAULT = builder().build();
    public static final DataFormatters DEFAULT_HIDE_NS = builder().setInstrumentFormatters(InstrumentFormatters.DEFAULT_HIDE_NS).build();
    public static final DataFormatters LOCALIZED = builder().setLocaleProvider(LocaleProviderSingleton.getLocaleProvider()).build();
    public static final DataFormatters LOCALIZED_HIDE_NS = builder()
            .setLocaleProvider(LocaleProviderSingleton.getLocaleProvider())
            .setInstrumentFormatters(InstrumentFormatters.DEFAULT_HIDE_NS)
            .build();

    /**
     * Matches only '\n', so a '\r' in a script stays in the text after flattening.
     */
    private static final Pattern NEW_LINE = Pattern.compile("\n");
    /**
     * Upper bound, in characters, that truncate keeps from thinkScript text shown in descriptions.
     */
    private static final int MAX_SCRIPT_LENGTH = 200;

    /**
     * DurationFormatUtils pattern: days, then zero-padded hours, minutes and seconds; an offset of
     * 90061000 ms (1 day plus 3661 s) prints as "1 01:01:01".
     */
    @NonNls private static final String ALERT_DURATION_FORMAT = "d HH:mm:ss";

    /**
     * Suffix appended after an offset value when the price link counts offsets in ticks.
     */
    static final char TICK = 'T';

    /**
     * Same text that appendAmIfNeeded appends literally after AM-settled expirations.
     */
    public static final String EXPIRATION_AM = " [AM]";

    /**
     * May be null; localize, toUpperCase and toLowerCase all go through it.
     */
    private final LocaleProvider localeProvider;
    /**
     * Copied from instrumentFormatters in the constructor, so the two always refer to the same
     * mapper.
     */
    private final BiFunction<Instrument, String, String> symbolMapper;
    private final InstrumentFormatters instrumentFormatters;
    private final TimeZone timeZone;

    /**
     * Resolves a key plus fallback text against this formatter's locale provider.
     */
    private String localize(LocalizableString localizableString) {
        return localizableString.getLocalized(localeProvider);
    }

    /**
     * Uses the provider's locale when there is one, otherwise String.toUpperCase with the JVM
     * default locale; toLowerCase below follows the same rule.
     */
    private String toUpperCase(String string) {
        return localeProvider != null ? string.toUpperCase(localeProvider.getLocale()) : string.toUpperCase();
    }

    private String toLowerCase(String string) {
        return localeProvider != null ? string.toLowerCase(localeProvider.getLocale()) : string.toLowerCase();
    }

    /**
     * For subclasses: keeps the default instrument formatters and JVM default time zone.
     */
    protected DataFormatters(@Nullable LocaleProvider localeProvider) {
        this(localeProvider, InstrumentFormatters.DEFAULT, TimeZone.getDefault());
    }

    /**
     * For subclasses: no locale provider, with the JVM default time zone.
     */
    protected DataFormatters(@NotNull InstrumentFormatters instrumentFormatters) {
        this(null, instrumentFormatters, TimeZone.getDefault());
    }

    /**
     * instrumentFormatters must be non-null and fails fast here, because symbolMapper is read from
     * it immediately afterwards.
     */
    private DataFormatters(@Nullable LocaleProvider localeProvider, @NotNull InstrumentFormatters instrumentFormatters,
            @NotNull TimeZone timeZone) {
        this.localeProvider = localeProvider;
        this.instrumentFormatters = Objects.requireNonNull(instrumentFormatters, "instrumentFormatters");
        this.symbolMapper = instrumentFormatters.symbolMapper;
        this.timeZone = timeZone;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////// orders
    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    static final LocalizableString PREFIX_CANCEL = new LocalizableString(
            "commonorder.util.DataFormatters.PrefixCancel", "Cancel Order");
    /**
     * Each LocalizableString pairs a resource key with its English fallback text; the
     * package-private ones can also be read by other classes in this package.
     */
    static final LocalizableString PREFIX_REPLACE = new LocalizableString(
            "commonorder.util.DataFormatters.PrefixReplace", "Replacing");
    private static final LocalizableString PREFIX_CONVERSION = new LocalizableString(
            "commonorder.util.DataFormatters.PrefixConversion", "Convert");
    private static final LocalizableString PREFIX_CONVERTED = new LocalizableString(
            "commonorder.util.DataFormatters.PrefixConverted", "Converted");
    private static final LocalizableString BODY_EMPTY = new LocalizableString(
            "commonorder.util.DataFormatters.BodyEmpty", "(empty)");
    static final LocalizableString BODY_BUY = new LocalizableString(
            "commonorder.util.DataFormatters.BodyBuy", "BUY");
    static final LocalizableString BODY_SELL = new LocalizableString(
            "commonorder.util.DataFormatters.BodySell", "SELL");
    static final LocalizableString BODY_BOT = new LocalizableString(
            "commonorder.util.DataFormatters.BodyBot", "BOT");
    static final LocalizableString BODY_SOLD = new LocalizableString(
            "commonorder.util.DataFormatters.BodySold", "SOLD");
    private static final LocalizableString BODY_EXERCISE = new LocalizableString(
            "commonorder.util.DataFormatters.BodyExercise", "EXERCISE");
    private static final LocalizableString BODY_EXERCISED = new LocalizableString(
            "commonorder.util.DataFormatters.BodyExercised", "EXERCISED");
    static final LocalizableString RULE_OCO = new LocalizableString(
            "commonorder.util.DataFormatters.RuleOco", "OCO");
    static final LocalizableString RULE_PAIR = new LocalizableString(
            "commonorder.util.DataFormatters.RulePair", "PAIR");
    static final LocalizableString RULE_TRIGGER_ORDER = new LocalizableString(
            "commonorder.util.DataFormatters.RuleTriggerOrder", "TRG BY");
    static final LocalizableString RULE_TRIGGER_TIME = new LocalizableString(
            "commonorder.util.DataFormatters.RuleTriggerTime", "SUBMIT AT");
    static final LocalizableString RULE_CANCEL_TIME = new LocalizableString(
            "commonorder.util.DataFormatters.RuleCancelTime", "CANCEL AT");
    static final LocalizableString RULE_CANCEL_CONDITION = new LocalizableString(
            "commonorder.util.DataFormatters.RuleCancelCondition", "CANCEL IF");
    private static final LocalizableString RULE_CRTD_BY = new LocalizableString(
            "commonorder.util.DataFormatters.RuleCrtdBy", "CRTD BY");
    static final LocalizableString RULE_WHEN = new LocalizableString(
            "commonorder.util.DataFormatters.RuleWhen", "WHEN");
    static final LocalizableString RULE_OR = new LocalizableString(
            "commonorder.util.DataFormatters.RuleOr", "OR");
    static final LocalizableString VALUE_IS = new LocalizableString(
            "commonorder.util.DataFormatters.ValueIs", "IS");
    static final LocalizableString AOA = new LocalizableString(
            "commonorder.util.DataFormatters.Aoa", "AOA");
    static final LocalizableString AOB = new LocalizableString(
            "commonorder.util.DataFormatters.Aob", "AOB");
    static final LocalizableString STP = new LocalizableString(
            "commonorder.util.DataFormatters.Stp", "STP");
    private static final LocalizableString CUR = new LocalizableString(
            "commonorder.util.DataFormatters.Cur", "CUR");
    static final LocalizableString OF_QTY = new LocalizableString(
            "commonorder.util.DataFormatters.OfQty", "of");
    /**
     * Contains a %s placeholder filled with the position balance through String.format in
     * buildQtyFormattedValue.
     */
    private static final LocalizableString OF_CURRENTLY = new LocalizableString(
            "commonorder.util.DataFormatters.OfCurrently", "of %s currently");

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////// alerts
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private static final LocalizableString ALERT_ON = new LocalizableString(
            "commonorder.util.DataFormatters.AlertOn", "ALERT ON");
    private static final LocalizableString INTRABAR_PRICE = new LocalizableString(
            "commonorder.util.DataFormatters.IntrabarPrice", "INTRABAR PRICE");
    private static final LocalizableString ANY_TIME = new LocalizableString(
            "commonorder.util.DataFormatters.AnyTime", "ANY TIME");

    private static final LocalizableString DRAWING = new LocalizableString(
            "commonorder.util.DataFormatters.Drawing", "DRAWING");
    private static final LocalizableString NEWS = new LocalizableString(
            "commonorder.util.DataFormatters.News", "NEWS");
    private static final LocalizableString RATING_CHANGE = new LocalizableString(
            "commonorder.util.DataFormatters.RatingChange", "RATING CHANGE");

    /**
     * Used as the label in "watchListId=<id>" for news and rating-change alerts bound to a watch
     * list.
     */
    private static final LocalizableString WATCH_LIST_ID = new LocalizableString(
            "commonorder.util.DataFormatters.WatchListId", "watchListId");
    private static final LocalizableString ON_SYMBOL = new LocalizableString(
            "commonorder.util.DataFormatters.OnSymbol", "ON");
    private static final LocalizableString FOR_SOURCE = new LocalizableString(
            "commonorder.util.DataFormatters.ForSource", "FOR");
    private static final LocalizableString FROM_PROVIDER = new LocalizableString(
            "commonorder.util.DataFormatters.FromProvider", "FROM");
    private static final LocalizableString ANY_SYMBOL = new LocalizableString(
            "commonorder.util.DataFormatters.AnySymbol", "ANY SYMBOL");
    private static final LocalizableString ANY_SOURCE = new LocalizableString(
            "commonorder.util.DataFormatters.AnySource", "ANY SOURCE");
    private static final LocalizableString ANY_PROVIDER = new LocalizableString(
            "commonorder.util.DataFormatters.AnyProvider", "ANY PROVIDER");
    private static final LocalizableString WATCH_LIST = new LocalizableString(
            "commonorder.util.DataFormatters.WatchList", "Watch List");
    private static final LocalizableString DIGEST = new LocalizableString(
            "commonorder.util.DataFormatters.Digest", "Digest");
    private static final LocalizableString REPEATABLE = new LocalizableString(
            "commonorder.util.DataFormatters.Repeatable", "Repeatable");
    private static final LocalizableString WITH_OFFSET = new LocalizableString(
            "commonorder.util.DataFormatters.WithOffset", "with offset");
    private static final LocalizableString TIME_ALERT_ON = new LocalizableString(
            "commonorder.util.DataFormatters.TimeAlertOn", "Time Alert on:");
    private static final LocalizableString CALENDAR_EVENT_ALERT_ON = new LocalizableString(
            "commonorder.util.DataFormatters.CalendarEventAlertOn", "CalendarEvent Alert on:");
    private static final LocalizableString EVENT_ALERT_ON = new LocalizableString(
            "commonorder.util.DataFormatters.EventAlertOn", "Event Alert on:");
    private static final LocalizableString ECONODAY_EVENT_ALERT = new LocalizableString(
            "commonorder.util.DataFormatters.EconodayEventAlert", "Econoday Event Alert");
    
    ///////////////////////////////////////////////
    /////////// Rolling Strategies       ///////////
    ///////////////////////////////////////////////

    private static final LocalizableString REPLACING_STRATEGY = new LocalizableString(
            "commonorder.util.DataFormatters.ReplacingStrategy", "Replacing Strategy");
    /**
     * Labels for appendRollingStrategyDescription; STRATEGY_WEEK and STRATEGY_MONTH are chosen by
     * isWeeklyRolledStrategy.
     */
    private static final LocalizableString ROLL = new LocalizableString(
            "commonorder.util.DataFormatters.Roll", "ROLL");
    private static final LocalizableString STRATEGY_WEEK = new LocalizableString(
            "commonorder.util.DataFormatters.StrategyWeek", "WEEK");
    private static final LocalizableString STRATEGY_MONTH = new LocalizableString(
            "commonorder.util.DataFormatters.StrategyMonth", "MONTH");
    private static final LocalizableString STRATEGY_EXP = new LocalizableString(
            "commonorder.util.DataFormatters.StrategyExp", "EXP");
    private static final LocalizableString STRATEGY_STK = new LocalizableString(
            "commonorder.util.DataFormatters.StrategyStk", "STK");
    private static final LocalizableString STRATEGY_ATM_STK = new LocalizableString(
            "commonorder.util.DataFormatters.StrategyAtmStk", "ATM STK");
    private static final LocalizableString STRATEGY_STK_BY_DELTA = new LocalizableString(
            "commonorder.util.DataFormatters.StrategyStkByDelta", "STK BY DELTA");
    private static final LocalizableString STRATEGY_TO = new LocalizableString(
            "commonorder.util.DataFormatters.StrategyTo", "TO");

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////// stuff
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private static final LocalizableString TAG_PHONE = new LocalizableString(
            "commonorder.util.DataFormatters.TagPhone", "Phone");

    /**
     * DAY is the implicit time-in-force and prints nothing; any other value is appended with a
     * leading space.
     */
    protected StringBuilder appendSpaceTTL(StringBuilder sb, OrderTTL ttl) {
        if (ttl != OrderTTL.DAY)
            sb.append(' ').append(localize(ttl.getGuiName()));
        return sb;
    }

    /**
     * Both null and NONE print nothing, so callers may pass an unset instruction.
     */
    protected StringBuilder appendSpaceSpecialInstruction(StringBuilder sb, OrderSpecialInstruction special) {
        if (special != null && special != OrderSpecialInstruction.NONE)
            sb.append(' ').append(localize(special.getGuiName()));
        return sb;
    }

    /**
     * Three cases: no underlying symbol prints "#" plus the instrument id, a non-option prints its
     * description, and an option prints its description without the underlying via
     * instrumentFormatters.
     */
    public StringBuilder appendBalanceDescription(StringBuilder sb, Instrument ins) {
        if (ins.getUnderlyingSymbol() == null) {
            sb.append('#');
            sb.append(ins.getInstrumentId());
        } else if (!ins.isOption()) {
            sb.append(ins.getDescription());
        } else {
            return instrumentFormatters.appendSpaceOptionDescriptionWithoutUnderlying(sb, true, ins, false);
        }
        return sb;
    }

    /**
     * Prints a leg's ratio to the spread quantity. With spreadQty 2 and legQuantity -4 the ratio
     * is 2, printed as an integer; with spreadQty 3 and leg 1 the ratio 0.333... goes through
     * TosMath.round3. A zero spreadQty skips the division and prints the raw leg quantity, e.g.
     * 1.5 stays "1.5" and 3.0 becomes "3".
     */
    protected void appendStringForLegQty(StringBuilder sb, double spreadQty, double legQuantity) {
        if (spreadQty == 0) {
            if (legQuantity == (int) legQuantity)
                sb.append((int) (legQuantity));
            else
                sb.append(legQuantity); // todo: test the case when quantity is non-integer
            return;
        }
        double doubleValue = legQuantity / spreadQty;
        // value is always >= 0
        doubleValue = Math.abs(doubleValue);
        if (doubleValue == (int) doubleValue)
            sb.append((int) doubleValue);
        else
            sb.append(TosMath.round3(doubleValue));

    }

    /**
     * Shortest form: no verbose text, and both the spread name and the underlying are printed.
     */
    public StringBuilder appendCompositeDescription(StringBuilder sb,
                                                  Spread spread, double quantity, List<? extends CompositeLeg> legs)
    {
        return appendCompositeDescription(sb, spread, quantity, legs, false, false, false);
    }

    public StringBuilder appendCompositeDescription(StringBuilder sb,
                                                  Spread spread, double quantity, List<? extends CompositeLeg> legs, boolean verbose, boolean skipInstrument)
    {
        return appendCompositeDescription(sb, spread, quantity, legs, false, false, false);
    }

    /**
     * Lowercase form without underlying or spread name, used for compact option text.
     */
    public StringBuilder appendCompositeLowercaseDescription(StringBuilder sb,
                                                            Spread spread, double quantity, List<? extends CompositeLeg> legs) {
        return appendCompositeDescription(sb, spread, quantity, legs, false, true, true, true);
    }

    public StringBuilder appendCompositeDescription(StringBuilder sb, Spread spread, double quantity, List<? extends CompositeLeg> legs,
        boolean verbose, boolean skipInstrument, boolean skipSpread) {
        return appendCompositeDescription(sb, spread, quantity, legs, false, skipInstrument, skipSpread, false);
    }

	/**
	 * Marks AM-settled expirations with the same text as EXPIRATION_AM; other settlement types add
	 * nothing.
	 */
	private StringBuilder appendAmIfNeeded(StringBuilder sb, Instrument leg) {
		if (leg.getSettlementType() == SettlementType.AM) {
			sb.append(" [AM]");
		}
		return sb;
	}

    /**
     * Renders a composite as optional leg ratios, the spread name, the underlying, then the option
     * section (expirations, strikes, option types). Shared parts are printed once and per-leg
     * values only where legs differ, with '/' as separator. The option details are built in sb0
     * and appended to sb at the end.
     */
    public StringBuilder appendCompositeDescription(StringBuilder sb, Spread spread, double quantity, List<? extends CompositeLeg> legs,
        boolean verbose, boolean skipInstrument, boolean skipSpread, boolean userLowerCase) {

        final int n = legs.size();

        // Exercise spreads print only the first leg's full instrument description, with no
        // quantities or spread name.
        if (spread.isExercise() && n > 0) {
            instrumentFormatters.appendInstrumentDescription(sb, legs.get(0).getInstrument());
            return sb;
        }
        // Ratios come first, e.g. "1/2 " for an unbalanced spread; printQuantities adds nothing
        // for balanced ones.
        printQuantities(sb, spread, quantity, legs);
        // A mixed spread is shown as a synthetic composite symbol built from all legs and passed
        // through the mapper with no instrument.
        if (spread == Spread.MIXED) {
            CompositeSymbol compSymbol = AlertData.buildCompositeSymbolFromLegs(legs);
            sb.append(symbolMapper.apply(null, compSymbol.toString()));
            return sb;
        }

        else if (!skipSpread && spread == Spread.FUTURES_CALENDAR) {
            // Futures calendars print their spread name followed by "SYM1-SYM2" when there are
            // exactly two legs; with skipSpread this branch is bypassed and the general path below
            // is taken.
            sb.append(localize(spread.getGuiName()));
            appendSpreadLegs(sb, legs);
            return sb;
        }

        // The spread name appears for zero or several legs but not for a single leg; the space is
        // added only if the underlying will follow.
        if (n != 1 && !skipSpread) {
            sb.append(localize(spread.getGuiName())); // spread abbreviation
            if (!skipInstrument) {
                sb.append(' ');
            }
        }
        // No legs: after the spread name only the "(empty)" marker is printed.
        if (n == 0) {
            sb.append(localize(BODY_EMPTY));
            return sb;
        }
        // When the first leg's instrument is detached, the holder's own string form replaces all
        // instrument details.
        DetachableInstrumentHolder instrumentHolder = legs.get(0).getInstrumentHolder();
        if (instrumentHolder.isInstrumentDetached()) {
            sb.append(instrumentHolder);
            return sb;
        }
        // sb0 collects the underlying and option details so the separator logic below can test its
        // length before it is copied into sb.
        StringBuilder sb0 = new StringBuilder();
        Instrument firstIns = legs.get(0).getInstrument();
        if (!skipInstrument) {
            // A verbose single non-option leg shows the full description; otherwise the mapped
            // underlying symbol is used.
            if (verbose && n == 1 && !firstIns.isOption())
                sb0.append(firstIns.getDescription());
            else
                sb0.append(symbolMapper.apply(null, firstIns.getUnderlyingSymbol()));
        }
        if (firstIns.isOption()) {
            // Futures options list the listed month of each leg whose month differs from the
            // preceding leg, so months M1, M1, M2 produce two entries joined by '/', each with its
            // AM marker when needed.
            if (firstIns.isFutureOption()) {
            	StringBuilder listed_months = new StringBuilder();
            	ExpirationFormatters expirationFormatters = instrumentFormatters.getExpirationFormatters();
                listed_months.append(expirationFormatters.formatListedMonth(FuturesListedMonthExtractor.getListedMonth(firstIns), userLowerCase));
                appendAmIfNeeded(listed_months, firstIns);
            	for (int i = 1; i < n; i++) {
                    Instrument ins = legs.get(i).getInstrument();
            		long listedMonth = FuturesListedMonthExtractor.getListedMonth(ins);
            		if(listedMonth != FuturesListedMonthExtractor.getListedMonth(legs.get(i - 1).getInstrument())) {
            			listed_months.append('/');
            			listed_months.append(expirationFormatters.formatListedMonth(listedMonth, userLowerCase));
            			appendAmIfNeeded(listed_months, ins);
            		}
            	}
                // The listed months are printed together with SPC, DV and additional underlyings,
                // followed by the weekly or style marker and the mini flag.
                instrumentFormatters.appendSpaceSpcDvAdditionalUnderlyingsListedMonth(sb0, true, firstIns.getSPC(),
                    firstIns.getDV(), listed_months.toString(), firstIns.getAdditionalUnderlyings());
                instrumentFormatters.appendWknOrStyleMini(
                        sb0, firstIns.getExpirationStyle(), firstIns.getLastTradingTime(), firstIns.isMini());
            } else {
                // Non-futures options show SPC, DV and additional underlyings, then the expiration
                // style and mini marker.
                instrumentFormatters.appendSpaceSpcDvAdditionalUnderlyings(sb0, true,
                        firstIns.getSPC(), firstIns.getDV(), firstIns.getAdditionalUnderlyings());
                instrumentFormatters.appendExpirationStyleMini(
                        sb0, firstIns.getExpirationStyle(), firstIns.isMini());
			}
        }
        // Expiration section: futures options show the mapped option root in place of an
        // expiration date, other options show the real expiration plus any AM marker.
        if (firstIns.getType() == InstrumentType.OPTION) {
            ExpirationFormatters expirationFormatters = instrumentFormatters.getExpirationFormatters();
            if (sb0.length() > 0)
                sb0.append(' ');
            if (firstIns.isFutureOption()) {
                sb0.append(symbolMapper.apply(firstIns, firstIns.getOptionRoot()));
            } else {
                sb0.append(expirationFormatters.formatExpiration(firstIns.getRealExpiration(), userLowerCase));
                appendAmIfNeeded(sb0, firstIns);
			}
            // Later legs add a '/' entry for every leg in a CUSTOM spread, otherwise only for
            // option legs whose expiration or settlement type differs from the preceding leg.
            for (int i = 1; i < n; i++) {
                Instrument ins = legs.get(i).getInstrument();
                Instrument prevLegIns = legs.get(i - 1).getInstrument();
                if ((spread == Spread.CUSTOM) ||
                        ((ins.getType() == InstrumentType.OPTION) &&
                        !SpreadUtil.isSameExpirationAndSettlementType(ins, prevLegIns)))
                {
                    sb0.append('/');
                    if (ins.isFutureOption()) {
                        sb0.append(symbolMapper.apply(ins, ins.getOptionRoot()));
                    } else {
                        sb0.append(expirationFormatters.formatExpiration(ins.getRealExpiration(), userLowerCase));
                        appendAmIfNeeded(sb0, ins);
					}
                }
            }

            sb0.append(' ');

            // The first strike is always shown; the rest only when the spread is CUSTOM or some
            // neighbouring pair of legs differs. In that case every later option leg is listed, so
            // a butterfly 100/105/110 shows all three, while a straddle at 100 shows only "100".
            sb0.append(InstrumentFormatters.formatStrike(firstIns.getStrike(), firstIns));
            boolean show_all_strikes = spread == Spread.CUSTOM;
            for (int i = 1; i < n; i++) {
                Instrument ins = legs.get(i).getInstrument();
                if (ins.getStrike() != legs.get(i - 1).getInstrument().getStrike())
                    show_all_strikes = true;
            }
            if (show_all_strikes)
                for (int i = 1; i < n; i++) {
                    Instrument i2 = legs.get(i).getInstrument();
                    if (i2.getType() == InstrumentType.OPTION) {
                        sb0.append('/').append(InstrumentFormatters.formatStrike(i2.getStrike(), i2));
                    }
                }

            // Option types follow the same pattern: the first leg always, later legs in CUSTOM
            // spreads or when the type changes from the preceding leg; a non-option leg in that
            // position is shown by its mapped symbol.
            sb0.append(' ');
            if (userLowerCase) {
            	instrumentFormatters.appendOptionTypeLowercase(sb0, firstIns.getOptionType());
            } else {
            	instrumentFormatters.appendOptionType(sb0, firstIns.getOptionType());
            }
            for (int i = 1; i < n; i++) {
                Instrument ins = legs.get(i).getInstrument();
                if (spread == Spread.CUSTOM ||
                        ins.getOptionType() != legs.get(i - 1).getInstrument().getOptionType())
                {
                    sb0.append('/');

                    final InstrumentType instrumentType = ins.getType();
                    if (instrumentType == InstrumentType.OPTION) {
                    	if (userLowerCase) {
                        	instrumentFormatters.appendOptionTypeLowercase(sb0, ins.getOptionType());
                        } else {
                        	instrumentFormatters.appendOptionType(sb0, ins.getOptionType());
                        }
                    } else {
                        sb0.append(symbolMapper.apply(ins, ins.getSymbol()));
                    }
                }
            }
        }

        sb.append(sb0);
        return sb;
    }

    /**
     * Adds " FIRST-SECOND" with mapped symbols only for exactly two legs; any other count leaves
     * sb unchanged.
     */
    public StringBuilder appendSpreadLegs(StringBuilder sb, List<? extends CompositeLeg> legs) {
        if (legs.size() == 2) {
            sb.append(' ');
            final Instrument firstInstrument = legs.get(0).getInstrument();
            final String firstSymbol = firstInstrument.getSymbol();
            sb.append(symbolMapper.apply(firstInstrument, firstSymbol));
            sb.append('-');
            final Instrument secondInstrument = legs.get(1).getInstrument();
            final String secondSymbol = secondInstrument.getSymbol();
            sb.append(symbolMapper.apply(secondInstrument, secondSymbol));
        }
        return sb;
    }

    /**
     * Only unbalanced or CUSTOM spreads with at least one leg print ratios. CUSTOM marks legs
     * whose sign is opposite to the order quantity: quantity 1 with legs 1 and -2 prints "1/-2 ".
     * An unbalanced spread with quantity 2 and legs 2 and -4 prints "1/2 ".
     */
    public void printQuantities(StringBuilder sb, Spread spread, double quantity, List<? extends CompositeLeg> legs) {
        if ((spread.isUnbalanced() || spread == Spread.CUSTOM) && !legs.isEmpty()) {
            for (int i = 0; i < legs.size(); i++) {
                if (i > 0)
                    sb.append('/');
                if (spread == Spread.CUSTOM && legs.get(i).getQuantity() * quantity < 0)
                    sb.append('-');
                appendStringForLegQty(sb, quantity, legs.get(i).getQuantity());
            }
            sb.append(' ');
        }
    }

    /**
     * Quantity text that StringBuilder.append renders through toString; holds the raw quantity
     * used for direction and the offset that is actually displayed.
     */
    public static class LinkedQtyFormattedValue {
        private final boolean isAmountOrderType;
        private final double quantity;
        private final double quantityOffset;
        private final QuantityLink quantityLink;
        private final String suffix;

        public LinkedQtyFormattedValue(double quantity) {
            this(quantity, false);
        }

        public LinkedQtyFormattedValue(double quantity, boolean isAmountOrderType) {
            // MAN link whose offset equals the quantity, so toString prints the quantity itself in
            // MAN's format.
            this(quantity, QuantityLink.MAN, quantity, "", isAmountOrderType);
        }

        public LinkedQtyFormattedValue(double quantity, QuantityLink quantityLink, double quantityOffset,
                                       boolean isAmountOrderType) {
            this(quantity, quantityLink, quantityOffset, "", isAmountOrderType);
        }

        public LinkedQtyFormattedValue(double quantity, QuantityLink quantityLink, double quantityOffset, String suffix,
                                       boolean isAmountOrderType) {
            this.quantity = quantity;
            this.quantityOffset = quantityOffset;
            // A null link is stored as MAN, so toString and getQuantityLink can use it without a
            // null check.
            this.quantityLink = quantityLink != null ? quantityLink : QuantityLink.MAN;
            this.isAmountOrderType = isAmountOrderType;
            this.suffix = suffix;
        }

        public double getQuantity() {
            return quantity;
        }

        public double getQuantityOffset() {
            return quantityOffset;
        }

        public QuantityLink getQuantityLink() {
            return quantityLink;
        }

        /**
         * Amount-type orders show only "~". Otherwise the offset is formatted with the link's own
         * format, made positive for AMOUNT links, and the suffix is appended; an AMOUNT offset of
         * -500 with suffix " of" becomes the formatted 500 followed by " of".
         */
        @Override public String toString() {
            if (isAmountOrderType) {
                return "~";
            } else {
                double value = quantityLink == QuantityLink.AMOUNT ? Math.abs(quantityOffset) : quantityOffset;
                return quantityLink.getDoubleFormat().format(value) + suffix;
            }
        }
    }

    /**
     * Direction comes from the sign of getQuantity, not of the displayed offset; zero counts as
     * BUY, and exercise overrides both.
     */
    protected StringBuilder appendOrderQuantity(StringBuilder sb, LinkedQtyFormattedValue quantityFV, boolean exercise, boolean skipDirection) {
        if (!skipDirection) {
            final LocalizableString command = exercise ? BODY_EXERCISE : ((quantityFV.getQuantity() >= 0) ? BODY_BUY : BODY_SELL);
            sb.append(localize(command)).append(' ');
        }
        sb.append(quantityFV);
        return sb;
    }

    /**
     * Past-tense side label followed by the formatted quantity.
     */
    protected StringBuilder appendExecutionQuantity(StringBuilder sb, double quantity, boolean exercise) {
        appendExecutionSide(sb, quantity, exercise);
        sb.append(' ').append(InstrumentFormatters.formatQuantity(quantity));
        return sb;
    }

    /**
     * Zero quantity is labelled BOT; exercise always wins over the sign.
     */
    protected StringBuilder appendExecutionSide(StringBuilder sb, double quantity, boolean exercise) {
        final LocalizableString state = exercise ? BODY_EXERCISED : (quantity >= 0) ? BODY_BOT : BODY_SOLD;
        sb.append(localize(state));
        return sb;
    }

    /**
     * Joins raw leg symbols with '-', prefixing '=' for futures spreads; deleteCharAt drops the
     * trailing dash, so legs A and B of a futures spread give "=A-B". Without legs the result is
     * null.
     */
    public String getSymbolOfComposite(Composite<?> composite) {
        StringBuilder sb = new StringBuilder();
        if (!composite.getLegs().isEmpty()) {
            if (composite.getSpread().isFutures())
                sb.append('=');
            List<? extends CompositeLeg> legs = composite.getLegs();
            for (int i = 0; i < legs.size(); i++)
                sb.append(legs.get(i).getInstrument().getSymbol()).append('-');
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /**
     * Order of parts: visible tag, side and quantity, composite, "@" price in the execution's
     * price format, then exchange.
     */
    public StringBuilder appendExecutionDescription(StringBuilder sb, ExecutionData execution) {
        if (execution.getTag() != null && OrderTagProvider.isVisible(execution.getTag())) {
            sb.append(getOrderGuiTag(execution.getTag())).append(' ');
        }
        appendExecutionQuantity(sb, execution.getQuantity(), execution.getSpread().isExercise());
        sb.append(' ');
        appendCompositeDescription(sb, execution.getSpread(), execution.getQuantity(), execution.getLegs());
        sb.append(" @");
        sb.append(SpreadUtil.getFormat(DoubleFormatGroup.PRICE, execution).format(execution.getPrice()));
        instrumentFormatters.appendSpaceExchange(sb, execution.getExchange());
        return sb;
    }

    /**
     * Position effect is skipped by default in this shortest form.
     */
    public StringBuilder appendOrderDescription(StringBuilder sb, OrderData order) {
        return appendOrderDescription(sb, order, true);
    }

    public StringBuilder appendOrderDescription(StringBuilder sb, OrderData order, boolean skipPositionEffect) {
        return appendOrderDescription(sb, order, false, skipPositionEffect);
    }

    /**
     * The body is built with position effect suppressed so that it is appended only once, after
     * the WHEN and CANCEL IF clauses.
     */
    public StringBuilder appendOrderDescription(StringBuilder sb, OrderData order, boolean skipRefOrderId, boolean skipPositionEffect) {
        appendOrderDescriptionWithoutConditions(sb, order, false, skipRefOrderId, false, false, true, false, false);
        final int n = order.getConditionCount();
        if (n > 0) {
            sb.append(' ').append(localize(RULE_WHEN)).append(' ');
            appendOrderConditions(sb, order);
        }

        if (!order.getCancelConditions().isEmpty()) {
            sb.append(' ').append(localize(RULE_CANCEL_CONDITION)).append(' ');
            appendCancelConditions(sb, order.getCancelConditions());
        }
        if (!skipPositionEffect) appendPositionEffect(sb, order.getLegs());
        return sb;
    }

    /**
     * skipOrderTypeAndPrice sets both skipPrice and skipOrderType, removing the price and the type
     * abbreviation while TTL, special instruction and exchange stay.
     */
    public StringBuilder appendOrderDescriptionWithoutConditions(StringBuilder sb, OrderData order,
                                                                 boolean skipPositionEffect, boolean skipOrderTypeAndPrice) {
        return appendOrderDescriptionWithoutConditions(sb, order, skipOrderTypeAndPrice, false, false, false, skipPositionEffect, skipOrderTypeAndPrice, false);
    }

    public StringBuilder appendOrderDescriptionWithoutConditions(StringBuilder sb, OrderData order,
                                                                 boolean skipPositionEffect, boolean skipOrderTypeAndPrice, boolean showAmSettled) {
        return appendOrderDescriptionWithoutConditions(sb, order, skipOrderTypeAndPrice, false, false, false, skipPositionEffect, skipOrderTypeAndPrice, showAmSettled);
    }

    /**
     * Main order builder: conversions return early with their own text. Otherwise visible tag,
     * cancel or replace prefix, quantity, composite and price suffix come first, followed in fixed
     * order by trigger order, group, trigger time, cancel time, creating strategy, linked-quantity
     * origin and position effect.
     */
    public StringBuilder appendOrderDescriptionWithoutConditions(StringBuilder sb, OrderData order,
                                                                 boolean skipPrice, boolean skipRefOrderId, boolean skipOrderPrice,
                                                                 boolean skipQuantity, boolean skipPositionEffect, boolean skipOrderType,
                                                                 boolean showAmSettled) {
        if (order.getType() == OrderType.CONVERSION) {
            appendConversionOrderDescription(sb, order);
            return sb;
        }
        if (order.getTag() != null && OrderTagProvider.isVisible(order.getTag())) {
            sb.append(getOrderGuiTag(order.getTag())).append(' ');
        }
        if (order.isCancel()) {
            appendOrderCancel(sb, order);
        } else {
            if (!skipRefOrderId) appendOrderReplace(sb, order);
            // A non-cancel order without legs shows "(empty)" in place of the quantity, composite
            // and price.
            if (order.getLegsCount() == 0)
                sb.append(localize(BODY_EMPTY));
            else {
                if (!skipQuantity) {
                    appendOrderQuantity(sb, buildQtyFormattedValue(order), order.getSpread().isExercise(), false).append(' ');
                }
                appendCompositeDescription(sb, order.getSpread(), order.getQuantity(), order.getLegs(), false, false, false, false);
                if (!skipOrderPrice) appendSpacedOrderSuffixString(sb, order, skipPrice, skipOrderType);
            }
        }
        OrderFormatter fmt = OrderFormatterFactory.getFormatter(order);
        // Any non-zero trigger id adds TRG BY, but the number is printed only when it is positive,
        // so a negative id shows the label alone.
        if (fmt.getTriggerOrderId() != 0) {
            sb.append(' ').append(localize(RULE_TRIGGER_ORDER));
            if (fmt.getTriggerOrderId() > 0)
                sb.append(" #").append(fmt.getTriggerOrderId());
        }
        appendSpaceOrderGroups(sb, order);
        appendTriggerTime(sb, order.getTriggerTime());
        appendCancelTime(sb, order.getCancelTime());
        appendStrategyId(sb, order.getStrategyId());
        appendReplacingLinkedQty(sb, order.getLinkedQtyState(), fmt.getRefOrderId());
        if (!skipPositionEffect) appendPositionEffect(sb, order.getLegs());
        return sb;
    }

    /**
     * Short form without tag, replace prefix or trailing rules; an AMOUNT order type prints "~"
     * for its quantity.
     */
    public StringBuilder appendExternalOrderDescription(StringBuilder sb, OrderData order) {
        appendOrderQuantity(sb, new LinkedQtyFormattedValue(order.getQuantity(), order.getType() == OrderType.AMOUNT),
                order.getSpread().isExercise(), false).append(' ');
        appendCompositeDescription(sb, order.getSpread(), order.getQuantity(), order.getLegs(), false, false);
        appendSpacedOrderSuffixString(sb, order, false);
        return sb;
    }

    public StringBuilder appendConversionOrderDescription(StringBuilder sb, OrderData order) {
        return appendConversionOrderDescription(sb, order.getQuantity(), order.getCurrency(), order.getPrice());
    }
    
    /**
     * No BUY or SELL word because direction is skipped; the rate uses StringBuilder's plain double
     * text, so 0.0005 appears as "5.0E-4".
     */
    public StringBuilder appendConversionOrderDescription(StringBuilder sb, double quantity, Currency currency, double rate) {
        sb.append(localize(PREFIX_CONVERSION)).append(' ');
        appendOrderQuantity(sb, new LinkedQtyFormattedValue(quantity), false, true);
        sb.append(' ').append(currency.getCurrencyCode()).append(" @").append(rate);
        return sb;
    }

    /**
     * Only non-cancel orders referring to another order get "(Replacing #id) "; an activated
     * linked quantity is excluded because appendReplacingLinkedQty reports that reference as CRTD
     * BY.
     */
    protected StringBuilder appendOrderReplace(StringBuilder sb, OrderData order) {
        if (!order.isCancel()) {
            if ((order.getRefOrderId() != 0 || order.getExternalRefOrderId() != 0) && order.getLinkedQtyState() != LinkedQuantityState.ACTIVATED) {
                OrderFormatter fmt = OrderFormatterFactory.getFormatter(order);
                sb.append("(").append(localize(PREFIX_REPLACE)).append(" #").append(fmt.getRefOrderId());
                sb.append(") ");
            }
        }
        return sb;
    }

    /**
     * Cancel requests print the id of the order being cancelled as supplied by the order
     * formatter.
     */
    protected StringBuilder appendOrderCancel(StringBuilder sb, OrderData order) {
        if (order.isCancel()) {
            OrderFormatter fmt = OrderFormatterFactory.getFormatter(order);
            sb.append(localize(PREFIX_CANCEL)).append(" #").append(fmt.getRefOrderId());
        }
        return sb;
    }

    /**
     * Only grouped orders whose group type is UI-visible are labelled; OCO gets its own label and
     * every other visible type is labelled PAIR. Pair orders with a trading condition add the
     * mapped symbol, AOA for GREATER_OR_EQUAL else AOB, and the price; the group id follows only
     * when positive.
     */
    protected StringBuilder appendSpaceOrderGroups(StringBuilder sb, OrderData order) {
        if (order.partOfGroup() && order.getOrderGroupType().isUIVisible()) {
            final OrderFormatter fmt = OrderFormatterFactory.getFormatter(order);
            LocalizableString rule = order.getOrderGroupType() == OrderGroupType.OCO ? RULE_OCO : RULE_PAIR;
            sb.append(' ').append(localize(rule));
            if (order.getOrderGroupType() == OrderGroupType.PAIR && order.getPairTradingCondition() != null) {
                String symbol = order.getPairTradingCondition().getSymbol();
                sb.append(" (").append(symbolMapper.apply(null, symbol)).append(")");
                sb.append(' ');
                LocalizableString operator = order.getPairTradingCondition().getCondition() == ConditionOperator.GREATER_OR_EQUAL ? AOA : AOB;
                sb.append(localize(operator)).append("@")
                  .append(SpreadUtil.getFormat(DoubleFormatGroup.PRICE, order)
                      .format(order.getPairTradingCondition().getPrice()));
            }
            if (fmt.getOrderGroupId() > 0) {
                sb.append(" #").append(fmt.getOrderGroupId());
            }
        }
        return sb;
    }

    /**
     * Zero means no cancel time; other values are formatted in this formatter's time zone.
     */
    public void appendCancelTime(StringBuilder sb, long cancelTime) {
        if (cancelTime != 0)
            sb.append(' ').append(localize(RULE_CANCEL_TIME)).append(' ').append(CommonFormatters.formatDateTime(cancelTime, timeZone));
    }

    /**
     * Conditions are joined with OR and always shown in truncated form.
     */
    public StringBuilder appendCancelConditions(StringBuilder sb, List<OrderCondition> conditions) {
        for (Iterator<OrderCondition> i = conditions.iterator(); i.hasNext();) {
            OrderCondition oc = i.next();
            appendOrderCondition(sb, oc, false);
            if (i.hasNext()) {
                sb.append(' ').append(localize(RULE_OR)).append(' ');
            }
        }
        return sb;
    }

    public void appendStrategyId(StringBuilder sb, long strategyId) {
        if (strategyId != 0) {
            sb.append(' ').append(localize(RULE_CRTD_BY));
            sb.append(" #").append(strategyId);
        }
    }

    /**
     * Prints CRTD BY with the referenced order id only when the linked quantity is activated and a
     * reference exists.
     */
    public void appendReplacingLinkedQty(StringBuilder sb, LinkedQuantityState qtyState, long refOrderId) {
        if (qtyState == LinkedQuantityState.ACTIVATED && refOrderId != 0) {
            sb.append(' ').append(localize(RULE_CRTD_BY));
            sb.append(" #").append(refOrderId);
        }
    }

    /**
     * Omitted when every leg is UNDEFINED or there are no legs; otherwise every leg's effect,
     * UNDEFINED ones included, is listed as " [A/B]".
     */
    public void appendPositionEffect(StringBuilder sb, List<OrderLeg> legs) {
        if (isAllLegsAuto(legs)) {
            return;
        }
        boolean separator = false;
        sb.append(" [");
        for (OrderLeg leg : legs) {
            if (separator) sb.append('/');
            separator = true;
            sb.append(localize(leg.getPositionEffect().getGuiName()));
        }
        sb.append("]");
    }

    private boolean isAllLegsAuto(List<OrderLeg> legs) {
        if (legs == null || legs.isEmpty())
            return true;
        for (OrderLeg leg : legs) {
            if (leg.getPositionEffect() != PositionEffect.UNDEFINED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Zero means no scheduled submission; other values are formatted in this formatter's time
     * zone.
     */
    public void appendTriggerTime(StringBuilder sb, long triggerTime) {
        if (triggerTime != 0)
            sb.append(' ').append(localize(RULE_TRIGGER_TIME)).append(' ').append(CommonFormatters.formatDateTime(triggerTime, timeZone));
    }

    /**
     * Conditions are joined with OR, and when the order's condition price is known the same "(STP
     * price)" follows each condition, not just the last one.
     */
    public StringBuilder appendOrderConditions(StringBuilder sb, OrderData order) {
        final int n = order.getConditionCount();
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                sb.append(' ').append(localize(RULE_OR)).append(' ');
            }
            OrderCondition cond = order.getCondition(i);
            appendOrderCondition(sb, cond, false);
            if (!Double.isNaN(order.getConditionPrice())) {
                sb.append(" (").append(localize(STP)).append(' ');
                sb.append(SpreadUtil.getFormat(DoubleFormatGroup.PRICE, order).format(order.getConditionPrice()));
                sb.append(")");
            }
        }
        return sb;
    }

    /**
     * Prints instrument, method, an optional thinkScript in quotes, and the operator. Boolean
     * operators end with "IS <op>"; others add a value, prefixed '+' for non-negative trail
     * offsets unless the link is a percentage. Detached instruments print identifier@price using
     * plain double text, not an instrument format.
     */
    public StringBuilder appendOrderCondition(StringBuilder sb, OrderCondition cond, boolean fullCond) {
        if (cond.isInstrumentDetached()) {
            sb.append(cond.getInstrumentIdentifier());
        } else {
            instrumentFormatters.appendInstrumentDescription(sb, cond.getInstrument());
        }
        sb.append(' ');
        sb.append(localize(cond.getMethod().getMessage()));
        if (cond.getMethod() == OrderConditionMethod.THINKSCRIPT) {
            sb.append(" '");
            String script = ScriptBodyUtils.getUserFriendlyRequestString(cond.getExpression());
            // Newlines become spaces so the description stays on one line; the full script is kept
            // only when fullCond is set.
            script = NEW_LINE.matcher(script).replaceAll(" "); // Remove all new line signs
            sb.append(fullCond ? script : truncate(script));
            sb.append("'");
        }
        if (cond.getOperator().isBoolean()) {
            sb.append(' ').append(localize(VALUE_IS));
        }
        sb.append(' ');
        sb.append(formatConditionOperator(cond.getOperator()));
        if (cond.getOperator().isBoolean()) {
            return sb;
        }
        sb.append(' ');
        if (cond.getOperator().isTrail() && cond.getPrice() >= 0 && // do not add "+" to negative trail offset values
            (cond.getMethod().getPriceLink() == null || !cond.getMethod().getPriceLink().isPercent())) { // do not add "+" to percent trail offset values
            sb.append('+');
        }
        if (cond.isInstrumentDetached()) {
            sb.append(cond.getInstrumentIdentifier() + "@" + cond.getPrice());
        } else {
            DoubleFormat fmt = Instrument.getFormat(cond.getMethod().getFormatGroup(), cond.getInstrument());
            sb.append(fmt.format(cond.getPrice()));
        }
        return sb;
    }

    protected StringBuilder appendSpacedOrderSuffixString(StringBuilder sb, OrderData order, boolean skipPrice) {
        return appendSpacedOrderSuffixString(sb, order, skipPrice, false);
    }
    
    /**
     * Fixed suffix order: price and type, TTL, special instruction, exchange; each part supplies
     * its own leading space.
     */
    protected StringBuilder appendSpacedOrderSuffixString(StringBuilder sb, OrderData order, boolean skipPrice, boolean skipOrderType) {
        appendSpacePriceType(sb, order, skipPrice, skipOrderType);
        appendSpaceTTL(sb, order.getTTL());
        appendSpaceSpecialInstruction(sb, order.getSpecialInstruction());
        instrumentFormatters.appendSpaceExchange(sb, order.getExchange());
        return sb;
    }

    /**
     * Price appears only for types that carry one; EXERCISE never shows its type abbreviation.
     * Trailing stops show the link name (not for MAN), the offset and "(STP price)" when the stop
     * price is known; other stop types show the linked stop price. Any stop type other than STD is
     * named last.
     */
    protected StringBuilder appendSpacePriceType(StringBuilder sb, OrderData order, boolean skipPrice, boolean skipOrderType) {
        OrderType type = order.getType();
        if (!skipPrice && type.hasPrice()) {
            sb.append(" @");
            appendLinkedPrice(sb, order.getPriceLink(), order.getPrice(), order.getPriceOffset(), order);
        }
        if (type != OrderType.EXERCISE && !skipOrderType) {
            sb.append(' ').append(localize(type.getGuiAbbreviation()));
        }
        if (type.isTrailStop()) {
            sb.append(' ');
            PriceLink price_link = order.getStopPriceLink();
            if (price_link != PriceLink.MAN)
                sb.append(localize(price_link.getBaseGuiName()));
            appendTrailStopOffset(sb, order);
            if (!Double.isNaN(order.getStopPrice())) {
                sb.append(" (").append(localize(STP)).append(' ');
                sb.append(SpreadUtil.getFormat(DoubleFormatGroup.PRICE, order).format(order.getStopPrice()));
                sb.append(")");
            }
        } else if (type.hasStopPrice()) {
            sb.append(' ');
            appendLinkedPrice(sb, order.getStopPriceLink(), order.getStopPrice(), order.getStopPriceOffset(), order);
        }
        if (order.getStopType() != StopType.STD) {
            sb.append(' ');
            sb.append(localize(order.getStopType().getGuiName()));
        }
        return sb;
    }

    /**
     * Shows the offset in the link's format group. When the stop price is known and the link is
     * not ABSOLUTE, the resulting distance is added in parentheses: if calculateLinkedPrice gives
     * 51 for a stop of 50, the distance 1 is appended in price format.
     */
    protected StringBuilder appendTrailStopOffset(StringBuilder sb, OrderData order) {
        PriceLink price_link = order.getStopPriceLink();
        DoubleFormat fmt = SpreadUtil.getFormat(price_link.getFormatGroup(), order);
        sb.append(fmt.format(order.getStopPriceOffset()));
        PriceLink.OffsetMode offsetMode = price_link.getOffsetMode();
        if (!Double.isNaN(order.getStopPrice()) && offsetMode != PriceLink.OffsetMode.ABSOLUTE) {
            double offset = price_link.calculateLinkedPrice(order, order.getStopPrice(), order.getStopPriceOffset()) - order.getStopPrice();
            sb.append('(');
            sb.append(SpreadUtil.getFormat(DoubleFormatGroup.PRICE, order).format(offset));
            sb.append(')');
        }
        return sb;
    }

    /**
     * MAN prints just the price. Linked prices print "price (LINKoffset)" when the price is known
     * and only "LINKoffset" when it is NaN, with TICK appended for tick-based links.
     */
    public StringBuilder appendLinkedPrice(StringBuilder sb, PriceLink priceLink, double price, double priceOffset, OrderData order) {

        if (priceLink == PriceLink.MAN) {
            sb.append(SpreadUtil.getFormat(DoubleFormatGroup.PRICE, order).format(price));
        } else {
            // offset link mode
            boolean wrap = !Double.isNaN(price);
            if (wrap) {
                sb.append(SpreadUtil.getFormat(DoubleFormatGroup.PRICE, order).format(price));
                sb.append(" (");
            }
            sb.append(localize(priceLink.getBaseGuiName()));
            DoubleFormat fmt_p = SpreadUtil.getFormat(priceLink.getFormatGroup(), order);
            sb.append(fmt_p.format(priceOffset));
            if (priceLink.isTickOffset()) {
                sb.append(TICK);
            }
            if (wrap)
                sb.append(')');
        }
        return sb;
    }

    ///////////////////////////////////////////////////////////////////////////
    ////    userAccount
    ///////////////////////////////////////////////////////////////////////////

    public StringBuilder appendPortfolioAlertDescription(StringBuilder sb, AlertData alert, String userAccount) {
        // Same layout as appendAlertDescription, but the account text takes the place of quantity
        // and composite.
        appendAlertReplacing(sb, alert);
        sb.append(localize(ALERT_ON));
        sb.append(' ');
        sb.append(userAccount);
        sb.append(' ').append(localize(RULE_WHEN)).append(' ');
        appendAlertMarketConditions(sb, alert);
        appendSpaceAlertTimingConditions(sb, alert);
        appendTriggerTime(sb, alert.getTriggerTime());
        return sb;
    }

    ///////////////////////////////////////////////////////////////////////////
    ////    alerts
    ///////////////////////////////////////////////////////////////////////////

    public StringBuilder appendAlertDescription(StringBuilder sb, AlertData alert) {
        appendAlertReplacing(sb, alert);
        sb.append(localize(ALERT_ON));
        // A quantity of exactly 1 is implied and not printed.
        if (alert.getQuantity() != 1) {
            sb.append(' ');
            sb.append(InstrumentFormatters.formatQuantity(alert.getQuantity()));
        }
        sb.append(' ');
        appendCompositeDescription(sb, alert.getSpread(), alert.getQuantity(), alert.getLegs());

        sb.append(' ').append(localize(RULE_WHEN)).append(' ');
        appendAlertMarketConditions(sb, alert);
        appendSpaceAlertTimingConditions(sb, alert);
        appendTriggerTime(sb, alert.getTriggerTime());
        return sb;
    }

    /**
     * Drawing alerts print symbol, INTRABAR PRICE, operator and the drawing description, with no
     * threshold or exchange.
     */
    public StringBuilder appendDrawingAlertDescription(StringBuilder sb, AlertData alert) {
        appendAlertReplacing(sb, alert);
        sb.append(localize(ALERT_ON));
        sb.append(' ');
        sb.append(alert.getSymbol());
        sb.append(' ');
        sb.append(localize(RULE_WHEN));
        sb.append(' ');
        sb.append(localize(INTRABAR_PRICE));
        sb.append(' ');
        sb.append(formatConditionOperator(alert.getOperator()));
        sb.append(' ');
        sb.append(alert.getDescription());
        return sb;
    }

    public StringBuilder appendDynamicWatchListAlertDescription(StringBuilder sb, AlertData alert) {
        appendAlertReplacing(sb, alert);
        sb.append(localize(ALERT_ON));
        sb.append(' ');
        sb.append(localize(WATCH_LIST));
        sb.append(" #");
        sb.append(alert.getWatchListId());
        sb.append(' ');
        sb.append(localize(RULE_WHEN));
        sb.append(localize(alert.getWatchListEventType().getGuiLabel()));
        return sb;
    }

    public StringBuilder appendDigestWatchListAlertDescription(StringBuilder sb, AlertData alert) {
        appendAlertReplacing(sb, alert);
        sb.append(localize(ALERT_ON));
        sb.append(' ');
        sb.append(localize(WATCH_LIST));
        sb.append(" #");
        sb.append(alert.getWatchListId());
        sb.append(' ');
        sb.append(localize(DIGEST));
        sb.append(' ');
        sb.append(localize(RULE_WHEN));
        sb.append(localize(alert.getWatchListEventType().getGuiLabel()));
        return sb;
    }

    public StringBuilder appendNewsAlertDescription(StringBuilder sb, AlertData alert) {
        return appendWatchListAndSourcesToString(sb, alert, ANY_SOURCE, NEWS);
    }

    public StringBuilder appendRatingChangeAlertDescription(StringBuilder sb, AlertData alert) {
        return appendWatchListAndSourcesToString(sb, alert, ANY_PROVIDER, RATING_CHANGE);
    }

    /**
     * Shared by news and rating-change alerts: a watch-list id takes precedence over the symbol, a
     * null or empty symbol means any symbol, and an empty source list prints the caller's "any"
     * label.
     */
    private StringBuilder appendWatchListAndSourcesToString(StringBuilder sb, AlertData alert, LocalizableString any, LocalizableString alertOn) {
        appendAlertReplacing(sb, alert);
        sb.append(localize(ALERT_ON));
        sb.append(' ').append(localize(alertOn));
        if (alert.getWatchListId() != 0) {
            sb.append(' ').append(localize(WATCH_LIST_ID)).append("=").append(alert.getWatchListId());
        } else if (alert.getSymbol() == null || alert.getSymbol().isEmpty()) {
            sb.append(' ').append(localize(ON_SYMBOL)).append(' ').append(localize(ANY_SYMBOL));
        } else {
            sb.append(' ').append(localize(ON_SYMBOL)).append(' ').append(alert.getSymbol());
        }
        if (alert.getExpressionAndAP() == null || alert.getExpressionAndAP().isEmpty()) {
            sb.append(' ').append(localize(FOR_SOURCE)).append(' ').append(localize(any));
        } else {
            sb.append(' ').append(localize(FOR_SOURCE)).append(' ').append(alert.getExpressionAndAP());
        }
        return sb;
    }

    /**
     * Prefix added to every alert description when the alert replaces another one.
     */
    public void appendAlertReplacing(StringBuilder sb, AlertData alert) {
        if (alert.getRefAlertId() != 0) {
            sb.append("(").append(localize(PREFIX_REPLACE)).append(" #").append(alert.getRefAlertId()).append(") ");
        }
    }

    public StringBuilder appendSpaceAlertTimingConditions(StringBuilder sb, AlertData alert) {
        if (alert.isTriggerAnyTime()) {
            sb.append(' ').append(localize(ANY_TIME));
        }
        return sb;
    }

    /**
     * News alerts get no space after the field because appendOperatorAndThreshold prints nothing
     * for them.
     */
    protected StringBuilder appendAlertMarketConditions(StringBuilder sb, AlertData alert) {
        appendField(sb, alert);
        if (!alert.isNewsAlert()) {
            sb.append(' ');
        }
        appendOperatorAndThreshold(sb, alert);
        instrumentFormatters.appendSpaceExchange(sb, alert.getExchange());
        return sb;
    }

    public StringBuilder appendTimeAlertDescription(StringBuilder sb, AlertData alert) {
        appendAlertReplacing(sb, alert);
        if (alert.isRepeat()) {
            sb.append(localize(REPEATABLE)).append(' ');
        }
        sb.append(localize(TIME_ALERT_ON));
        sb.append(' ');
        sb.append(alert.getNotificationText());
        return sb;
    }

    /**
     * The offset is shown only when positive, formatted with ALERT_DURATION_FORMAT and followed by
     * a trailing space.
     */
    public StringBuilder appendCalendarAlertDescription(StringBuilder sb, AlertData alert) {
        appendAlertReplacing(sb, alert);
        if (alert.isRepeat()) {
            sb.append(localize(REPEATABLE)).append(' ');
        }
        sb.append(localize(CALENDAR_EVENT_ALERT_ON)).append(' ');
        sb.append(alert.getNotificationText());
        if (alert.getOffset() > 0) {
            sb.append(' ');
            sb.append(localize(WITH_OFFSET));
            sb.append(' ');
            sb.append(DurationFormatUtils.formatDuration(alert.getOffset(), ALERT_DURATION_FORMAT));
            sb.append(' ');
        }
        return sb;
    }

    /**
     * A missing referenced event type leaves two consecutive spaces; an empty notification text
     * adds nothing.
     */
    public StringBuilder appendEventAlertDescription(StringBuilder sb, AlertData alert) {
        appendAlertReplacing(sb, alert);
        if (alert.isRepeat()) {
            sb.append(localize(REPEATABLE)).append(' ');
        }
        sb.append(localize(EVENT_ALERT_ON)).append(' ');
        sb.append(alert.getSymbol());
        sb.append(' ');
        if (alert.getReferencedEventType() != null) {
            sb.append(localize(alert.getReferencedEventType().getGuiName()));
        }
        sb.append(' ');
        if (alert.getOffset() > 0) {
            sb.append(localize(WITH_OFFSET));
            sb.append(' ');
            sb.append(DurationFormatUtils.formatDuration(alert.getOffset(), ALERT_DURATION_FORMAT));
            sb.append(' ');
        }
        if (alert.getNotificationText() != null && !alert.getNotificationText().isEmpty()) {
            sb.append(alert.getNotificationText());
        }
        return sb;
    }

    public StringBuilder appendEconodayAlertDescription(StringBuilder sb, AlertData alert) {
        appendAlertReplacing(sb, alert);
        if (alert.isRepeat()) {
            sb.append(localize(REPEATABLE)).append(' ');
        }

        sb.append(localize(ECONODAY_EVENT_ALERT)).append(' ');
        if (alert.getOffset() > 0) {
            sb.append(localize(WITH_OFFSET));
            sb.append(' ');
            sb.append(DurationFormatUtils.formatDuration(alert.getOffset(), ALERT_DURATION_FORMAT));
            sb.append(' ');
        }
        if (alert.getNotificationText() != null && !alert.getNotificationText().isEmpty()) {
            sb.append(alert.getNotificationText());
        }
        return sb;
    }

    /**
     * Inverted thresholds use the field's inverted name so the text reads correctly for the
     * flipped comparison.
     */
    public String getAlertFieldName(AlertData alert) {
        AlertField field = alert.getField();
        return localize(alert.shouldUseInvertThreshold() ? field.getInvertedGuiName() : field.getGuiName());
    }

    /**
     * thinkScript fields show the truncated expression in double quotes, drawing-type fields show
     * symbol plus DRAWING, and all others show the localized field name.
     */
    public void appendField(StringBuilder sb, AlertData alert) {
        if (alert.getField() == AlertField.THINKSCRIPT) {
            sb.append("\"").append(truncate(alert.getExpressionAndAPUserFriendly())).append("\"");
        } else if (alert.getField().getAlertType().equals(AlertType.DRAWING)) {
            sb.append(alert.getSymbol());
            sb.append(' ');
            sb.append(localize(DRAWING));
        } else {
            sb.append(getAlertFieldName(alert));
        }
    }

    public void appendOperatorAndThreshold(StringBuilder sb, AlertData alert) {
        appendOperatorAndThreshold(sb, alert, null);
    }

    /**
     * Lowercases both field name and operator, e.g. "last" followed by the operator in lower case.
     */
    public void appendFieldAndOperator(StringBuilder sb, String fieldName, ConditionOperator conditionOperator) {
        sb.append(toLowerCase(fieldName)).append(" ");
        sb.append(formatOperator(conditionOperator));
    }

    @NotNull public String formatOperator(ConditionOperator conditionOperator) {
        return toLowerCase(formatConditionOperator(conditionOperator));
    }

    /**
     * Options show their description without underlying and the lowercased field; other
     * instruments capitalize only the first letter, so "LAST" becomes "Last is ". The operator and
     * the threshold, formatted by format(), follow.
     */
    public StringBuilder appendInstrumentAndOperatorWithCurrentValue(StringBuilder sb,
        AlertField alertField, String fieldName, ConditionOperator operator, Instrument instrument,
        double threshold, DoubleFormat doubleFormat) {

        if (instrument.isOption()) {
            instrumentFormatters.appendSpaceOptionDescriptionWithoutUnderlying(sb, false, instrument, true).append(" ").
                append(toLowerCase(fieldName));
            sb.append(" ");
        } else {
            sb.append(toUpperCase(fieldName.substring(0, 1))).append(toLowerCase(fieldName.substring(1)));
            sb.append(" is ");
        }
        sb.append(formatOperator(operator)).append(" ").append(format(alertField.getFormatGroup(), doubleFormat, threshold));
        return sb;
    }

    /**
     * Only PERCENT values go without a prefix; every other group gets "$" unless the value is NaN,
     * so a price rendered as 12.50 becomes "$12.50".
     */
    public static String format(DoubleFormatGroup doubleFormatGroup, DoubleFormat doubleFormat, double price) {

        switch(doubleFormatGroup) {
            case PRICE:
                String prizeFormat = doubleFormat.format(price);
                if(Double.isNaN(price)) {
                    return prizeFormat;
                }
                return "$" + prizeFormat;
            case PERCENT:
                return doubleFormat.format(price);
            case GREEKS:
                String greeksFormat = doubleFormat.format(price);
                if(Double.isNaN(price)) {
                    return greeksFormat;
                }
                return "$" + greeksFormat;
            default:
                String defaultFormat = doubleFormat.format(price);
                if(Double.isNaN(price)) {
                    return defaultFormat;
                }
                return "$" + defaultFormat;
        }
    }

    /**
     * News, rating-change and account-update alerts have no threshold text. Boolean operators
     * print "IS <op>"; drawings end with the uppercased description; time events end with a
     * duration or the field's short name. Otherwise a threshold follows, either the plain price or
     * a linked offset with "(CUR price)".
     */
    public void appendOperatorAndThreshold(StringBuilder sb, AlertData alert, DoubleFormat greeksFormat) {
        if (alert.isNewsAlert()
                || alert.isRatingChangeAlert()
                || alert.isAccountUpdate()) {
            return;
        }
        if (alert.getOperator().isBoolean()) {
            sb.append(localize(VALUE_IS));
            sb.append(' ');
            sb.append(formatConditionOperator(alert.getOperator()));
            return;
        }
        if (alert.isDrawing())  {
            sb.append(localize(INTRABAR_PRICE));
            sb.append(' ');
        }

        sb.append(formatConditionOperator(alert.getOperator()));

        if (alert.isDrawing() && alert.getDescription() != null) {
            sb.append(' ');
            sb.append(toUpperCase(alert.getDescription()));
            // todo: for drawing, do we need threshold? it is not bad to show threshold
            // todo: for drawing, do we need to mention exchange? - NO
            return;
        }

        if (alert.isTimeEventAlert()) {
            sb.append(' ');
            if (alert.getScheduledTime() != 0) {
                sb.append(DurationFormatUtils.formatDuration(alert.getScheduledTime(), ALERT_DURATION_FORMAT));
            } else {
                sb.append(localize(alert.getField().getShortGuiName()));
            }
            return;
        }

        sb.append(' ');

        final DoubleFormatGroup dfg = alert.getField().getFormatGroup();
        // a null greeksFormat falls back to SpreadUtil.getFormat
        final DoubleFormat fieldFormat = (dfg == DoubleFormatGroup.GREEKS && greeksFormat != null) ? greeksFormat : SpreadUtil.getFormat(dfg, alert);
        if (alert.getPriceLink() == PriceLink.MAN) {
            sb.append(fieldFormat.format(alert.getPrice()));
        } else {
            // offset link mode
            sb.append(localize(alert.getPriceLink().getBaseGuiName()));
            DoubleFormat linkFormat = SpreadUtil.getFormat(alert.getPriceLink().getFormatGroup(), alert);
            // One offset per condition part, each scaled by that part's multiplier: with two
            // parts, multipliers m0 and m1 and offset 2, it prints 2*m0 and 2*m1, each followed by
            // a space.
            for (int i = 0; i < alert.getOperator().conditionParts().length; i++) {
                sb.append(linkFormat.format(alert.getOperator().conditionPartMultiplier(i) * alert.getPriceOffset())).append(" ");
            }
            sb.append(" (").append(localize(CUR)).append(' ');
            sb.append(fieldFormat.format(alert.getPrice()));
            sb.append(")");
        }
    }

    /**
     * Operator text is localized, then uppercased in the formatter's locale.
     */
    private String formatConditionOperator(ConditionOperator operator) {
        return toUpperCase(localize(operator.getMessage()));
    }

    /**
     * Null passes through; text of MAX_SCRIPT_LENGTH characters or more is cut to its first
     * MAX_SCRIPT_LENGTH characters.
     */
    private String truncate(String script) {
        if (script == null) return script;
        return script.length() >= MAX_SCRIPT_LENGTH ? script.substring(0, MAX_SCRIPT_LENGTH) : script;
    }

    /**
     * Zero counts as positive: 0 prints "+0", 3 prints "+3" and -2 prints "-2".
     */
    public void appendWithSign(StringBuilder sb, int value) {
        if (value >= 0)
            sb.append('+');
        sb.append(value);
    }

    public String getPrefixConversion() {
        return localize(PREFIX_CONVERSION);
    }

    public String getPrefixConverted() {
        return localize(PREFIX_CONVERTED);
    }

    /**
     * Only the phone tag string is translated; any other tag is shown as it stands.
     */
    public String getOrderGuiTag(String orderTag) {
        if (OrderTag.PHONE_TAG.getTagString().equals(orderTag))
            return localize(TAG_PHONE);
        else
            return orderTag;
    }

    /**
     * AMOUNT orders print "~", and an activated linked quantity prints the plain quantity. A
     * POSITION_PERCENT link that still needs activation and is not final adds " (of X currently)"
     * with the position balance; if it is already activated the plain quantity is used. An AMOUNT
     * link adds " of"; every remaining case formats the link offset.
     */
    private LinkedQtyFormattedValue buildQtyFormattedValue(OrderData orderData) {
        if (orderData.getType() == OrderType.AMOUNT) {
            return new LinkedQtyFormattedValue(orderData.getQuantity(), true);
        } else if (orderData.isLinkedQtyActivated()) {
            return new LinkedQtyFormattedValue(orderData.getQuantity(), false);
        } else {
            String qtySuffix = "";

            if (orderData.getQuantityLink() == QuantityLink.POSITION_PERCENT) {
                if (orderData.isNeedActivatedLinkedQty() && !orderData.isFinal()) {
                    qtySuffix = " (" + String.format(localize(OF_CURRENTLY),
                            InstrumentFormatters.formatQuantity(orderData.getPositionBalance())) + ")";
                } else if (orderData.getLinkedQtyState() == LinkedQuantityState.ACTIVATED) {
                    return new LinkedQtyFormattedValue(orderData.getQuantity(), false);
                }
            } else if (orderData.getQuantityLink() == QuantityLink.AMOUNT) {
                qtySuffix = " " + localize(OF_QTY);
            }
            return new LinkedQtyFormattedValue(orderData.getQuantity(), orderData.getQuantityLink(),
                    orderData.getQuantityOffset(), qtySuffix, false);
        }
    }

    /**
     * Text runs: optional "(Replacing Strategy #id) ", ROLL with quantity and instrument, then TO
     * +steps with WEEK or MONTH and EXP. The strike part follows: delta strikes print "STK BY
     * DELTA .30" for number 30, a non-zero number prints e.g. "+2 STK", and zero prints "ATM STK".
     */
    public StringBuilder appendRollingStrategyDescription(StringBuilder sb, CCRollingStrategy strategy) {
        if (strategy.isReplace()) {
            sb.append("(").append(localize(REPLACING_STRATEGY)).append(" #").append(strategy.getRefStrategyId());
            sb.append(") ");
        }
        sb.append(localize(ROLL)).append(' ');
        sb.append(strategy.getQuantity()).append(' ');
        instrumentFormatters.appendInstrumentDescription(sb, strategy.getRolledInstrument());

        sb.append(' ').append(localize(STRATEGY_TO)).append(" +").append(strategy.getRollToExpirationSteps()).
                append(' ').append(localize(strategy.isWeeklyRolledStrategy() ?  STRATEGY_WEEK : STRATEGY_MONTH)).
                append(' ').append(' ').append(localize(STRATEGY_EXP)).append(' ');

        if (strategy.getRollingStrikePriceType() == CCRollingStrategy.RollingStrikePriceType.DELTA) {
            sb.append(localize(STRATEGY_STK_BY_DELTA)).append(" .").append(strategy.getRollingStrikeNumber());
        } else {
            if (strategy.getRollingStrikeNumber() != 0) {
                appendWithSign(sb, strategy.getRollingStrikeNumber());
                sb.append(' ').append(localize(STRATEGY_STK));
            } else {
                sb.append(localize(STRATEGY_ATM_STK));
            }
        }
        return sb;
    }
}
