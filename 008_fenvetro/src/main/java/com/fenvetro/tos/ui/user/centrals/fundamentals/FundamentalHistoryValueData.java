/*
 * Decodes one fundamentals history record at a cursor into a symbol, field and period type, a
 * current value, five prior period values and a change over the previous period. Symbol, field and
 * period type come from parsing the record's regional symbol, and the numbers come from the
 * record's columns. When the record's current value is NaN, the newest non-NaN past value stands
 * in as current, and the change is measured against the period just before it. getValue serves
 * these as formatted values for the requested period, and getHistoryTrend wraps the five past
 * values.
 */
package com.fenvetro.tos.ui.user.centrals.fundamentals;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.data.fundamental.HistoryField;
import com.fenvetro.tos.data.fundamental.HistoryPeriod;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.data.fundamentals.HistorySubscriptionFactory;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.records.DataRecordHelper;
import com.fenvetro.tos.qdext.records.FundamentalHistoryValueRecord;
import com.fenvetro.tos.ui.user.columns.FormattedValue;

public class FundamentalHistoryValueData {
    private final String symbol;
    private final HistoryField field;
    private final HistoryPeriodType periodType;
    private final double current;
    /**
     * Index 0 holds the value from one period ago and index 4 the value from five periods ago.
     * getValue maps a period of depth d to index d-1.
     */
    private final double[] historyValues;
    /**
     * Fractional change of current against the period before it. It is NaN when either value is
     * missing or when current is zero.
     */
    private final double overPrevious;

    public FundamentalHistoryValueData(FundamentalHistoryValueRecord rec, RecordCursor cur) {
        HistorySubscriptionFactory.Data subscription = HistorySubscriptionFactory
                .getDataFromSubscription(DataRecordHelper.getRegionalSymbol(rec, cur));

        this.symbol = subscription.getSymbol();
        this.field = subscription.getField();
        this.periodType = subscription.getPeriodType();

        double tempCurrent = rec.getFHVCurrent(cur);

        this.historyValues = new double[] {
                rec.getFHV1PeriodAgo(cur),
                rec.getFHV2PeriodsAgo(cur),
                rec.getFHV3PeriodsAgo(cur),
                rec.getFHV4PeriodsAgo(cur),
                rec.getFHV5PeriodsAgo(cur)
        };

        double current, overPrevious;
        // Walks back to the newest non-NaN value. For example, current NaN, one ago NaN, two ago 8
        // and three ago 10 give a current of 8 and an overPrevious of (8-10)/8 = -0.25. If only
        // the oldest value is present, there is nothing earlier to compare with, so overPrevious
        // is NaN.
        if (!Double.isNaN(tempCurrent)) {
            current = tempCurrent;
            overPrevious = calcOverPrevious(this.historyValues[0], current);
        } else if (!Double.isNaN(historyValues[0])) {
            current = historyValues[0];
            overPrevious = calcOverPrevious(historyValues[1], current);
        } else if (!Double.isNaN(historyValues[1])) {
            current = historyValues[1];
            overPrevious = calcOverPrevious(historyValues[2], current);
        } else if (!Double.isNaN(historyValues[2])) {
            current = historyValues[2];
            overPrevious = calcOverPrevious(historyValues[3], current);
        } else if (!Double.isNaN(historyValues[3])) {
            current = historyValues[3];
            overPrevious = calcOverPrevious(historyValues[4], current);
        } else if (!Double.isNaN(historyValues[4])) {
            current = historyValues[4];
            overPrevious = Double.NaN;
        } else {
            current = Double.NaN;
            overPrevious = Double.NaN;
        }
        this.current = current;
        this.overPrevious = overPrevious;
    }

    /**
     * Divides by the absolute later value, not the earlier one, so prev 10 and last 8 give -0.25
     * rather than -0.2. A last value of zero gives NaN instead of infinity.
     */
    private static double calcOverPrevious(double prev, double last) {
        return !Double.isNaN(last) && !Double.isNaN(prev) && !TosMath.equals(last, 0)
                ? (last - prev) / Math.abs(last)
                : Double.NaN;
    }

    public String getSymbol() {
        return symbol;
    }

    public HistoryField getField() {
        return field;
    }

    public HistoryPeriodType getPeriodType() {
        return periodType;
    }

    public Comparable<?> getValue(HistoryPeriod period) {
        if (period == HistoryPeriod.CURRENT) {
            return FormattedValue.getDouble(current, field.getFormat());
        } else if (period == HistoryPeriod.OVER_PREVIOUS) {
            return FormattedValue.getDouble(overPrevious, DoubleFormat.PERCENT);
        } else if (period.isHistorical()) {
            // Requires getDepthInHistory to be between 1 and 5 for historical periods. Any other
            // depth falls outside the five-element array and throws.
            return FormattedValue.getDouble(historyValues[period.getDepthInHistory() - 1], field.getFormat());
        } else {
            // Any other period gives a NaN, formatted in the field's format.
            return FormattedValue.getDouble(Double.NaN, field.getFormat());
        }
    }

    public HistoryTrendWrapper getHistoryTrend() {
        // The trend is built from the five past values only. A substituted or reported current
        // value is not part of it.
        return new HistoryTrendWrapper(historyValues);
    }
}
