/*
 * Builds QD subscriptions for fundamental data. Each overload pairs the singleton record type for
 * one kind of field (company profile, history or info) with a subscription string from the
 * matching factory. The record type and the string must come from the same kind.
 */
package com.fenvetro.tos.data.fundamentals;

import com.fenvetro.tos.data.fundamental.CompanyProfileField;
import com.fenvetro.tos.data.fundamental.HistoryField;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.data.fundamental.InfoField;
import com.fenvetro.tos.qd.QDSubscription;
import com.fenvetro.tos.qdext.records.FundamentalCompanyValueRecord;
import com.fenvetro.tos.qdext.records.FundamentalHistoryValueRecord;
import com.fenvetro.tos.qdext.records.FundamentalInfoValueRecord;

public class FundamentalProfileColumnHelper {

    /**
     * Uses the company-value record with the company-profile subscription string for the symbol
     * and field.
     */
    public static QDSubscription getSubscription(String symbol, CompanyProfileField field) {
        return new QDSubscription(
                FundamentalCompanyValueRecord.getInstance(),
                CompanyProfileSubscriptionFactory.getSubscriptionString(symbol, field)
        );
    }

    /**
     * The period type is part of the subscription string, so the same symbol and field with
     * different periods give distinct subscriptions.
     */
    public static QDSubscription getSubscription(String symbol, HistoryField field, HistoryPeriodType periodType) {
        return new QDSubscription(
                FundamentalHistoryValueRecord.getInstance(),
                HistorySubscriptionFactory.getSubscriptionString(symbol, field, periodType)
        );
    }

    /**
     * Uses the info-value record with the info subscription string for the symbol and field.
     */
    public static QDSubscription getSubscription(String symbol, InfoField field) {
        return new QDSubscription(
                FundamentalInfoValueRecord.getInstance(),
                InfoSubscriptionFactory.getSubscriptionString(symbol, field)
        );
    }
}
