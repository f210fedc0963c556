/*
 * Builds display strings for instruments and option series by appending pieces to a caller's
 * StringBuilder: symbol, SPC and DV multipliers, listed month, expiration date or weekly number,
 * style and mini tags, strike and call/put. Each instance pairs an optional LocaleProvider, which
 * localizes labels and picks date formats, with a symbol mapper applied to underlying and
 * option-root symbols. Four shared instances cover plain or localized output, with or without
 * dropping the default namespace. Static helpers wrap fixed DoubleFormat patterns, and
 * toHtmlString lists many instrument fields separated by break tags.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OptionSeries;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.localization.LocaleProvider;
import com.fenvetro.tos.localization.LocaleProviderSingleton;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;

import java.util.Objects;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InstrumentFormatters {

    private static final LocalizableString MINI = new LocalizableString(
            "commoninstrument.util.InstrumentFormatters.Mini",
            "Mini");

    static final LocalizableString WEEK = new LocalizableString(
            "commoninstrument.util.InstrumentFormatters.Week",
            "Wk");

    /**
     * Ignores the instrument and returns the symbol unchanged, so DEFAULT and LOCALIZED print
     * symbols exactly as stored.
     */
    private static final BiFunction<Instrument, String, String> SYMBOL_IDENTITY_BIFUNCTION = (instrument, symbol) -> symbol;

    /**
     * With a null provider, labels are localized through getLocalized(null) and dates use
     * ExpirationFormatters.DEFAULT.
     */
    public static final InstrumentFormatters DEFAULT = new InstrumentFormatters(
            null, SYMBOL_IDENTITY_BIFUNCTION);

    /**
     * The provider object is captured once, when the class initializes, and these instances keep
     * it for their whole life.
     */
    public static final InstrumentFormatters LOCALIZED = new InstrumentFormatters(
            LocaleProviderSingleton.getLocaleProvider());
    public static final InstrumentFormatters DEFAULT_HIDE_NS =
            new InstrumentFormatters(null, FutureUtil::dropDefaultNamespace);
    public static final InstrumentFormatters LOCALIZED_HIDE_NS =
            new InstrumentFormatters(LocaleProviderSingleton.getLocaleProvider(), FutureUtil::dropDefaultNamespace);

    private final LocaleProvider localeProvider;
    final BiFunction<Instrument, String, String> symbolMapper;

    InstrumentFormatters(@Nullable LocaleProvider localeProvider) {
        this(localeProvider, SYMBOL_IDENTITY_BIFUNCTION);
    }

    /**
     * Used for creating formatters with special symbol mapping function
     */
    InstrumentFormatters(
            @Nullable LocaleProvider localeProvider,
            @NotNull BiFunction<Instrument, String, String> symbolMapper) {
        this.localeProvider = localeProvider;
        // The mapper runs on every description, so a null mapper is rejected here rather than
        // failing later during formatting.
        this.symbolMapper = Objects.requireNonNull(symbolMapper, "symbolMapper");
    }

    /**
     * Used for creating formatters with special symbol mapping function
     */
    @NotNull
    public static InstrumentFormatters withSymbolMapper(
            @NotNull BiFunction<Instrument, String, String> symbolMapper) {
        // Formatters made here have no locale provider, so their dates use the default expiration
        // formats.
        return new InstrumentFormatters(null, symbolMapper);
    }

    public static String formatPrice(double value) {
        return DoubleFormat.PRICE.format(value);
    }

    public static String formatMoney(double value) {
        return DoubleFormat.MONEY.format(value);
    }

    public static String formatStrike(double value) {
        return DoubleFormat.STRIKE.format(value);
    }

    public static String formatStrike(double value, Instrument instrument) {
        // Uses the strike format that the instrument selects, unlike formatStrike(double), which
        // always uses DoubleFormat.STRIKE.
        return Instrument.getFormat(DoubleFormatGroup.STRIKE, instrument).format(value);
    }

    public static String formatMoneySpecial(double value) {
        return DoubleFormat.MONEY_SPECIAL.format(value);
    }

    //non default formatters
    public static String formatPrice(double value, Instrument instrument) {
        return Instrument.getFormat(DoubleFormatGroup.PRICE, instrument).format(value);
    }

    public static String formatMoney3(double value) {
        return DoubleFormat.MONEY3.format(value);
    }

    public static String formatMoneySpecial3(double value) {
        return DoubleFormat.MONEY_SPECIAL3.format(value);
    }

    public static String formatQuantity(double value) {
        return DoubleFormat.QUANTITY_WITH_SEPARATOR_MAX4DP.format(value);
    }

    public static String formatVolume(double value) {
        return DoubleFormat.INTEGER_SEPARATORS.format(value);
    }

    private String localize(LocalizableString value) {
        return value.getLocalized(localeProvider);
    }

    /**
     * Handles three cases. With no underlying symbol it writes '#' and the instrument id. A
     * non-option gets its description text, without passing through the symbol mapper. An option
     * goes through appendOptionDescription.
     */
    public StringBuilder appendVerboseInstrumentDescription(StringBuilder sb, Instrument i) {
        if (i.getUnderlyingSymbol() == null) {
            sb.append('#');
            sb.append(i.getInstrumentId());
            return sb;
        }
        if (!i.isOption())
            return sb.append(i.getDescription());

        return appendOptionDescription(sb, i);
    }

    public StringBuilder appendSpaceExchange(StringBuilder sb, Exchange exchange) {
        // A null exchange or BEST adds nothing. Any other exchange adds a space followed by its
        // id.
        if (exchange != null && exchange != Exchange.BEST)
            sb.append(' ').append(exchange.getId());
        return sb;
    }

    ExpirationFormatters getExpirationFormatters() {
        return getExpirationFormatters(localeProvider);
    }

    public static ExpirationFormatters getExpirationFormatters(LocaleProvider localeProvider) {
        // A provider makes the date formats follow its locale; null falls back to the shared
        // default formats.
        return localeProvider != null ? ExpirationFormatters.ofLocale(localeProvider.getLocale()) :
                ExpirationFormatters.DEFAULT;
    }

    protected StringBuilder appendOptionTypeLowercase(StringBuilder sb, OptionType optionType) {
        return sb.append(localize(optionType.getGuiName()).toLowerCase());
    }

    protected StringBuilder appendOptionType(StringBuilder sb, OptionType optionType) {
        return sb.append(localize(optionType.getGuiName()));
    }

    @SuppressWarnings("UnusedReturnValue")
    public StringBuilder appendOptionSeriesDescription(StringBuilder sb, OptionSeries osm) {
        // For a futures underlying, this call already wrote the listed month with week and the
        // multipliers, so only the weekly number or style tag and the mini tag follow. For other
        // underlyings it writes nothing, and the expiration date leads.
        sb = appendOptionSeriesDescriptionNoExpiration(sb, osm);

        if (osm.getUnderlyingInstrument().isFuture()) {
            // The first option's last trading time stands for the whole series, so the series must
            // hold at least one option or get(0) throws.
            Instrument option = osm.getOptions().get(0);
            return appendWknOrStyleMini(sb, osm.getExpirationStyle(), option.getLastTradingTime(), osm.isMini());
        }

        return appendExpirationSpcDvAdditionalUnderlyingsStyleMini(sb, osm.getRealExpiration(), osm.getSPC(),
                osm.getDV(), osm.getAdditionalUnderlyings(), osm.getExpirationStyle(), osm.isMini());
    }

    public StringBuilder appendOptionSeriesDescriptionNoExpiration(StringBuilder sb, OptionSeries osm) {
        if (osm.getUnderlyingInstrument().isFuture()) {
            Instrument option = osm.getOptions().get(0);
            String listedMonthWithWeek = getExpirationFormatters().formatListedMonthWithWeek(option.getLastTradingTime());
            sb.append(' ').append(listedMonthWithWeek);
            // space=true here, so the multipliers, when written, are separated from the month text
            // by a space.
            return appendSpaceSpcDvAdditionalUnderlyings(sb, true, osm.getSPC(), osm.getDV(), osm.getAdditionalUnderlyings());
        }
        return sb;
    }

    /**
     * Appends the expiration date, then the multipliers after a space, then the style and mini
     * tags, in that order.
     */
    public StringBuilder appendExpirationSpcDvAdditionalUnderlyingsStyleMini(StringBuilder sb, long expiration, double spc, double dv, String additionalUnderlyings, ExpirationStyle style, boolean mini) {
        sb.append(getExpirationFormatters().formatExpiration(expiration));
        appendSpaceSpcDvAdditionalUnderlyings(sb, true, spc, dv, additionalUnderlyings);
        return appendExpirationStyleMini(sb, style, mini);
    }

    public StringBuilder appendExpirationStyleMini(StringBuilder sb, @Nullable ExpirationStyle style, boolean mini) {
        if (style != null)
            sb.append(" (").append(localize(ExpirationStyleGuiName.of(style))).append(")");

        if (mini)
            sb.append(" (").append(localize(MINI)).append(")");
        return sb;
    }

    public StringBuilder appendWknOrStyleMini(StringBuilder sb, @Nullable ExpirationStyle style, long expiration, boolean mini) {
        // WEEKLYS prints the week label followed by the expiration Friday number. With the default
        // text "Wk" and a number of 2, this gives " (Wk2)". Any other non-null style prints its
        // GUI name, and null prints nothing before the optional mini tag.
        if (style == ExpirationStyle.WEEKLYS) {
            long expirationFridayNumber = OptionSymbolUtil.getExpirationFridayNumber(expiration);
            sb.append(" (").append(localize(WEEK)).append(expirationFridayNumber).append(")");
        } else if (style != null) {
            sb.append(" (").append(localize(ExpirationStyleGuiName.of(style))).append(")");
        }

        if (mini)
            sb.append(" (").append(localize(MINI)).append(")");
        return sb;
    }

    public StringBuilder appendSpcDvAdditionalUnderlyingsStyleMini(StringBuilder sb, double spc, double dv, String additionalUnderlyings, ExpirationStyle style, boolean mini) {
        // Passes space=false, so no space is written before the SPC text; the caller supplies any
        // separator.
        appendSpaceSpcDvAdditionalUnderlyings(sb, false, spc, dv, additionalUnderlyings);
        return appendExpirationStyleMini(sb, style, mini);
    }

    public StringBuilder appendSpaceSpcDvAdditionalUnderlyings(StringBuilder sb, boolean space, double spc, double dv, String additionalUnderlyings) {
        return appendSpaceSpcDvAdditionalUnderlyingsListedMonth(sb, space, spc, dv, null, additionalUnderlyings);
    }

    public StringBuilder appendSpcDvAdditionalUnderlyingsListedMonth(StringBuilder sb, double spc, double dv, String listedMonth, String additionalUnderlyings) {
        return appendSpaceSpcDvAdditionalUnderlyingsListedMonth(sb, false, spc, dv, listedMonth, additionalUnderlyings);
    }

    public static String formatSPC(double value) {
        return DoubleFormat.SPC.format(value);
    }

    public static String formatDV(double value) {
        return DoubleFormat.DV.format(value);
    }

    protected StringBuilder appendSpaceSpcDvAdditionalUnderlyingsListedMonth(
            StringBuilder sb, boolean space, double spc, double dv, String listedMonth, String additionalUnderlyings) {
        // The standard case, SPC 1, DV 1 and no additional underlyings, writes nothing at all,
        // even when a listed month is passed. A listed month therefore only appears next to
        // non-standard multipliers or additional underlyings.
        if (spc != 1 || dv != 1 || additionalUnderlyings != null && !additionalUnderlyings.isEmpty()) {
            if (space)
                sb.append(' ');
            sb.append(formatSPC(spc));
            // DV is shown only when it differs from SPC. For spc 10 and dv 1000 the output is the
            // SPC text, a slash, then the DV text; for spc 100 and dv 100 it is the SPC text
            // alone.
            if (dv != spc)
                sb.append('/').append(formatDV(dv));

            if (listedMonth != null && !listedMonth.isEmpty())
                sb.append(' ').append(listedMonth);

            if (additionalUnderlyings != null && !additionalUnderlyings.isEmpty())
                sb.append(" (").append(additionalUnderlyings).append(')');

        }
        return sb;
    }

    protected StringBuilder appendOptionDescription(StringBuilder sb, Instrument instrument) {
        // The mapper receives the option instrument itself here, whereas getUnderlyingSymbol
        // passes the underlying instrument.
        String symbol = symbolMapper.apply(instrument, instrument.getUnderlyingSymbol());
        sb.append(symbol);

        return appendSpaceOptionDescriptionWithoutUnderlying(sb, true, instrument, false);
    }

    protected StringBuilder appendSpaceOptionDescriptionWithoutUnderlying(StringBuilder sb, boolean space, Instrument i, boolean useLowerCase) {
        // Records the builder length so a later step can tell whether this call wrote any
        // multipliers or tags.
        int start = sb.length();

        String listed_month = null;

        // Only futures options get a listed month, which is extracted from the instrument and
        // formatted for this locale.
        if (i.isFutureOption()) {
            listed_month = getExpirationFormatters().formatListedMonth(
                    FuturesListedMonthExtractor.getListedMonth(i));
        }

        appendSpaceSpcDvAdditionalUnderlyingsListedMonth(sb, space, i.getSPC(), i.getDV(), listed_month, i.getAdditionalUnderlyings());

        if (i.isFutureOption()) {
            // Futures options get weekly numbering from their last trading time; other options get
            // only the style and mini tags.
            appendWknOrStyleMini(sb, i.getExpirationStyle(), i.getLastTradingTime(), i.isMini());
        } else {
            appendExpirationStyleMini(sb, i.getExpirationStyle(), i.isMini());
        }

        // A separator space is added when this call already wrote something, or when the caller
        // asked for a leading space. With space=false and nothing written, the next text sits
        // directly against what the caller appended before.
        if (start != sb.length() || space)
            sb.append(' ');

        // In this position, futures options show their mapped option root where other options show
        // the expiration date.
        if (i.isFutureOption()) {
            String symbol = symbolMapper.apply(i, i.getOptionRoot());
            sb.append(symbol);
        } else {
            sb.append(getExpirationFormatters().formatExpiration(i.getRealExpiration(), useLowerCase));
        }
        sb.append(' ');
        sb.append(formatStrike(i.getStrike(), i));
        // An UNDEFINED type leaves the text ending at the strike, with no call/put word.
        if (i.getOptionType() != OptionType.UNDEFINED) {
            sb.append(' ');
            if (useLowerCase)
                appendOptionTypeLowercase(sb, i.getOptionType());
            else
                appendOptionType(sb, i.getOptionType());
        }
        return sb;
    }

    public StringBuilder appendInstrumentDescription(StringBuilder sb, Instrument i) {
        if (i.getUnderlyingSymbol() == null) {
            sb.append('#');
            sb.append(i.getInstrumentId());
            return sb;
        }
        if (!i.isOption())
            return sb.append(getUnderlyingSymbol(i));

        return appendOptionDescription(sb, i);
    }

    @NotNull
    private String getUnderlyingSymbol(@NotNull Instrument i) {
        Instrument underlying = i.getUnderlyingInstrument();
        String symbol = i.getUnderlyingSymbol();
        // Passes the underlying instrument to the mapper as context, together with the
        // instrument's own underlying symbol.
        return symbolMapper.apply(underlying, symbol);
    }

    public static String toHtmlString(Instrument i) {
        // Date fields always use DEFAULT's formatters, whatever the caller's locale.
        return "INSTRUMENT_ID=" + i.getInstrumentId() +
                "</br>SYMBOL=" + i.getSymbol() +
                "</br>TYPE=" + i.getType() +
                "</br>STATUS=" + i.getStatus() +
                "</br>CONTRACT_SIZE=" + i.getContractSize() +
                "</br>DOLLAR_VALUE=" + i.getDV() +
                "</br>EXPIRATION_DATE=" + InstrumentFormatters.DEFAULT.getExpirationFormatters().formatExpiration(i.getRealExpiration(), true) +
                "</br>STRIKE=" + i.getStrike() +
                "</br>CALL_PUT=" + i.getOptionType().charCode() +
                "</br>ADDITIONAL_UNDERLYINGS=" + i.getAdditionalUnderlyings() +
                "</br>BETA=" + i.getBeta() +
                "</br>CUSIP=" + i.getCusip() +
                "</br>INDUSTRY=" + i.getIndustry() +
                "</br>PRODUCT=" + i.getProductSymbol() +
                "</br>TRADEABILITY=" + i.getTradeability() +
                "</br>REF_SYMBOL=" + i.getRefSymbol() +
                "</br>PRICE_INCREMENTS=" + i.getPriceIncrements() +
                "</br>CURRENCY=" + i.getCurrencySymbol() +
                "</br>OPTION_ELIGIBLE=" + i.isOptionEligible() +
                "</br>SCHEDULE_ID=" + i.getTradingScheduleId() +
                "</br>UNDERLYING=" + i.getUnderlyingSymbol() +
                "</br>OPOL=" + i.getOPOL() +
                "</br>LAST_TRADING_DAY=" + InstrumentFormatters.DEFAULT.getExpirationFormatters().formatListedMonthWithWeek(i.getLastTradingTime()) +
                "</br>MMY=" + i.getMMY() +
                "</br>SUB_TYPE=" + i.getSubType() +
                "</br>FRONT_END_LOAD=" + i.isFrontEndLoad() +
                "</br>INTEREST_RATE=" + i.getInterestRate() +
                "</br>FIRST_NOTICE_DATE=" + InstrumentFormatters.DEFAULT.getExpirationFormatters().formatListedMonthWithWeek(i.getFirstNoticeTime()) +
                "</br>EXPIRATION_STYLE=" + i.getExpirationStyle() +
                "</br>MINI=" + i.isMini() +
                "</br>TAGS=" + i.getRawTags() +
                "</br>EXCHANGE_TRADING_HOURS=" + i.getExchangeTradingHours() +
                "</br>FIRST_DELIVERY_DATE=" + i.getFirstDeliveryDay() +
                "</br>SUS=" + i.getSUS() +
                "</br>SSID=" + i.getSSID() +
                "</br>SUQS=" + i.getSUQS() +
                "</br>SEC_CLASS_LVL_1=" + i.getSecClassLvl1() +
                "</br>SEC_CLASS_LVL_2=" + i.getSecClassLvl2() +
                "</br>SEC_CLASS_LVL_3=" + i.getSecClassLvl3() +
                "</br>ISSUER_CLASS_LVL_1=" + i.getIssuerClassLvl1() +
                "</br>ISSUER_CLASS_LVL_2=" + i.getIssuerClassLvl2() +
                "</br>ICE_HEDGE=" + i.getIceHedge() +
                "</br>CSG_CODE=" + i.getCsgCode() +
                "</br>DXFEED_SYM=" + i.getDxFeedSym() +
                "</br>SWEEP_FUND_IND=" + i.isSweepFundInd() +
                "</br>CONVERTIBLE_TYPE=" + i.getConvertibleType() +
                "</br>LEV_RATE=" + i.getlevRate();
    }

}
