/*
 * Property key that stores an account CDI string in a ContextDescriptor, derived from the account
 * summary map. listen adds a listener on AccountSummaryMapProperty, so each time that map fires,
 * extractAccountCdi recomputes the CDI and setValue stores it. An empty result is never stored, so
 * the previous value stays.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.tda.TDAExternalData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountMap;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.util.LongMap;

import org.apache.commons.lang3.StringUtils;

/**
* Obtains the CDI for an account and stores it in the property context.
*/
public class AccountCdiProperty extends PropertyKey<String> {
    private static final Logging log = Logging.getLogging(AccountCdiProperty.class);

    public static final AccountCdiProperty KEY = new AccountCdiProperty();

    private static final String EMPTY_CDI = "";

    public void setValue(ContextDescriptor cd, AccountMap accountMap) {
        String accountCdi = extractAccountCdi(accountMap, cd);
        // An empty result leaves any stored CDI unchanged rather than clearing it.
        if (!EMPTY_CDI.equals(accountCdi))
            setValue(cd, accountCdi);
    }

    public void listen(ContextDescriptor cd) {
        cd.addListener(AccountSummaryMapProperty.KEY, key -> {
            Object value = key.getValue(cd);
            // Values of any other type, including null, are ignored.
            if (value instanceof AccountMap)
                setValue(cd, (AccountMap) value);
        });
    }

    /**
     * On the Schwab platform the CDI is the current account code. Otherwise the external data of
     * every summary is parsed in turn, and each parse that does not throw overwrites the result,
     * so with several accounts the last one in iteration order wins. A failed parse is logged and
     * keeps the earlier value. A null or empty result becomes EMPTY_CDI.
     */
    private static String extractAccountCdi(AccountMap accountMap, ContextDescriptor cd) {

        if (accountMap == null)
            return EMPTY_CDI;

        String accountCdi = null;

        // on the Schwab platform the account code serves as the CDI
        if (Utils.isSchwabPlatform(cd)) {
            accountCdi = CurrentAccountProperty.KEY.getAccountCode(cd);
        } else {
            final LongMap<AccountSummary> summaries = accountMap.getSummaries();
            for (AccountSummary summary : summaries.values()) {
                try {
                    accountCdi = TDAExternalData.parse(summary.getExternalData()).getCdi();
                } catch (Exception e) {
                    log.warn("Cannot parse account external data", e);
                }
            }
        }

        if (StringUtils.isNotEmpty(accountCdi))
            return accountCdi;

        return EMPTY_CDI;
    }
}
