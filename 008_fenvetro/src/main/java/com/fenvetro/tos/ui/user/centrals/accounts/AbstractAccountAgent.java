/*
 * Base class for listeners that receive account updates from the context's AccountCentral, plus
 * static helpers that look up that central each time they are called. Every static getter returns
 * null when the central, the account key or the account can't be found. The transfer and
 * demo-adjust helpers do nothing when the central is missing. The constructor registers the agent
 * for the context's unmute event, so each subclass has to handle that event in propertyFired.
 */
package com.fenvetro.tos.ui.user.centrals.accounts;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.accounts.AdjustDemoAccountInfo;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Transfer;
import com.fenvetro.tos.props.AccountUserProperty;
import com.fenvetro.tos.props.WLSyncUserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

import java.util.Collection;
import java.util.Set;

public abstract class AbstractAccountAgent extends BaseAgent<AccountCentral> implements PropertyListener {
    private final static Logging log = Logging.getLogging(AbstractAccountAgent.class);

    /**
     * Gets the account updates that processAccount passes on. It can be null until setListener is
     * called.
     */
    protected AccountListener listener;

    protected AbstractAccountAgent(ContextDescriptor cd) {
        super(cd, AccountCentral.KEY);
        cd.addListener(ContextDescriptor.UNMUTE_KEY, this);
    }

    public void setListener(AccountListener listener) {
        this.listener = listener;
    }

    public Account getAccount(int accountId) {
        // Returns null while the base agent has no central.
        return central != null ? central.getAccount(accountId) : null;
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    abstract void processAccount(boolean hardReset, Account account, Set<String> affectedPositions);

    public static Account getCurrentAccount(ContextDescriptor cd) {
        return getAccount(cd, CurrentAccountProperty.KEY.getAccountId(cd));
    }

    public static Account getDefaultAccount(ContextDescriptor cd) {
        return getAccount(cd, UserProperties.get(cd, AccountUserProperty.DEFAULT_ACCOUNT));
    }

    public static Account getTdaPrimaryAccount(ContextDescriptor cd) {
        return getAccount(cd, UserProperties.get(cd, WLSyncUserProperty.TDA_ASSOCIATED_ACCOUNT_ID));
    }
    
    public static Account getCurrentOrTdaPrimaryAccount(ContextDescriptor cd) {
        AccountKey accountKey = CurrentAccountProperty.KEY.getAccountKey(cd);
        // An account id of -1 means the current selection is the total account, so the call falls
        // back to the account tied to the TDA_ASSOCIATED_ACCOUNT_ID setting.
        return accountKey.getAccountId() != -1 ? getAccount(cd, accountKey.getAccountId()) :
                getTdaPrimaryAccount(cd);
    }

    public static Account getAccount(ContextDescriptor cd, AccountKey accountKey) {
        if (accountKey == null)
            return null;
        return getAccount(cd, accountKey.getAccountId());
    }

    public static AccountSummary getAccountSummary(ContextDescriptor cd, AccountKey accountKey) {
        Account account = getAccount(cd, accountKey);
        if (account == null)
            return null;

        return account.getSummary();
    }

    public static Account getAccount(ContextDescriptor cd, int accountId) {
        AccountCentral central = AccountCentral.KEY.getValue(cd);
        // Logs the missing central but still returns null rather than throwing, so callers must
        // handle null.
        if (central == null)
            log.error("Could not locate central in getAccount");

        return central == null ? null : central.getAccount(accountId);
    }

    public static void makeTransfers(ContextDescriptor cd, Collection<Transfer> transfers) {
        AccountCentral central = AccountCentral.KEY.getValue(cd);
        if (central != null) {
            central.makeTransfers(transfers);
        }
    }

    public static void resetAccount(ContextDescriptor cd, AccountKey accountKey) {
        // A reset is an AdjustDemoAccountInfo with the reset flag set, sent through the same path
        // as any other demo adjustment.
        AdjustDemoAccountInfo info = new AdjustDemoAccountInfo(accountKey);
        info.setResetAccount(true);
        adjustDemoAccount(cd, info);
    }

    public static void adjustDemoAccount(ContextDescriptor cd, AdjustDemoAccountInfo info) {
        AccountCentral central = AccountCentral.KEY.getValue(cd);
        if (central != null) {
            central.adjustDemoAccount(info);
        }
    }
}
