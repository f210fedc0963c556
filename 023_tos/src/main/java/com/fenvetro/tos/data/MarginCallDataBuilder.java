/*
 * Turns an account summary and a margin-service account balance into call records for four kinds
 * of margin call, each record pairing a current amount with a potential amount. Each build method
 * reads its amounts, treats NaN and zero as no call through isCallDefined, and returns null when
 * nothing is left, so callers must handle null. The inputs are held from construction, and the
 * four build methods can be called in any order.
 */
package com.fenvetro.tos.data;

import com.ameritrade.jasom.margins.service.domain.AccountBalance;
import com.fenvetro.tos.data.tda.TDAMarginCallData;

public class MarginCallDataBuilder {
    private AccountSummary accountSummary;
    private AccountInitialValues initialValues;
    private AccountBalance accountBalance;

    public MarginCallDataBuilder(AccountSummary accountSummary, AccountBalance accountBalance) {
        this.accountSummary = accountSummary;
        this.initialValues = accountSummary.getInitialValues();
        this.accountBalance = accountBalance;
    }

    public TDAMarginCallData buildMaintenanceCallData() {
        double currentMaintenanceCall = accountSummary.getCurrentMaintenanceCall();
        // NaN or zero becomes 0 so the check below compares plain numbers; a NaN current call with
        // a potential call of 500 gives a record of (0, 500).
        currentMaintenanceCall = isCallDefined(currentMaintenanceCall) ? currentMaintenanceCall : 0;

        double potentialMaintenanceCall = accountBalance.getMaintenanceCallAmount();
        potentialMaintenanceCall = isCallDefined(potentialMaintenanceCall) ? potentialMaintenanceCall : 0;

        if (currentMaintenanceCall == 0 && potentialMaintenanceCall == 0) {
            return null;
        }

        return new TDAMarginCallData(currentMaintenanceCall, potentialMaintenanceCall);
    }

    public TDAMarginCallData buildRegTCallData() {
        double currentRegTCall = accountSummary.getCurrentRegulationTCall();
        currentRegTCall = isCallDefined(currentRegTCall) ? currentRegTCall : 0;

        double potentialRegTCall = 0;

        // The potential Reg T call is reduced by money market funds and floored at zero: a call of
        // 1000 with 300 in funds gives 700, while 1500 in funds gives 0, and with no current call
        // the method then returns null.
        if (isCallDefined(accountBalance.getRegTCallAmount())) {
            potentialRegTCall = accountBalance.getRegTCallAmount();
            double mmFunds = accountBalance.getMoneyMarketFundAmount();
            mmFunds = Double.isNaN(mmFunds) ? 0 : mmFunds;
            potentialRegTCall = Math.max(0, potentialRegTCall - mmFunds);
        }

        if (currentRegTCall == 0 && potentialRegTCall == 0) {
            return null;
        }

        return new TDAMarginCallData(currentRegTCall, potentialRegTCall);
    }

    public TDAMarginCallData buildEquityCallData() {
        double equityCall = accountSummary.getCurrentDayTradingEquityCall();

        // Only a current amount is reported here; the potential side is always 0.
        return isCallDefined(equityCall) ? new TDAMarginCallData(equityCall, 0) : null;
    }

    public TDAMarginCallData buildDTBPCallData() {
        double dtbpCall = accountSummary.getCurrentDTBPCall();

        return isCallDefined(dtbpCall) ? new TDAMarginCallData(dtbpCall, 0) : null;
    }

    /**
     * Any non-zero value, negative included, counts as a call.
     */
    private static boolean isCallDefined(double call) {
        return !Double.isNaN(call) && call != 0;
    }
}
