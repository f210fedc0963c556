/*
 * Forex cash balance variant whose third base-class constructor argument is always fixed at 0. The
 * instrument, balance and day and year commissions are taken from the arguments or copied from
 * another balance. Asking it for its unrealized amount always throws InvalidUsageException, and
 * the message says that figure comes from positions instead.
 */
package com.fenvetro.tos.data.forex;

import com.fenvetro.tos.api.InvalidUsageException;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.multicurrency.ConvertibleParam;

public class TGForexCashBalance extends ForexCashBalance {

    private static final long serialVersionUID = -5311175497885568661L;

    public TGForexCashBalance(ForexCashBalance cb) {
        super(cb.getInstrument(), cb.getBalance(), 0d, cb.getCommissionsDay(), cb.getDetailedCommissionsDay(),
                cb.getCommissionsYear(), cb.getDetailedCommissionsYear());
    }

    public TGForexCashBalance(Instrument instrument, double balance, double commissionsDay,
                              ConvertibleParam commissionsDayDetail, double commissionsYear,
                              ConvertibleParam commissionsYearDetail) {
        super(instrument, balance, 0d, commissionsDay, commissionsDayDetail, commissionsYear,
                commissionsYearDetail);
    }

    /**
     * Keeps the instrument and all commission values and swaps only the amount, so the copy is
     * again of this type.
     */
    @Override
    public TGForexCashBalance createNewBalance(double newBalanceAmount) {
        return new TGForexCashBalance(getInstrument(), newBalanceAmount, getCommissionsDay(),
                getDetailedCommissionsDay(), getCommissionsYear(), getDetailedCommissionsYear());
    }

    @Override
    public double getUnrealized() {
        throw new InvalidUsageException("The upl of ngOMS accounts is supposed to be calculated based on positions.");
    }
}
