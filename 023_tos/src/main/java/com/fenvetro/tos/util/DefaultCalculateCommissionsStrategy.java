/*
 * Computes one order's commission by trying sources in a fixed order, and the first that applies
 * wins. Forex orders use forex billing. Next comes an effective futures billing, then a
 * commission-free ETF trade, which costs zero. Otherwise the billing-plan commission is rounded.
 * For the TDW clearing firm that last figure is then limited by the order's gross value, using
 * system fee rates from the global parameters. The static helpers are also used by FeesModel to
 * build the same system fee calculator.
 */
package com.fenvetro.tos.util;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.FuturesBilling;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.SystemFeeRates;
import com.fenvetro.tos.data.TosFees;
import com.fenvetro.tos.data.etf.FreeEtfProvider;
import com.fenvetro.tos.enums.BillingPlan;
import com.fenvetro.tos.enums.BillingPlanHelper;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.fees.ExchangeFeeCalculator;
import com.fenvetro.tos.math.fees.SystemFeeCalculator;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.orders.CommissionsRebalancer;
import com.fenvetro.tos.util.etf.CommissionFreeEtfHelper;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class DefaultCalculateCommissionsStrategy implements CalculateCommissionsStrategy {

    /**
     * Used only by the TDW limiting step.
     */
    @NotNull
    private final CurrencyConverter currencyConverter;
    @NotNull
    private final GlobalParameters globalParameters;

    public DefaultCalculateCommissionsStrategy(@NotNull CurrencyConverter currencyConverter,
                                               @NotNull GlobalParameters globalParameters)
    {
        this.currencyConverter = currencyConverter;
        this.globalParameters = globalParameters;
    }

    @Override
    public double calculateCommissions(Account account, OrderData order, BillingPlan billingPlan,
                                       FreeEtfProvider freeEtfProvider, CoercedStrikeCalculator ccalc)
    {
        // Forex is checked first, so billingPlan and the ETF exemption never affect a forex order.
        if (order.getSpread() != null && order.getSpread().isForex())
            return account.getSummary().getForexBilling().getCommissions(order, order.getQuantity());
        // A non-null effective billing returns before the ETF check, so such orders are never made
        // free by it.
        FuturesBilling effectiveBilling = AccountSummary.getEffectiveBilling(account.getSummary(), order);
        if (effectiveBilling != null)
            return AccountSummary.calculateCommissions(effectiveBilling, account.getSummary(), order);
        if (CommissionFreeEtfHelper.isCommissionFreeEtfTrade(account, order, freeEtfProvider))
            return 0;
        double commission = BillingPlanHelper.getRoundedCommissions(account.getSummary().getBilling(),
            account.getIdentity(), order, order.getQuantity(), billingPlan);
        // Only TDW accounts are limited. Every other clearing firm gets the billing-plan
        // commission unchanged.
        if (account.getClearingFirm() == ClearingFirm.TDW) {
            SystemFeeRates sysRates = globalParameters.getSystemFeeRates(account.getClearingFirm());
            commission = limitCommissionByGrossValue(account, currencyConverter, order, commission, sysRates, ccalc);
        }
        return commission;
    }

    /**
     * Limits commission by the order's gross value.
     * <p>
     * Exercises keep the given commission. When every leg is a sale and the order has a price, the commission
     * is capped by the <code>limit-cost</code> less the <code>sec-fee</code>; otherwise the commission is
     * rebalanced against the system fees of a fake execution of the order.
     */
    public static double limitCommissionByGrossValue(Account account, CurrencyConverter currencyConverter, OrderData order, double commission, SystemFeeRates sysRates, CoercedStrikeCalculator coercedStrikeCalculator) {
        if (order.getSpread() == Spread.EXERCISE_STOCK || order.getSpread() == Spread.EXERCISE_CASH || order.getSpread() == Spread.EXERCISE_FUTURE) {
            return commission;
        }
        // Missing rates fall back to a default SystemFeeRates rather than failing.
        if (sysRates == null)
            sysRates = new SystemFeeRates();
        // Stays true only if every leg is a sell, and also when the order has no legs.
        boolean customCase = true;
        for (int i = 0; i < order.getLegsCount(); i++)
            if (!CommissionsRebalancer.isSellTrade(order, order.getLeg(i).getQuantity(), account, i)) {
                customCase = false;
                break;
            }
        SystemFeeCalculator systemFeeCalculator = getSystemFeeCalculator(account, currencyConverter, sysRates, coercedStrikeCalculator);
        final ExecutionData fakeExecution = new ExecutionData(order, coercedStrikeCalculator, order.getQuantity());
        if (customCase && order.getType().hasPrice()) {
            double secFee = systemFeeCalculator.calculate(TosFees.FeeType.SEC, order, fakeExecution);
            double limitCost = Math.abs(order.getLimitCost(coercedStrikeCalculator));

            // The floor at zero comes before the min. Example: limit cost 10.00, SEC fee 0.02 and
            // commission 6.95 give 6.95. A limit cost of 5.00 gives 4.98 instead.
            return Math.min(Math.max(TosMath.roundEvenCents(limitCost - secFee), 0), commission);
        }
        // A single-leg sell is priced at the higher of the order and execution prices before
        // rebalancing.
        if (fakeExecution.getLegsCount() == 1 && fakeExecution.getQuantity() < 0)
            fakeExecution.getLeg(0).setPrice(getPrice(order, fakeExecution));
        CommissionsRebalancer cr = new CommissionsRebalancer(account, order, fakeExecution, systemFeeCalculator);

        double totalRoundedCommission = 0;
        // The rebalancer receives the commission as a one-element array. The pieces it returns are
        // summed and rounded to even cents.
        for (double c : cr.rebalanceCommissions(new double[]{commission}, fakeExecution.getQuantity(), true))
            totalRoundedCommission += c;
        return TosMath.roundEvenCents(totalRoundedCommission);
    }

    @NotNull
    static SystemFeeCalculator getSystemFeeCalculator(Account account, CurrencyConverter currencyConverter, SystemFeeRates sysRates, CoercedStrikeCalculator coercedStrikeCalculator) {
        // An account with no exchange fee calculator gets one over an empty map, so a calculator
        // is always returned.
        ExchangeFeeCalculator exchangeFeeCalculator = account.getExchangeFeeCalculator();
        if (exchangeFeeCalculator == null)
            exchangeFeeCalculator = new ExchangeFeeCalculator(Collections.emptyMap());
        SystemFeeCalculator feeCalculator = new SystemFeeCalculator(sysRates, currencyConverter, exchangeFeeCalculator, coercedStrikeCalculator);
        return feeCalculator;
    }

    /**
     * Uses whichever price is not NaN, or the higher of the two. Example: order 1.50 with
     * execution NaN gives 1.50. Order 1.50 with execution 1.60 gives 1.60.
     */
    private static double getPrice(OrderData order, ExecutionData fakeExecution) {
        double orderPrice = order.getPrice();
        double executionPrice = fakeExecution.getLeg(0).getPrice();
        if (Double.isNaN(orderPrice) && Double.isNaN(executionPrice))
            return Double.NaN;
        if (Double.isNaN(orderPrice))
            return executionPrice;
        if (Double.isNaN(executionPrice))
            return orderPrice;
        return Math.max(orderPrice, executionPrice);
    }

}
