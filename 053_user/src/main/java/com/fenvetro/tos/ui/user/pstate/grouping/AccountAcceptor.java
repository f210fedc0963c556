/*
 * Accepts positions of one account, skipping forex and money market positions. The account is
 * looked up through AccountAgent for the stored context both in the constructor and each time a
 * title is shown, so the title follows account renames and privacy mode. Its code, "ACCT#" plus
 * the account id, identifies the acceptor in encoded configurations.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.util.StringConfigurationHelper;

public class AccountAcceptor extends PositionAcceptor {
    // ------------------------------ FIELDS ------------------------------

    private final ContextDescriptor cd;
    private final AccountKey ak;

    // -------------------------- CONSTRUCTORS --------------------------

    AccountAcceptor(ContextDescriptor cd, AccountKey ak) {
        // The account must be found here, since its GUI name is read with no null check;
        // getGuiTitle later tolerates a missing account.
        super(AccountAgent.getAccount(cd, ak).getGUIName(),
            "QTY,DAYS,TRADE_PRICE,MARK_PRICE,MARK_CHANGE", "Account");
        this.cd = cd;
        this.ak = ak;
    }

    // -------------------------- OTHER METHODS --------------------------

    @Override
    public CharSequence encodeAcceptorConfiguration(String configuration) {
        String name = getCode();
        // The code and the configuration are escaped together as a two-element array; for account
        // id 42 the first element is "ACCT#42".
        return StringConfigurationHelper.escape(new String[] {name, configuration});
    }

    public String getCode() {
        return "ACCT#" + ak.getAccountId();
    }

    public int getAccountId() {
        return ak.getAccountId();
    }

    @Override
    public boolean accept(ContextDescriptor cd, Position position) {
        // Three checks must all pass: for example, a forex position in this very account is still
        // rejected.
        return !position.isForex() && ak.equals(position.getAccountKey()) && !position.isMoneyMarket();
    }

    @Override
    public String getGuiTitle() {
        Account account = AccountAgent.getAccount(cd, ak);
        // An account that can no longer be found gives an empty title rather than failing.
        if (account == null)
            return "";
        // In privacy mode the account's secure GUI name is shown instead of the plain one.
        return PrivacyModeProperty.KEY.isPrivacy(cd) ? account.getSecureGUIName() : account.getGUIName();
    }
}
