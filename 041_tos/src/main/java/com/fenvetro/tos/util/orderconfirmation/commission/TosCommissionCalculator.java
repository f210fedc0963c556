/*
 * Computes commission and fees from live account data. Commission goes to the injected
 * CalculateCommissionsStrategy and fees go to FeesModel, and the coerced-strike calculator is
 * passed to both. The four collaborators are set once at construction.
 */
package com.fenvetro.tos.util.orderconfirmation.commission;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.FuturesFeeData;
import com.fenvetro.tos.data.MultiAccountFees;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.etf.FreeEtfProvider;
import com.fenvetro.tos.enums.BillingPlan;
import com.fenvetro.tos.enums.BillingPlanHelper;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.util.CalculateCommissionsStrategy;
import com.fenvetro.tos.util.FeesModel;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TosCommissionCalculator implements OrderConfirmationCommissionCalculator {
    @NotNull
    private final CalculateCommissionsStrategy calculateCommissionsStrategy;
    @NotNull
    private final CoercedStrikeCalculator coercedStrikeCalculator;
    @NotNull
    private final CurrencyConverter currencyConverter;
    @NotNull
    private final FreeEtfProvider provider;

    public TosCommissionCalculator(@NotNull CalculateCommissionsStrategy calculateCommissionsStrategy, @NotNull CoercedStrikeCalculator coercedStrikeCalculator, @NotNull CurrencyConverter currencyConverter, @NotNull FreeEtfProvider provider) {
        this.calculateCommissionsStrategy = calculateCommissionsStrategy;
        this.coercedStrikeCalculator = coercedStrikeCalculator;
        this.currencyConverter = currencyConverter;
        this.provider = provider;
    }

    @Override
    public double getCommission(Account account, @NotNull OrderData orderIoParameters, BillingPlan plan) {
        // The requested plan is used only when BillingPlanHelper reports it available for this
        // account's identity, billing and order; otherwise REGULAR is used. The account must be
        // non-null because its identity and billing are read here.
        final BillingPlan calculationPlan = BillingPlanHelper.isPlanAvailable(plan, account.getIdentity(), account.getBilling(), orderIoParameters)
                                            ? plan
                                            : BillingPlan.REGULAR;
        return calculateCommissionsStrategy.calculateCommissions(account, orderIoParameters, calculationPlan, provider, coercedStrikeCalculator);
    }

    @Override
    public MultiAccountFees getFee(Account account, @NotNull OrderData orderIoParameters, List<FuturesFeeData> futuresFeeData) {
        // Unlike getCommission, no billing plan check applies; the futures fee list and the
        // currency converter go straight to FeesModel.
        return FeesModel.getCalculatedFees(account, currencyConverter, orderIoParameters, futuresFeeData, coercedStrikeCalculator);
    }
}
