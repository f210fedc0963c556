/*
 * Records, for each account, which balances have been switched on or off for use. Each balance is
 * keyed by its instrument symbol and the balance's own account. A balance with no recorded choice
 * counts as used. setUseBalance records a choice, and getUseBalance reads it back.
 */
package com.fenvetro.tos.ui.user.simeditor.analysismodel;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Balance;

import java.util.HashMap;
import java.util.Map;

public class AccountToBalancesMapWrapper {

    /**
     * Hashes on the symbol alone, while equals also compares the account. Keys with one symbol
     * under several accounts therefore share a bucket but stay distinct.
     */
    private static class BalanceKey {
        private String symbol;
        private AccountKey accountKey;

        BalanceKey() {
        }

        BalanceKey(String symbol, AccountKey accountKey) {
            setFields(symbol, accountKey);
        }

        public void setFields(String symbol, AccountKey accountKey) {
            this.symbol = symbol;
            this.accountKey = accountKey;
        }

        @Override
        public int hashCode() {
            return symbol.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof BalanceKey)) {
                return false;
            }
            BalanceKey another = (BalanceKey) obj;
            return symbol.equals(another.symbol) && accountKey.equals(another.accountKey);
        }
    }

    /**
     * getUseBalance overwrites this key's fields before each lookup, so it is only used for
     * probing and is never stored as a map key; setUseBalance stores a new key instead.
     */
    private static final BalanceKey SHARED_BALANCE_KEY = new BalanceKey(); // to prevent creating objects in get

    private static final Object SELECT_OBJECT = new Object(); //  special object used to distinguish if value was passed

    private final Map<AccountKey, Map<BalanceKey, Object>> map = new HashMap<>();

    public boolean getUseBalance(AccountKey accountKey, AccountKey balanceAccount, Balance balance) {
        Map<BalanceKey, Object> balances = map.get(accountKey);
        SHARED_BALANCE_KEY.setFields(balance.getInstrument().getSymbol(), balanceAccount);
        // A null value means the balance was switched off: containsKey finds the entry while get
        // returns null, so only that case yields false.
        return balances == null || !balances.containsKey(SHARED_BALANCE_KEY) || balances.get(SHARED_BALANCE_KEY) != null;
    }

    public void setUseBalance(AccountKey accountKey, AccountKey balanceAccount, Balance balance, boolean use) {
        Map<BalanceKey, Object> balances = map.computeIfAbsent(accountKey, key -> new HashMap<>());
        // Passing use=false stores null rather than removing the entry, which is what
        // getUseBalance reads as switched off.
        balances.put(new BalanceKey(balance.getInstrument().getSymbol(), balanceAccount), use ? SELECT_OBJECT : null);
    }

}
