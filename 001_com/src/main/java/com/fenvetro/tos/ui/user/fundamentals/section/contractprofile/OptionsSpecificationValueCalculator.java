/*
 * Turns the first option of a template series into display text for an options contract profile:
 * symbol root, contract unit, exercise style and minimum price fluctuation. setTemplateSeries
 * stores that option, and every getter reads it, falling back to "-", an empty list or a line
 * count of 1 while none is set. The three price fluctuation getters all go through
 * formatPriceIncrementsLines, which turns the increments array into one localized line per price
 * tier. getMinimumPriceFluctuation joins those lines into one HTML string, and
 * getMinimumPriceFluctuationLineCount reports how many lines that string holds.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.contractprofile;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.util.TemplateSeries;
import com.fenvetro.util.Timing;
import com.dxfeed.glossary.PriceIncrements;

import java.text.DecimalFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NonNls;

class OptionsSpecificationValueCalculator {

    private static final String AMERICAN_STYLE = LocalizerHook.getString_u(
            "userbase.fundamentals.section.contractprofile.OptionsSpecificationValueCalculator.AmericanStyle",
            "American Style");
    private static final String EUROPEAN_STYLE = LocalizerHook.getString_u(
            "userbase.fundamentals.section.contractprofile.OptionsSpecificationValueCalculator.EuropeanStyle",
            "European Style");
    private static final String INDEX_POINTS_FORMAT = LocalizerHook.getString_u(
            "userbase.fundamentals.section.contractprofile.OptionsSpecificationValueCalculator.IndexPointsFormat",
            "%s index points");
    private static final String CONTRACT_UNIT_FORMAT = LocalizerHook.getString_u(
            "userbase.fundamentals.section.contractprofile.OptionsSpecificationValueCalculator.ContractUnitFormat",
            "%1$s %2$s");
    private static final String INDEX_POINTS_FOR_PREMIUM_ABOVE_FORMAT = LocalizerHook.getString_u(
            "userbase.fundamentals.section.contractprofile.OptionsSpecificationValueCalculator.IndexPointsForPremiumAboveFormat",
            "%1$s index points for premium above %2$s index points");
    private static final String INDEX_POINTS_FOR_PREMIUM_BELOW_FORMAT = LocalizerHook.getString_u(
            "userbase.fundamentals.section.contractprofile.OptionsSpecificationValueCalculator.IndexPointsForPremiumBelowFormat",
            "%1$s index points for premium at or below %2$s index points");

    public static final String ET = LocalizerHook.getString_u(
            "userbase.fundamentals.section.contractprofile.OptionsSpecificationValueCalculator.ET",
            "ET");

    private static final ZoneId TIME_ZONE = Timing.EST.getZoneId();

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT);

    @NonNls
    private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat();
    static {
        // The default DecimalFormat keeps at most three fraction digits, so lifting the cap lets
        // small increments print in full: 0.0125 stays "0.0125" instead of rounding to "0.013".
        NUMBER_FORMAT.setMaximumFractionDigits(Integer.MAX_VALUE);
    }

    /**
     * The option all getters describe; it is null before any series is set and again after
     * setTemplateSeries(null).
     */
    private Instrument instrument;

    OptionsSpecificationValueCalculator() {}

    public void setTemplateSeries(TemplateSeries templateSeries) {
        // Only the first option of the series month is read, so the month must hold at least one
        // option or get(0) throws.
        instrument = templateSeries != null ?
                templateSeries.getOptionSeriesMonth().getOptions().get(0) : null;
    }

    public String getSymbolRoot() {
        return Optional.ofNullable(instrument)
                .map(Instrument::getUnderlyingSymbol)
                .orElse("-");
    }

    public String getContractUnit() {
        // The number is the instrument's SPC, joined to the underlying's description; under the
        // default pattern, an SPC of 100 and a description "Index" give "100 Index".
        return Optional.ofNullable(instrument)
                .map(instrument -> formatContractUnit(
                        instrument.getSPC(), instrument.getUnderlyingInstrument().getDescription()))
                .orElse("-");
    }

    public String getMinimumPriceFluctuation() {
        return Optional.ofNullable(instrument)
                .map(Instrument::getPriceIncrements)
                .map(this::formatPriceIncrements)
                .orElse("-");
    }

    public List<String> getMinimumPriceFluctuationList() {
        return Optional.ofNullable(instrument)
                .map(Instrument::getPriceIncrements)
                .map(this::formatPriceIncrementsLines)
                .orElse(Collections.emptyList());
    }

    public int getMinimumPriceFluctuationLineCount() {
        return Optional.ofNullable(instrument)
                .map(Instrument::getPriceIncrements)
                .map(this::priceIncrementsLineCount)
                .orElse(1);
    }

    /**
     * isEuropeanOption yields a Boolean here, and true picks the European label while false picks
     * the American one.
     */
    public String getExercise() {
        return Optional.ofNullable(instrument).map(Instrument::isEuropeanOption)
                .map(european -> european ? EUROPEAN_STYLE : AMERICAN_STYLE)
                .orElse("-");
    }

    private String formatContractUnit(double number, String description) {
        return String.format(CONTRACT_UNIT_FORMAT, formatNumber(number), description);
    }

    private String formatPriceIncrements(PriceIncrements priceIncrements) {
        // The "<html>" prefix makes a Swing label render the "<br/>" separators as line breaks;
        // lines "A" and "B" become "<html>A<br/>B".
        return "<html>" + String.join("<br/>", formatPriceIncrementsLines(priceIncrements));
    }

    private int priceIncrementsLineCount(PriceIncrements priceIncrements) {
        // At least 1 is returned so a caller multiplying by this count never gets zero.
        return Math.max(formatPriceIncrementsLines(priceIncrements).size(), 1);
    }

    /**
     * The array alternates increment and threshold: increments at even indexes, thresholds at odd
     * ones. For [0.05, 3, 0.1], i starts at 2 and adds "0.1 index points for premium above 3 index
     * points", then the last step adds "0.05 index points for premium at or below 3 index points".
     * With five values the highest tier comes first and the lowest last.
     */
    private List<String> formatPriceIncrementsLines(PriceIncrements priceIncrements) {
        double[] values = priceIncrements.getPriceIncrements();
        // An even length, including an empty array, cannot fit that layout, and the exception
        // propagates out of every price fluctuation getter.
        if (values.length % 2 == 0)
            throw new IllegalStateException("Odd number of price increment values is expected");
        // A single value is one flat increment with no thresholds.
        if (values.length == 1)
            return Collections.singletonList(String.format(INDEX_POINTS_FORMAT, formatNumber(values[0])));
        List<String> lines = new ArrayList<>();
        for (int i = values.length - 1; i >= 2; i -= 2)
            lines.add(String.format(INDEX_POINTS_FOR_PREMIUM_ABOVE_FORMAT, formatNumber(values[i]), formatNumber(values[i - 1])));
        lines.add(String.format(INDEX_POINTS_FOR_PREMIUM_BELOW_FORMAT, formatNumber(values[0]), formatNumber(values[1])));
        return lines;
    }

    private String formatNumber(double number) {
        return NUMBER_FORMAT.format(number);
    }

} // OptionsSpecificationValueCalculator
