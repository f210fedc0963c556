/*
 * Turns one FundamentalInfoValueRecord into a single symbol-and-field value holding current,
 * 3-year and 5-year figures plus a derived relative change. The symbol and field are not read as
 * separate record values: the constructor decodes both from the record's regional symbol through
 * InfoSubscriptionFactory. getValue picks one figure by InfoPeriod and wraps it for display, and
 * getDefaultValue supplies the matching placeholder when no record is available.
 */
package com.fenvetro.tos.ui.user.centrals.fundamentals;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.data.fundamental.InfoField;
import com.fenvetro.tos.data.fundamental.InfoPeriod;
import com.fenvetro.tos.data.fundamentals.InfoSubscriptionFactory;
import com.fenvetro.tos.qdext.records.DataRecordHelper;
import com.fenvetro.tos.qdext.records.FundamentalInfoValueRecord;
import com.fenvetro.tos.ui.user.columns.FormattedValue;

public class FundamentalInfoValueData {
    private final String symbol;
    private final InfoField field;
    private final double current;
    private final double threeYearAverage;
    private final double fiveYearAverage;
    private final double changeFromAverage;

    public FundamentalInfoValueData(FundamentalInfoValueRecord rec, RecordCursor cur) {
        InfoSubscriptionFactory.Data subscription = InfoSubscriptionFactory.getDataFromSubscription(DataRecordHelper.getRegionalSymbol(rec, cur));

        this.symbol = subscription.getSymbol();
        this.field = subscription.getField();
        this.current = rec.getFIVCurrent(cur);
        this.threeYearAverage = rec.getFIV3YearAverage(cur);
        this.fiveYearAverage = rec.getFIV5YearAverage(cur);
        // Relative change of the current value from the 5-year average, divided by the average's
        // magnitude so that a negative base does not flip the sign. For example, current 12 and
        // average 10 give 0.2, and current 8 and average -10 give (8+10)/10 = 1.8. A NaN input or
        // a zero average yields NaN instead of dividing.
        this.changeFromAverage = !Double.isNaN(current) && !Double.isNaN(fiveYearAverage) && fiveYearAverage != 0.0 ?
            (current - fiveYearAverage) / Math.abs(fiveYearAverage) :
            Double.NaN;
    }

    public String getSymbol() {
        return symbol;
    }

    public InfoField getField() {
        return field;
    }

    /**
     * The three plain figures share the single format from InfoField.getFormat, while the change
     * is wrapped in ChangeFromAverageWrapper.
     */
    public Comparable<?> getValue(InfoPeriod period) {
        switch (period) {
            case CURRENT:
                return FormattedValue.getDouble(current, InfoField.getFormat());
            case AVERAGE_3_YEARS:
                return FormattedValue.getDouble(threeYearAverage, InfoField.getFormat());
            case AVERAGE_5_YEARS:
                return FormattedValue.getDouble(fiveYearAverage, InfoField.getFormat());
            case CHANGE_FROM_AVERAGE:
                return new ChangeFromAverageWrapper(changeFromAverage);
            default:
                throw new IllegalArgumentException("InfoPeriod is null or has unknown period");
        }
    }

    public static Comparable<?> getDefaultValue(InfoPeriod period) {
        switch (period) {
            case CHANGE_FROM_AVERAGE:
                return new ChangeFromAverageWrapper(Double.NaN);
            default:
                return FormattedValue.NA_DOUBLE;
        }
    }
}
