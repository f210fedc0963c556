package com.fenvetro.tos.util;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.etf.FreeEtfProvider;
import com.fenvetro.tos.enums.BillingPlan;

/**
 * Computes the commission for one order of one account, in the account's billing terms. The
 * billing plan, the free ETF list and the strike calculator are supplied on each call.
 */
public interface CalculateCommissionsStrategy {

    /**
     * Calculates commission for single order from a given account.
     *
     * @param account                    account, for which commission will be calculated
     * @param order                      order to calculate commission for
     * @param billingPlan                order desired billing plan
     * @param freeEtfProvider            provider of free to trade ETFs list to check if commission should be free
     * @param coercedStrikeCalculator    coerced strike calculator
     * @return total commission for the given order
     */
    double calculateCommissions(Account account, OrderData order, BillingPlan billingPlan,
                                FreeEtfProvider freeEtfProvider, CoercedStrikeCalculator coercedStrikeCalculator);

}
