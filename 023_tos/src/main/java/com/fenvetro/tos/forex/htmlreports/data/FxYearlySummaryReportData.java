/*
 * Holds the data for a yearly forex summary. The beginning and ending balances and the financing,
 * commission and adjustment sums are stored as given. The settled, unrealized and F P/L totals are
 * summed lazily from the spot transaction list and cached in transient fields.
 */
package com.fenvetro.tos.forex.htmlreports.data;

import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.forex.htmlreports.ReportDef;
import com.fenvetro.tos.forex.htmlreports.params.ReportDateParam;

import java.util.List;

public class FxYearlySummaryReportData extends ForexReportData {
    private static final long serialVersionUID = 3424594512021896674L;

    private final double beginningAccountBalance;
    private final double endingAccountBalance;
    private final double financingSum;
    private final double comissionsSum;
    private final double adjustmentsSum;
    private final List<FxAccountSummaryReportData.SpotTransaction> spotTransactions;

    /**
     * Null means "not yet summed". Being transient, these are recomputed after deserialization.
     */
    private transient Double settledPLSum;
    private transient Double unrealizedPLSum;
    private transient Double fPLSum;

    private FxYearlySummaryReportData(UserKey user, AccountIdentity ai,
                                      ReportDateParam reportStart, ReportDateParam reportEnd, double beginningAccountBalance, double endingAccountBalance, double financingSum, double comissionsSum, double adjustmentsSum, List<FxAccountSummaryReportData.SpotTransaction> spotTransactions) {
        // Marks every instance as a YEARLY_SUMMARY report for the base class.
        super(user, ai, ReportDef.Type.YEARLY_SUMMARY, reportStart, reportEnd);
        this.beginningAccountBalance = beginningAccountBalance;
        this.endingAccountBalance = endingAccountBalance;
        this.financingSum = financingSum;
        this.comissionsSum = comissionsSum;
        this.adjustmentsSum = adjustmentsSum;
        this.spotTransactions = spotTransactions;
    }

    public double getBeginningAccountBalance() {
        return beginningAccountBalance;
    }

    public double getEndingAccountBalance() {
        return endingAccountBalance;
    }

    public double getFinancingSum() {
        return financingSum;
    }

    public double getComissionsSum() {
        return comissionsSum;
    }

    public double getAdjustmentsSum() {
        return adjustmentsSum;
    }

    /**
     * Adds up getSettledPl over all spot transactions on the first call and then returns the
     * cached sum. For example, 10.0 and -4.0 give 6.0, and an empty list gives 0.0.
     */
    public double getSettledPLSum() {
        if (settledPLSum == null) {
            settledPLSum = 0.0;
            for (FxAccountSummaryReportData.SpotTransaction st : spotTransactions) {
                settledPLSum += st.getSettledPl();
            }
        }
        return settledPLSum;
    }

    /**
     * Follows the same first-call sum and cache pattern as getSettledPLSum, using getUnrealizedPl.
     */
    public double getUnrealizedPLSum() {
        if (unrealizedPLSum == null) {
            unrealizedPLSum = 0.0;
            for (FxAccountSummaryReportData.SpotTransaction st : spotTransactions) {
                unrealizedPLSum += st.getUnrealizedPl();
            }
        }
        return unrealizedPLSum;
    }

    /**
     * Follows the same pattern again, using getFpl.
     */
    public double getFPLSum() {
        if (fPLSum == null) {
            fPLSum = 0.0;
            for (FxAccountSummaryReportData.SpotTransaction st : spotTransactions) {
                fPLSum += st.getFpl();
            }
        }
        return fPLSum;
    }

    public List<FxAccountSummaryReportData.SpotTransaction> getSpotTransactions() {
        return spotTransactions;
    }
}
