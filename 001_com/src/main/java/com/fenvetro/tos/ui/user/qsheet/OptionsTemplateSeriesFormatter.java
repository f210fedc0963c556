/*
 * Builds the display strings, identifier keys and flags for an options TemplateSeries.
 * getButtonText and getIdentifier share parseListedMonthDates, which joins the series' dates with
 * '/', using listed month dates when the underlying is a future and real expiration dates
 * otherwise. The identifier then gets '+' and the SPC label text. isIdentifierExpired parses only
 * the date part back with the same yyyy-MM-dd format, so identifiers round-trip.
 * getSpcFormattedText turns the same SPC label into HTML by bolding style markers and coloring a
 * namespace.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.tos.data.ExpirationDate;
import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.ListedMonthDate;
import com.fenvetro.tos.data.SettlementType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.TemplateSeries;
import com.fenvetro.tos.ui.user.util.text.Numeric;
import com.fenvetro.tos.util.ExpirationStyleGuiName;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.tos.util.InstrumentFormatters;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OptionsTemplateSeriesFormatter {

    private static final String N_A = Numeric.N_A;

    private static final char IDENTIFIER_SEPARATOR = '+';
    private static final char EXPIRATIONS_SEPARATOR = '/';
    private static final char DAYS_LEFT_SEPARATOR = '/';
    /**
     * Used to format dates in getIdentifier and to parse them in isIdentifierExpired.
     * SimpleDateFormat keeps mutable state, so this one shared instance does not support
     * concurrent use from several threads.
     */
    private static final DateFormat IDENTIFIER_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private OptionsTemplateSeriesFormatter() {
    }

    public static String getButtonText(@Nullable TemplateSeries templateSeries) {
        if (templateSeries == null) {
            return N_A;
        }
        // The cast is sound because it tests the same isFuture flag that parseListedMonthDates
        // uses to pick its list: ListedMonthDate values for futures and ExpirationDate values
        // otherwise.
        Function<Date, String> dateFormatFunction =
            templateSeries.getUnderlyingInstrument().isFuture() ?
            date -> ((ListedMonthDate) date).getGuiValue() :
            date -> ((ExpirationDate) date).getGuiValue();
        return parseListedMonthDates(templateSeries, dateFormatFunction).toString();
    }

    public static String getIdentifier(@Nullable TemplateSeries templateSeries) {
        if (templateSeries == null) {
            return "";
        }
        // With two dates the result looks like "D1/D2+<spc text>". The '+' marks where the dates
        // end, which is the point isIdentifierExpired reads up to.
        StringBuilder identifierBuilder = parseListedMonthDates(templateSeries, IDENTIFIER_DATE_FORMAT::format);
        identifierBuilder.append(IDENTIFIER_SEPARATOR).append(getSpcText(templateSeries));
        return identifierBuilder.toString();
    }

    /**
     * An empty date list yields an empty builder. The separator goes before every element except
     * the first, because the builder's length is still zero when the first one is appended.
     */
    private static StringBuilder parseListedMonthDates(@NotNull TemplateSeries templateSeries,
        Function<Date, String> dateFormatFunction) {
        StringBuilder identifierBuilder = new StringBuilder();
        List<? extends Date> dates;
        if (templateSeries.getUnderlyingInstrument().isFuture()) {
            dates = templateSeries.getListedMonthDates();
        } else {
            dates = templateSeries.getRealExpirationDates();
        }
        for (Date date : dates) {
            if (identifierBuilder.length() > 0) {
                identifierBuilder.append(EXPIRATIONS_SEPARATOR);
            }
            identifierBuilder.append(dateFormatFunction.apply(date));
        }
        return identifierBuilder;
    }

    /**
     * Days 3 and 10 give "(3/10)" and an empty list gives "()". A null series gives N_A inside the
     * parentheses.
     */
    public static String getDaysLeftLabelText(ContextDescriptor cd, @Nullable TemplateSeries templateSeries) {
        String value;
        if (templateSeries != null) {
            StringBuilder daysLeft = new StringBuilder();
            for (Integer left : templateSeries.getDaysToLastTradingDay(cd)) {
                if (daysLeft.length() > 0) {
                    daysLeft.append(DAYS_LEFT_SEPARATOR);
                }
                daysLeft.append(left);
            }
            value = daysLeft.toString();
        } else {
            value = N_A;
        }
        return "(" + value + ")";
    }

    /**
     * The layout is the expirations, then two spaces, the days left in parentheses, two more
     * spaces, and the SPC label with the default namespace dropped. Real expiration dates are used
     * here even for futures underlyings, unlike getButtonText.
     */
    @NotNull
    public static String getExportTitle(@NotNull TemplateSeries series, @NotNull ContextDescriptor cd) {
        StringBuilder sb = new StringBuilder();
        String sep = "";
        for (ExpirationDate date : series.getRealExpirationDates()) {
            sb.append(sep).append(date.getGuiValue());
            sep = "/";
        }
        sb.append("  (");
        sep = "";
        for (Integer left : series.getDaysToLastTradingDay(cd)) {
            sb.append(sep).append(left);
            sep = "/";
        }
        sb.append(")  ");
        return appendSpcLabelText(sb, series, true).toString();
    }

    private static String getSpcText(@NotNull TemplateSeries templateSeries) {
        return appendSpcLabelText(new StringBuilder(), templateSeries, true).toString();
    }

    /**
     * For a futures underlying this writes the formatted SPC, a space and the symbol, then any
     * additional underlyings in parentheses. The style or mini suffix comes from the last trading
     * time of the first option in the option series month, so that options list must not be empty.
     * Every other underlying hands all fields to one formatter call that also includes DV.
     */
    @NotNull
    private static StringBuilder appendSpcLabelText(@NotNull StringBuilder sb, @NotNull TemplateSeries series,
        boolean dropDefaultNamespace) {
        Instrument underlying = series.getUnderlyingInstrument();
        InstrumentFormatters dataFormatters =
            dropDefaultNamespace ? InstrumentFormatters.LOCALIZED_HIDE_NS : InstrumentFormatters.LOCALIZED;
        if (underlying.isFuture()) {
            String symbol = underlying.getSymbol();
            if (dropDefaultNamespace) {
                symbol = FutureUtil.dropDefaultNamespace(symbol);
            }
            sb.append(InstrumentFormatters.formatSPC(series.getSPC())).append(' ').append(symbol);
            if (series.getAdditionalUnderlyings() != null && !series.getAdditionalUnderlyings().isEmpty()) {
                sb.append(" (").append(series.getAdditionalUnderlyings()).append(')');
            }
            dataFormatters.appendWknOrStyleMini(sb,
                series.getExpirationStyle(),
                series.getOptionSeriesMonth().getOptions().get(0).getLastTradingTime(),
                series.isMini());
        } else {
            dataFormatters.appendSpcDvAdditionalUnderlyingsStyleMini(sb,
                series.getSPC(),
                series.getDV(),
                series.getAdditionalUnderlyings(),
                series.getExpirationStyle(),
                series.isMini());
        }
        return sb;
    }

    /**
     * Bolding only happens where a style name appears in parentheses in the SPC text. The
     * namespace coloring runs last so that it can see whether an <html> wrapper was already added.
     */
    public static String getSpcFormattedText(@Nullable TemplateSeries templateSeries, String colorCode) {
        if (templateSeries != null) {
            String text = getSpcText(templateSeries);
            text = makeBoldIfFound(text, ExpirationStyleGuiName.getLocalized(ExpirationStyle.WEEKLYS));
            text = makeBoldIfFound(text, ExpirationStyleGuiName.getLocalized(ExpirationStyle.QUARTERLYS));
            text = makeBoldIfFound(text, ExpirationStyleGuiName.getLocalized(ExpirationStyle.MINI));
            text = makeBoldIfFound(text, "Non Standard");
            text = setNamespaceColorIfFound(text, colorCode);
            return text;
        } else {
            return "  " + N_A;
        }
    }

    public static boolean isStandardExpiration(@Nullable TemplateSeries templateSeries) {
        return (templateSeries == null) || templateSeries.isStandardExpirationDate();
    }

    /**
     * Standard means SPC and DV are both 100, there are no additional underlyings, no expiration
     * style is set and the series is not mini. A null series counts as standard.
     */
    public static boolean isStandardSPC(@Nullable TemplateSeries templateSeries) {
        return (templateSeries == null) ||
            (templateSeries.getSPC() == 100 &&
                templateSeries.getDV() == 100 &&
                templateSeries.getAdditionalUnderlyings() == null &&
                templateSeries.getExpirationStyle() == null &&
                !templateSeries.isMini());
    }

    public static boolean isAmSettlement(@Nullable TemplateSeries templateSeries) {
        return templateSeries != null && templateSeries.getSettlementType() == SettlementType.AM;
    }

    /**
     * With pattern W, any "(W)" in the text becomes "<b>(W)</b>" and the whole text is wrapped in
     * <html>. Text without "(W)" is returned unchanged.
     */
    private static String makeBoldIfFound(@NonNls String text, String pattern) {
        pattern = "(" + pattern + ")";
        if (text.contains(pattern)) {
            text = "<html>" + text.replace(pattern, "<b>" + pattern + "</b>") + "</html>";
        }
        return text;
    }

    /**
     * The namespace runs from the first ':' (which must not be at index 0) up to the next space or
     * the end of the text, and it includes the colon. For "100 /ES:XCME (Mini)" the colon is at 7
     * and the next space is 5 chars on, so ":XCME" is wrapped in a font tag. Every occurrence of
     * that substring gets wrapped.
     */
    public static String setNamespaceColorIfFound(@NonNls String text, String colorCode) {
        int namespaceDelimiterIndex = text.indexOf(':');
        if (namespaceDelimiterIndex > 0) {
            int namespaceEndIndex = namespaceDelimiterIndex + text.substring(namespaceDelimiterIndex).indexOf(' ');
            // When no space follows the colon, indexOf returns -1, which puts the end one before
            // the colon. The namespace then runs to the end of the text instead.
            if (namespaceEndIndex < namespaceDelimiterIndex) {
                namespaceEndIndex = text.length();
            }
            String namespace = text.substring(namespaceDelimiterIndex, namespaceEndIndex);
            text = text.replace(namespace, "<font color = " + colorCode + ">" + namespace + "</font>");
            if (!text.contains("<html>")) {
                text = "<html>" + text + "</html>";
            }
        }
        return text;
    }

    /**
     * Text without '+' counts as expired, and so does any date part that fails to parse, including
     * an empty one. Otherwise the identifier is live while at least one of its dates is still
     * ahead of now.
     */
    public static boolean isIdentifierExpired(String identifier, Date now) {
        if (identifier.indexOf(IDENTIFIER_SEPARATOR) < 0) {
            return true;
        }
        String datesStr = identifier.substring(0, identifier.indexOf(IDENTIFIER_SEPARATOR));
        Date[] dates;
        try {
            if (datesStr.indexOf(EXPIRATIONS_SEPARATOR) < 0) {
                dates = new Date[] { IDENTIFIER_DATE_FORMAT.parse(datesStr) };
            } else {
                String[] datesStrs = datesStr.split(Character.toString(EXPIRATIONS_SEPARATOR));
                dates = new Date[datesStrs.length];
                for (int i = 0; i < dates.length; i++) {
                    dates[i] = IDENTIFIER_DATE_FORMAT.parse(datesStrs[i]);
                }
            }
        } catch (ParseException ignored) {
            return true;
        }
        // Parsed dates fall at local midnight, so on the expiration day itself now is already past
        // that date and it counts as expired.
        for (Date date : dates) {
            if (now.before(date)) {
                return false;
            }
        }
        return true;
    }
}
