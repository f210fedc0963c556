/*
 * Collects an order's fees into a MultiAccountFees. It starts from the exchange fees of the
 * account's effective futures billing, or from empty fees when there is none. It then adds the
 * option exchange, equity exchange, SEC and OR fees from a system fee calculator. That calculator
 * is built with default SystemFeeRates, not with the rates from the global parameters.
 */
package com.fenvetro.tos.util;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.api.UsedByTOSMGW;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.FuturesBilling;
import com.fenvetro.tos.data.FuturesFeeData;
import com.fenvetro.tos.data.MultiAccountFees;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.SystemFeeRates;
import com.fenvetro.tos.data.TosFees;
import com.fenvetro.tos.math.fees.SystemFeeCalculator;
import com.fenvetro.tos.multicurrency.CurrencyConverter;

import java.util.List;

public class FeesModel {

    @UsedByTOSMGW
    public static MultiAccountFees getCalculatedFees(Account account, CurrencyConverter currencyConverter,
                                                     OrderData order, List<FuturesFeeData> externalFees,
                                                     CoercedStrikeCalculator coercedStrikeCalculator)
    {
        FuturesBilling effectiveBilling = AccountSummary.getEffectiveBilling(account.getSummary(), order);

        TosFees fees;
        // Without an effective billing, only the system fees added below make up the result.
        if (effectiveBilling != null) {
            fees = effectiveBilling.calculateExchangeFees(account.getIdentity(), order, externalFees);
        } else {
            fees = new TosFees();
        }

        SystemFeeCalculator feeCalculator = DefaultCalculateCommissionsStrategy.getSystemFeeCalculator(account, currencyConverter, new SystemFeeRates(), coercedStrikeCalculator);

        if (feeCalculator != null) {
            fees.addFee(TosFees.FeeType.OPTION_EXCHANGE, feeCalculator.calculate(TosFees.FeeType.OPTION_EXCHANGE, order));
            // Equity exchange fees use calculateByOrder, while the option exchange fee uses
            // calculate.
            fees.addFee(TosFees.FeeType.EQUITY_EXCHANGE, feeCalculator.calculateByOrder(TosFees.FeeType.EQUITY_EXCHANGE, order));
            // The SEC fee is added only when a currency converter is supplied. Without one the
            // result carries no SEC fee.
            if (currencyConverter != null)
                fees.addFee(TosFees.FeeType.SEC, feeCalculator.calculate(TosFees.FeeType.SEC, order));
        }
        // The OR fee is added after that check, so it is always included.
        fees.addFee(TosFees.FeeType.OR, feeCalculator.calculate(TosFees.FeeType.OR, order));

        return MultiAccountFees.createFrom(fees);
    }
}
