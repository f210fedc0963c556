/*
 * Turns deliverable text such as "ABC 100:40; XYZ 50; US$ 25" into a set of
 * AdditionalUnderlyingRecord plus a fixed cash amount, or builds the same from given records.
 * valueOf parses text, fills missing strike percentages and keeps the trimmed input as text. The
 * record constructor instead renders text from the records. Both keep a second rendering without
 * strike percentages. Equality uses the fixed amount and the record set; ordering uses the stored
 * text.
 */
package com.fenvetro.tos.data.nsod;

import com.fenvetro.tos.math.TosMath;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class TosAdditionalUnderlyings implements Comparable<TosAdditionalUnderlyings>, Serializable {

    private static final long serialVersionUID = -718813006592413852L;

    /**
     * Groups: 1 is the symbol, 2 the amount, 4 the optional strike percentage after a colon;
     * matches() requires the whole entry to fit.
     */
    private static final Pattern DELIVERABLE_PATTERN = Pattern.compile("([A-Za-z0-9_$./]+)\\s+([0-9.]+)(:([0-9.]+))?");

    private double fixedAmount;
    private Set<AdditionalUnderlyingRecord> additionalUnderlyingRecords;

    private final String text;
    private final String dxCompatibleText;

    /**
     * A null or empty collection becomes an immutable empty set; otherwise the records are copied
     * into a new HashSet.
     */
    public TosAdditionalUnderlyings(Collection<AdditionalUnderlyingRecord> additionalUnderlyingRecords, double fixedAmount) {
        if (additionalUnderlyingRecords == null || additionalUnderlyingRecords.isEmpty()) {
            this.additionalUnderlyingRecords = Collections.emptySet();
        } else {
            this.additionalUnderlyingRecords = new HashSet<>(additionalUnderlyingRecords);
        }
        this.fixedAmount = fixedAmount;
        this.text = buildText();
        this.dxCompatibleText = buildDxCompatibleText();
    }

    /**
     * The text is kept as given (trimmed), not rebuilt, so toString returns the caller's
     * formatting; fixedAmount stays 0 without a US$ entry.
     */
    private TosAdditionalUnderlyings(String text) {
        parse(text);
        this.text = StringUtils.trimToEmpty(text);
        this.dxCompatibleText = buildDxCompatibleText();
    }

    public static TosAdditionalUnderlyings valueOf(String text) {
        return new TosAdditionalUnderlyings(text);
    }

    private void parse(String text) {
        // Null marks "no record found yet" until the first match creates the set.
        additionalUnderlyingRecords = null;
        if (StringUtils.isBlank(text)) {
            additionalUnderlyingRecords = Collections.emptySet();
            return;
        }

        String[] deliverableRecords = Arrays.stream(text.split(";")).map(String::trim).toArray(String[]::new);
        for (String deliverableRecord : deliverableRecords) {
            Matcher m = DELIVERABLE_PATTERN.matcher(deliverableRecord);
            // Entries that do not match the pattern are skipped without error.
            if (m.matches()) {

                String symbol = m.group(1);
                double spc = Double.parseDouble(m.group(2));
                // NaN marks an unknown share, filled in below.
                double strikePercentage = m.group(4) == null ? Double.NaN : Double.parseDouble(m.group(4));

                // A US$ entry sets the cash amount instead of adding a record; a later US$ entry
                // overwrites an earlier one.
                if (symbol.equals("US$")) {
                    this.fixedAmount = spc;
                } else {
                    if (additionalUnderlyingRecords == null) {
                        additionalUnderlyingRecords = new HashSet<>();
                    }
                    additionalUnderlyingRecords.add(new AdditionalUnderlyingRecord(spc, strikePercentage, symbol));
                }
            }
        }

        if (additionalUnderlyingRecords == null) {
            additionalUnderlyingRecords = Collections.emptySet();
        }

        fillUnknownStrikePecentEvenly(additionalUnderlyingRecords);
        // Filled percentages change record hashes, so the set is rebuilt.
        additionalUnderlyingRecords = new HashSet<>(additionalUnderlyingRecords);
    }

    /**
     * Sums the known percentages and gives each unknown record |100 - total| / (unknownCount + 2).
     * Example: A:40 with B and C unknown gives 60 / 4 = 15 each, leaving
     * getMainUnderlyingStrikePercentage 100 - 40 - 15 - 15 = 30. Returns at once when no share is
     * unknown, including for an empty set.
     */
    private static void fillUnknownStrikePecentEvenly(Collection<AdditionalUnderlyingRecord> records) {
        int unknownCount = 0;
        double totalPercent = 0;
        for (AdditionalUnderlyingRecord record : records) {
            if (Double.isNaN(record.getStrikePercentage())) {
                unknownCount++;
            } else {
                totalPercent += record.getStrikePercentage();
            }
        }

        if (unknownCount == 0) {
            return;
        }
        double uniformPercent = Math.abs(100 - totalPercent) / (unknownCount + 2);

        records.stream().filter(e -> Double.isNaN(e.getStrikePercentage()))
            .forEach(e -> e.setStrikePercentage(uniformPercent));
    }

    public double getFixedAmount() {
        return fixedAmount;
    }

    public Set<AdditionalUnderlyingRecord> getAdditionalUnderlyingRecords() {
        // Only the set is read-only; the records inside can still be changed through
        // setStrikePercentage.
        return Collections.unmodifiableSet(additionalUnderlyingRecords);
    }

    public Set<String> getSymbols() {
        return additionalUnderlyingRecords.stream().map(AdditionalUnderlyingRecord::getSymbol)
            .collect(Collectors.toSet());
    }

    /**
     * Subtracts every record's share from 100; a record still holding NaN, possible through the
     * record constructor, makes the result NaN.
     */
    public double getMainUnderlyingStrikePercentage() {
        double result = 100;
        for (AdditionalUnderlyingRecord record : additionalUnderlyingRecords) {
            result -= record.getStrikePercentage();
        }
        return result;
    }

    public String getDxCompatibleText() {
        return dxCompatibleText;
    }

    /**
     * Renders the current state; the text field keeps what was computed at construction.
     */
    public String buildText() {
        return buildText(TosAdditionalUnderlyings::formatStrikePercentage);
    }

    public String buildDxCompatibleText() {
        return buildText(v -> "");
    }

    /**
     * Records come in the set's iteration order, joined by "; ", with the US$ amount always last;
     * empty records and a zero amount give "".
     */
    private String buildText(Function<AdditionalUnderlyingRecord, String> specificTransformer) {
        if (additionalUnderlyingRecords.isEmpty() && TosMath.equals(fixedAmount, 0d)) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (AdditionalUnderlyingRecord record : additionalUnderlyingRecords) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append("; ");
            }
            stringBuilder.append(record.getSymbol()).append(" ").append(formatDouble(record.getSpc()));
            stringBuilder.append(specificTransformer.apply(record));
        }

        if (!TosMath.equals(fixedAmount, 0d)) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append("; ");
            }
            stringBuilder.append("US$").append(" ").append(formatDouble(fixedAmount));
        }
        return stringBuilder.toString();
    }

    @Override
    public int compareTo(TosAdditionalUnderlyings o) {
        return TosMath.compare(text, o.text);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof TosAdditionalUnderlyings)) {
            return false;
        }

        // Equality ignores the stored text, so equal instances built from differently formatted
        // input can still compare as nonzero.
        return TosMath.equals(fixedAmount, ((TosAdditionalUnderlyings) obj).fixedAmount)
            && additionalUnderlyingRecords.equals(((TosAdditionalUnderlyings) obj).additionalUnderlyingRecords);
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + Double.hashCode(fixedAmount);
        result = 31 * result + (additionalUnderlyingRecords == null ? 0 : additionalUnderlyingRecords.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Whole numbers print without a decimal point (100.0 gives "100"); values from 0.01 up to 1e6
     * use Double.toString (2.5 gives "2.5"); others use a US plain format to avoid exponents
     * (0.0005 gives "0.0005", not "5.0E-4").
     */
    private static String formatDouble(double d) {
        if (d == (long) d) {
            return Long.toString((long) d);
        } else if (d >= 0.01 && d < 1e6) {
            return Double.toString(d);
        } else {
            NumberFormat nf = NumberFormat.getInstance(Locale.US);
            nf.setMaximumFractionDigits(20);
            nf.setGroupingUsed(false);
            return nf.format(d);
        }
    }

    /**
     * A NaN share prints nothing, so parsing the text again sees it as unknown; 40 prints as
     * ":40.0".
     */
    private static String formatStrikePercentage(AdditionalUnderlyingRecord record) {
        double strikePercentage = record.getStrikePercentage();
        return Double.isNaN(strikePercentage) ? "" : ":" + strikePercentage;
    }
}
