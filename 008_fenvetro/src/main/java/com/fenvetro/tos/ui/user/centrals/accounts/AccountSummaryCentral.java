/*
 * Caches historic account summaries by day and account id, loads missing ones from the server and
 * tells each registered AccountSummaryAgent when one is available. The total summary under id -1
 * is built lazily from the cached summaries of all NGOMS accounts and is stored only once every
 * part is present. When the account summary map property fires, the NGOMS id set is rebuilt and
 * cached totals are dropped so they are rebuilt against the new set.
 */
package com.fenvetro.tos.ui.user.centrals.accounts;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.invoker.beans.AccountManagementDescriptor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.DisplayCurrencyProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.util.IntHashMap;
import com.fenvetro.util.IntMap;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class AccountSummaryCentral extends BaseCentral<AccountSummaryAgent>
        implements PropertyListener, RequestListener<Request> {
    private static final Logging log = Logging.getLogging(AccountSummaryCentral.class);

    public static final PropertyKey<AccountSummaryCentral> KEY = new PropertyKey<AccountSummaryCentral>(AccountSummaryCentral.class, false);

    /**
     * The outer key is the day id and the inner key is the account id.
     */
    private final IntMap<IntMap<AccountSummary>> accountSummaries = new IntHashMap<>();
    /**
     * Empty until the summary map property first fires, since the constructor only adds a
     * listener.
     */
    private Set<Integer> ngOmsAccounts = Collections.emptySet();

    public AccountSummaryCentral(ContextDescriptor cd) {
        super(cd, KEY);
        cd.addListener(AccountSummaryMapProperty.KEY, this);
    }

    public AccountSummary getCachedAccountSummary(int accountId, int dayId) {
        // Only days that already hold at least one loaded summary are searched, so a total for an
        // unloaded day returns null.
        if (accountSummaries.containsKey(dayId)) {
            AccountSummary accountSummary = accountSummaries.get(dayId).get(accountId);
            if (accountSummary != null) {
                return accountSummary;
            }
            // -1 stands for the total summary over all accounts
            if (accountId == -1) {
                TotalAccountSummary totalAccountSummary = generateTotalAccountSummaryIfReady(dayId);
                if (totalAccountSummary != null) {
                    accountSummaries.get(dayId).put(-1, totalAccountSummary);
                    return totalAccountSummary;
                }
            }
        }
        return null;
    }

    private TotalAccountSummary generateTotalAccountSummaryIfReady(int dayId) {
        // The set never holds -1 (propertyFired filters it out), so these lookups never recurse
        // into building the total.
        List<AccountSummary> componentsOfTotalSummary = ngOmsAccounts.stream()
                .map(id -> getCachedAccountSummary(id, dayId))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        // Any missing part gives null. With three NGOMS accounts and two cached, no total is
        // built.
        if (ngOmsAccounts.size() != componentsOfTotalSummary.size()) return null;

        Currency currency = DisplayCurrencyProperty.KEY.getValue(cd);
        TotalAccountSummary totalAccountSummary = TotalAccountSummary.createTotalAccountSummary(componentsOfTotalSummary,
                currency, InstrumentAgent.getInstrument(cd, currency.getSymbol()), UserPassportProperty.lookup(cd));
        // Converted with the converter current at build time; the result is then cached under -1.
        totalAccountSummary.recalculate(CurrencyConverterProperty.getCurrencyConverter(cd));
        return totalAccountSummary;
    }

    public boolean requestAccountSummary(int accountId, int dayId) {
        AccountSummary cachedAccountSummary = getCachedAccountSummary(accountId, dayId);
        // A cache hit is reported synchronously and returns false, since no request is sent.
        if (cachedAccountSummary != null) {
            fireAccountSummaryLoaded(cachedAccountSummary, dayId);
        } else {
            AccountSummary accountSummary = AccountSummaryMapProperty.KEY.getAccountSummary(cd, accountId);
            List<Integer> accountsToRequest = accountsToRequest(accountSummary, dayId);
            if (!accountsToRequest.isEmpty()) {
                accountsToRequest.forEach(account -> new Request(this, cd,
                        AccountManagementDescriptor.LOOKUP_NGOMS_HISTORIC_ACCOUNT_SUMMARY,
                        new Object[] {account, dayId}
                ).setListener(this).send());
                // True only when at least one server request was sent.
                return true;
            }
        }
        return false;
    }

    private List<Integer> accountsToRequest(AccountSummary accountSummary, int dayId) {
        // Unknown or virtual accounts are never requested.
        if (accountSummary == null || accountSummary.isVirtual()) return Collections.emptyList();
        int accountId = accountSummary.getAccountId();
        // For the total, one request goes out for each NGOMS account still missing that day.
        if (accountId == -1) {
            return ngOmsAccounts.stream()
                    .filter(account -> getCachedAccountSummary(account, dayId) == null)
                    .collect(Collectors.toList());
        } else if (accountSummary.isNgOmsAccount()) {
            return Collections.singletonList(accountId);
        }
        return Collections.emptyList();
    }

    @Override
    public void requestCompleted(Request request) {
        if (request.getMethod() != AccountManagementDescriptor.LOOKUP_NGOMS_HISTORIC_ACCOUNT_SUMMARY) return;
        int requestAccountId = (Integer) request.getParams()[0];
        int requestDayId = (Integer) request.getParams()[1];
        AccountSummary accountSummary = (AccountSummary) request.getResult();
        // A failure is logged and not retried, so the next requestAccountSummary call sends the
        // request again.
        if (request.checkError() || accountSummary == null) {
            log.error("Failed to load historic AccountSummary from server.", request.getError());
            return;
        }
        // A day's bucket is created with its first result.
        if (!accountSummaries.containsKey(requestDayId))
            accountSummaries.put(requestDayId, new IntHashMap<>());
        accountSummaries.get(requestDayId).put(requestAccountId, accountSummary);
        // The result is stored under the requested id regardless, but agents hear only when the
        // returned id matches.
        if (accountSummary.getAccountId() == requestAccountId)
            fireAccountSummaryLoaded(accountSummary, requestDayId);
    }

    public void fireAccountSummaryLoaded(AccountSummary accountSummary, int requestDayId) {
        for (AccountSummaryAgent agent : agents) {
            agent.accountSummaryLoaded(accountSummary, requestDayId);
        }
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == AccountSummaryMapProperty.KEY) {
            AccountMap accounts = AccountSummaryMapProperty.KEY.getValue(cd);
            ngOmsAccounts = accounts.getSummaries().values().stream()
                    .filter(s -> s.getAccountId() != -1)
                    .filter(AccountSummary::isNgOmsAccount)
                    .map(AccountSummary::getAccountId)
                    .collect(Collectors.toSet());
            // Totals of every day are dropped because the set of parts may have changed.
            accountSummaries.values().forEach(d -> d.remove(-1));
        }
    }
}
