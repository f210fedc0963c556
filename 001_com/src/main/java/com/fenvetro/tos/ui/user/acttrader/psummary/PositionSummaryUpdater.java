/*
 * Watches the symbol and current-account properties on a child context and looks up the current
 * account's position in that symbol. It does so whenever either property or the account changes,
 * and hands the result to the listener. Each refresh calls beforeRefresh first.
 * positionSummaryUpdated follows only when account, symbol, position and a first balance are all
 * present, so a listener should clear its display in beforeRefresh.
 */
package com.fenvetro.tos.ui.user.acttrader.psummary;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;

import java.util.Set;

public class PositionSummaryUpdater implements PropertyListener, AccountListener {
    private final ContextDescriptor cd;

    private final PositionSummaryListener listener;

    public PositionSummaryUpdater(ContextDescriptor cd, PositionSummaryListener listener) {
        // Listeners attach to a new descriptor built from cd, which cleanup later detaches from
        // its parent.
        this.cd = cd = new ContextDescriptor(cd);
        this.listener = listener;

        if (listener == null)
            throw new NullPointerException("listener");
        cd.addListener(SymbolProperty.KEY, this);
        cd.addListener(CurrentAccountProperty.KEY, this);

        // The filter reads the account id from this.cd at call time, so it follows later account
        // switches.
        SingleAccountAgent accountAgent = new SingleAccountAgent(cd,
                account -> CurrentAccountProperty.KEY.getAccountId(PositionSummaryUpdater.this.cd) == account.getAccountId());
        accountAgent.setListener(this);

        refreshAccount(AccountAgent.getCurrentAccount(cd));
    }

    protected final void refreshAccount(Account account) {
        listener.beforeRefresh();

        if (account == null)
            return;
        String symbol = SymbolProperty.KEY.getValue(cd);
        if (symbol == null)
            return;

        Instrument instrument = InstrumentAgent.getInstrument(cd, symbol);
        // Product instruments are looked up under their reference symbol, which is also the symbol
        // reported to the listener.
        if (instrument != null && instrument.isProduct()) {
            symbol = instrument.getRefSymbol();
        }

        Position position = account.getPosition(AccountSystem.ALL, symbol);
        if (position == null)
            return;

        // Only the first balance is used. A position with no balances ends the refresh just as a
        // missing position does.
        Balance balance = position.getBalanceCount() > 0 ? position.getBalance(0) : null;
        if (balance == null)
            return;

        listener.positionSummaryUpdated(symbol, account, position, balance);
    }

    public void cleanup() {
        cd.detachFromParent();
    }

    @Override
    public final void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
        // Updates for other accounts are ignored. hardReset and affectedSymbols are not consulted,
        // and the current account is fetched again.
        if (CurrentAccountProperty.KEY.getAccountId(cd) == account.getAccountId())
            refreshAccount(AccountAgent.getCurrentAccount(cd));
    }

    @Override
    public final void propertyFired(PropertyKey<?> key) {
        refreshAccount(AccountAgent.getCurrentAccount(cd));
    }
}
