/*
 * Defines the contract for producing a commission amount and a MultiAccountFees value for one
 * order of one account. Its defaults supply an empty futures fee list and a zero buying-power
 * commission, which implementations may override.
 */
package com.fenvetro.tos.util.orderconfirmation.commission;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.FuturesFeeData;
import com.fenvetro.tos.data.MultiAccountFees;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.BillingPlan;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface OrderConfirmationCommissionCalculator {
    double getCommission(Account account, @NotNull OrderData orderIoParameters, BillingPlan plan);

    MultiAccountFees getFee(Account account, @NotNull OrderData orderIoParameters, List<FuturesFeeData> futuresFeeData);

    default MultiAccountFees getFee(Account account, @NotNull OrderData orderIoParameters) {
        return getFee(account, orderIoParameters, Collections.emptyList());
    }

    /**
     * Returns 0 unless an implementation overrides it, as TdaCommissionCalculator does.
     */
    default double calculateGreenBuyingPowerCommission(List<OrderData> orders) {
        return 0.;
    }
}
