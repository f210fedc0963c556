/*
 * Holds the prepared state of one order confirmation: merged total orders, each account's
 * per-order lists, the original NgOms orders, commission data by order id, usable billing plans,
 * two currencies and two flags. Its fields are package-private so that
 * OrderConfirmationInputFactory can fill them directly, while its getters hand out read-only
 * views.
 */
package com.fenvetro.tos.util.orderconfirmation.context;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.BillingPlan;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.orders.TDACommissionAndFee;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class OrderConfirmationInput {
    List<OrderData> totalOrders;
    /**
     * Each account's list is aligned by index with totalOrders and may hold null where that
     * account has no matching order.
     */
    Map<Account, List<OrderData>> accountToOrders;
    Map<Account, List<OrderData>> accountToOriginalNgOmsOrders;
    Map<Long, TDACommissionAndFee> commissionAndFees; //for TDA
    List<BillingPlan> availableBillingPlans;
    Currency currency;
    Currency fxCurrency;
    boolean needDayTradeCheck;
    boolean hasStock;

    public List<OrderData> getTotalOrders() {
        return Collections.unmodifiableList(totalOrders);
    }

    public Map<Account, List<OrderData>> getAccountToOrders() {
        return Collections.unmodifiableMap(accountToOrders);
    }

    public Map<Account, List<OrderData>> getAccountToOriginalNgOmsOrders() {
        // Unlike the other collection getters, this one tolerates a null field and returns an
        // empty map instead.
        return accountToOriginalNgOmsOrders != null ? Collections.unmodifiableMap(accountToOriginalNgOmsOrders) : Collections.emptyMap();
    }

    public Map<Long, TDACommissionAndFee> getCommissionAndFees() {
        return Collections.unmodifiableMap(commissionAndFees);
    }

    public List<BillingPlan> getAvailableBillingPlans() {
        return Collections.unmodifiableList(availableBillingPlans);
    }

    public Currency getCurrency() {
        return currency;
    }

    public Currency getFxCurrency() {
        return fxCurrency;
    }

    public boolean isNeedDayTradeCheck() {
        return needDayTradeCheck;
    }

    public boolean isHasStock() {
        return hasStock;
    }

    public boolean isSinglePMAccount() {
        // True only when exactly one account is involved and its kind is portfolio margin; zero or
        // several accounts give false.
        if(accountToOrders.keySet().size() == 1) {
            final Account account = accountToOrders.keySet().iterator().next();
            return account.getKind().isPortfolioMargin();
        } else {
            return false;
        }
    }
}
