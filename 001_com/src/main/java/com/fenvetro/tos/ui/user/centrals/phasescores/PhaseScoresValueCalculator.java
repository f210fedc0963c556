/*
 * Turns raw data values into displayable PhaseScoresValue results. A single datapoint record gets
 * its value from the datapoint calculator, formatted by type, and an arrow decided by the record's
 * enabled up/down conditions. A second-level group is summarized by counting its records' up and
 * down arrows. Tooltips are built lazily from the descriptions of the conditions that match the
 * chosen arrow.
 */
package com.fenvetro.tos.ui.user.centrals.phasescores;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.TimeZoneManager;
import com.fenvetro.tos.ui.user.centrals.phasescores.data.PhaseScoresDataValue;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.util.text.Numeric;

import java.text.NumberFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

class PhaseScoresValueCalculator {

    @NonNls
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("MMM dd, yy");
    /**
     * Uses the default locale and rounds to a whole number, so 12345 shows as "12,345" in a US
     * locale.
     */
    private static final NumberFormat INTEGER_FORMAT = NumberFormat.getIntegerInstance();
    private static final NumberFormat DOUBLE_FORMAT = NumberFormat.getNumberInstance();

    static {
        // Caps decimals at two, so 1.2345 formats as "1.23".
        DOUBLE_FORMAT.setMaximumFractionDigits(2);
    }

    private final PhaseScoresDatapointCalculator calculator;
    private final ContextDescriptor cd;

    public PhaseScoresValueCalculator(PhaseScoresDatapointCalculator calculator, ContextDescriptor cd) {
        this.calculator = calculator;
        this.cd = cd;
    }

    public PhaseScoresValue calcValue(String symbol, PhaseScoresDatapointRecord datapointRecord) {
        // Identity comparison with EMPTY works because providers return that shared instance when
        // they have no value for the key.
        PhaseScoresDataValue value = calculator.getValue(symbol, datapointRecord.getDatapoint());
        if (value == PhaseScoresDataValue.EMPTY)
            return PhaseScoresValue.EMPTY;

        String score = formatDataValue(value);
        PhaseScoresArrow arrow = getArrow(symbol, datapointRecord);
        // The lambda captures the arrow computed above, so the tooltip describes that arrow's
        // conditions and is built only if the UI asks for it.
        Supplier<String> tooltipFactory = () -> createTooltipForRecord(datapointRecord, arrow);
        return new PhaseScoresValue(score, arrow, tooltipFactory);
    }

    private String formatDataValue(PhaseScoresDataValue value) {
        switch (value.getType()) {
            case DOUBLE:
                Double doubleValue = (Double) value.getValue();
                // NaN is shown as N_A rather than as the formatter's NaN symbol.
                return !Double.isNaN(doubleValue) ? DOUBLE_FORMAT.format(doubleValue) : Numeric.N_A;
            case INTEGER:
                Integer intValue = (Integer) value.getValue();
                return INTEGER_FORMAT.format(intValue);
            case INSTANT:
                Instant instant = (Instant) value.getValue();
                // The zone is looked up on each call, so a change of the current time zone shows
                // on the next format.
                ZoneId zoneId = TimeZoneManager.getCurrentTimeZone(cd).toZoneId();
                return DATE_FORMAT.format(instant.atZone(zoneId));
            case STRING:
                return (String) value.getValue();
            case FORMATTED_VALUE:
                return ((FormattedValue) value.getValue()).getString();
            default:
                throw new IllegalArgumentException("Unexpected value type: " + value.getType());
        }
    }

    public PhaseScoresValue calcValue(String symbol, PhaseScoresSecondLevelGroup group) {
        int arrowUpCount = getArrowCount(symbol, group, PhaseScoresArrow.UP);
        int arrowDownCount = getArrowCount(symbol, group, PhaseScoresArrow.DOWN);
        // Shows the up count, a slash, then the down count. For example, 3 up and 1 down gives
        // "3/1", and the arrow is taken from the difference, 2.
        String score = String.format("%d/%d", arrowUpCount, arrowDownCount);
        PhaseScoresArrow arrow = PhaseScoresArrow.fromDirection(arrowUpCount - arrowDownCount);
        // Group summaries have no tooltip.
        Supplier<String> tooltipFactory = () -> null;
        return new PhaseScoresValue(score, arrow, tooltipFactory);
    }

    private int getArrowCount(String symbol, PhaseScoresSecondLevelGroup group, PhaseScoresArrow arrow) {
        // Each record's arrow is computed again from scratch, so one record can add to the up
        // count or the down count but never to both.
        return (int) group.getDatapointRecords()
            .stream()
            .map(record -> getArrow(symbol, record))
            .filter(it -> it == arrow)
            .count();
    }

    private PhaseScoresArrow getArrow(String symbol, PhaseScoresDatapointRecord datapointRecord) {
        // The value is fetched again here, separately from calcValue, so the arrow reflects the
        // calculator's current state.
        PhaseScoresDataValue value = calculator.getValue(symbol, datapointRecord.getDatapoint());
        if (value == PhaseScoresDataValue.EMPTY)
            return PhaseScoresArrow.NONE;
        switch (value.getType()) {
            case DOUBLE:
            case INTEGER:
            case FORMATTED_VALUE:
                Number number = (Number) value.getValue();
                double doubleValue = number.doubleValue();
                // Up is tested first, so a value that meets both the up and the down conditions
                // gets UP.
                if (isArrowUpConditionsMet(datapointRecord, doubleValue))
                    return PhaseScoresArrow.UP;
                if (isArrowDownConditionsMet(datapointRecord, doubleValue))
                    return PhaseScoresArrow.DOWN;
                return PhaseScoresArrow.NONE;
            case INSTANT:
            case STRING:
                // Dates and text are never compared against conditions, so they never get an
                // arrow.
                return PhaseScoresArrow.NONE;
            default:
                throw new IllegalArgumentException("Unexpected value type: " + value.getType());
        }
    }

    private boolean isArrowUpConditionsMet(PhaseScoresDatapointRecord datapointRecord, double value) {
        // A disabled direction never matches, whatever its conditions say.
        if (!datapointRecord.isArrowUpEnabled())
            return false;
        // Matches when any condition holds. The reduce evaluates every condition, and an empty
        // list yields false.
        return datapointRecord.getArrowUpConditions()
            .stream()
            .map(c -> c.check(value))
            .reduce(false, Boolean::logicalOr);
    }

    private boolean isArrowDownConditionsMet(PhaseScoresDatapointRecord datapointRecord, double value) {
        if (!datapointRecord.isArrowDownEnabled())
            return false;
        return datapointRecord.getArrowDownConditions()
            .stream()
            .map(c -> c.check(value))
            .reduce(false, Boolean::logicalOr);
    }

    /**
     * Describes every condition of the chosen direction, not only those that matched; NONE gives
     * no tooltip.
     */
    private String createTooltipForRecord(PhaseScoresDatapointRecord datapointRecord, PhaseScoresArrow arrow) {
        if (arrow == PhaseScoresArrow.UP)
            return createDescription(datapointRecord.getArrowUpConditions());
        if (arrow == PhaseScoresArrow.DOWN)
            return createDescription(datapointRecord.getArrowDownConditions());
        return null;
    }

    private String createDescription(List<PhaseScoresCondition> conditions) {
        // An empty list gives null, so no tooltip is shown, rather than an empty string.
        if (conditions.isEmpty())
            return null;
        List<String> descriptions = conditions.stream()
            .map(PhaseScoresCondition::getDescription)
            .collect(Collectors.toList());
        return String.join("; ", descriptions);
    }

}
