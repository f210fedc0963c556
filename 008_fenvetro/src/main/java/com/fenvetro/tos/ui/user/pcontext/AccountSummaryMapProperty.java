/*
 * Holds a context's AccountMap and answers account and summary lookups by id from it. getValue
 * puts one shared empty map in place of a missing value, so every lookup method has a map to ask.
 * The current-account summary first checks the key held by CurrentAccountProperty and returns null
 * when that key is undefined; only then does it look up the summary by the key's id.
 */
package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountMap;
import com.fenvetro.util.LongHashMap;
import com.fenvetro.util.LongMap;

public class AccountSummaryMapProperty extends AlwaysFirePropertyKey<AccountMap>  {
    public static final AccountSummaryMapProperty KEY = new AccountSummaryMapProperty();
    /**
     * Built from two empty LongHashMap instances; this one object is handed out for every context
     * that has no stored map.
     */
    private static final AccountMap EMPTY_MAP = new AccountMap(new LongHashMap<>(), new LongHashMap<>());

    public AccountSummaryMapProperty() {
        super(false);
    }

    @Override
    public AccountMap getValue(PropertyContext cd) {
        AccountMap map = super.getValue(cd);
        return map != null ? map : EMPTY_MAP;
    }

    public AccountSummary getAccountSummary(ContextDescriptor cd, int account_id) {
        return getValue(cd).getSummary(account_id);
    }

    public Account getAccount(ContextDescriptor cd, int account_id) {
        return getValue(cd).getAccount(account_id);
    }

    public AccountSummary getCurrentAccountSummary(ContextDescriptor cd) {
        if (!CurrentAccountProperty.KEY.getAccountKey(cd).isDefined())
            return null;

        return getAccountSummary(cd, CurrentAccountProperty.KEY.getAccountId(cd));
    }

    public LongMap<AccountSummary> getAllAccountSummaries(ContextDescriptor cd) {
        return getValue(cd).getSummaries();
    }

}
