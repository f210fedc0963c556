/*
 * Contract for simulated trading. State round-trips through strings via loadState and saveState,
 * and listeners hear of account changes. Orders and transfers are submitted in batches, and
 * placeOrders returns a collection of orders.
 */
package com.fenvetro.tos.ui.user.virtualtrading;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Transfer;

import java.util.Collection;
import java.util.List;

public interface VirtualTradingModel {
    void loadState(String virtualState);
    String saveState();
    void addListener(VirtualTradingListener listener);
    void removeListener(VirtualTradingListener listener);
    List<Account> getAccounts();
    void resetAccount(int accountId);
    Collection<OrderData> placeOrders(Collection<OrderData> orders);
    void makeTransfers(Collection<Transfer> transfers);
}
