/*
 * Reads one company profile value from a record at the cursor position. The symbol and the profile
 * field both come from decoding the record's regional symbol with
 * CompanyProfileSubscriptionFactory, and the value text comes from the record's value column.
 */
package com.fenvetro.tos.ui.user.centrals.fundamentals;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.data.fundamental.CompanyProfileField;
import com.fenvetro.tos.data.fundamentals.CompanyProfileSubscriptionFactory;
import com.fenvetro.tos.qdext.records.DataRecordHelper;
import com.fenvetro.tos.qdext.records.FundamentalCompanyValueRecord;

public class FundamentalCompanyValueData {
    private final String symbol;
    private final CompanyProfileField field;
    private final String value;

    /**
     * The cursor must point at the row to read. All three fields are fixed here, and the object
     * keeps no reference to the record or the cursor.
     */
    public FundamentalCompanyValueData(FundamentalCompanyValueRecord rec, RecordCursor cur) {
        CompanyProfileSubscriptionFactory.Data subscription = CompanyProfileSubscriptionFactory
                .getDataFromSubscription(DataRecordHelper.getRegionalSymbol(rec, cur));

        this.symbol = subscription.getSymbol();
        this.field = subscription.getField();

        // Kept as raw text. FundamentalEntity.updateProfile formats the date-type fields.
        this.value = rec.getFCVValue(cur);
    }

    public String getSymbol() {
        return symbol;
    }

    public CompanyProfileField getField() {
        return field;
    }

    public String getValue() {
        return value;
    }
}
