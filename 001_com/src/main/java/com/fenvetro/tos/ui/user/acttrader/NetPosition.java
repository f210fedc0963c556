/*
 * Shows a "Net Pos" label holding the summed balance of the current symbol's instrument in the
 * current account. The constructor wires three sources: a single-account agent filtered to the
 * current account, a full-quote agent and a listener on the symbol property. Each symbol change
 * builds a fresh instrument resolver and resubscribes quotes to that symbol. The label is
 * refreshed from the resolver's callback, from hard account resets and from instrument-type quote
 * updates, and all three paths end in updatePositionLabel.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.CDUtil;
import com.fenvetro.tos.util.CommonFormatters;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class NetPosition extends JLabel implements PropertyListener, AccountListener, FullQuoteListener {

    /**
     * The format has one %s slot; the overridden setText fills it, so every text set on this label
     * gets the prefix.
     */
    public static final String NET_POS_FORMAT_STRING = LocalizerHook.getString_u("userbase.acttrader.NetPosition.NetPosFormatString", "Net Pos: %s");

    private final ContextDescriptor cd;
    private final FullQuoteAgent fqa;
    private InstrumentResolver instrumentResolver;

    public NetPosition(ContextDescriptor cd) {
        this.cd = cd;
        SingleAccountAgent accountAgent = new SingleAccountAgent(cd,
            account -> CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey()));
        fqa = new FullQuoteAgent(cd);
        accountAgent.setListener(this);
        setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        fqa.setListener(this);
        cd.addAndFireListener(SymbolProperty.KEY, this);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == SymbolProperty.KEY) {
            String symbol = SymbolProperty.KEY.getValue(cd);
            // Each symbol change replaces the previous resolver, and the new one is handed
            // updatePositionLabel as its callback.
            instrumentResolver = new GuiInstrumentResolver(cd, this::updatePositionLabel);
            // A null symbol clears the quote subscription instead of subscribing to a null key.
            fqa.setSubscription(symbol == null ? Collections.emptyList() : Collections.singleton(symbol));
        }
    }

    @Override
    public void setText(String text) {
        // Callers pass only the quantity; for example setText("0") shows the format string with
        // "0" in the slot.
        super.setText(String.format(NET_POS_FORMAT_STRING, text));
    }

    private void updatePositionLabel(Instrument instrument) {
        // Sums every balance entry for the instrument: entries of 100 and -40 give 60, formatted
        // with formatQuantity, and no entries show "0".
        List<Balance> balances = CDUtil.getBalancesByInstrument(cd, instrument);
        if (!balances.isEmpty()) {
            double pos = 0D;
            for (Balance balance : balances) {
                pos += balance.getBalance();
            }
            setText(CommonFormatters.formatQuantity(pos));
        } else {
            setText("0");
        }
    }

    @Override
    public void accountChanged(boolean hard_reset, Account account, Set<String> affected_symbols) {
        // Only hard resets recompute the label, and only when they concern the account the
        // current-account property refers to.
        if (!hard_reset) {
            return;
        }
        if (!CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey())) {
            return;
        }
        updatePositionLabel(instrumentResolver.getInstrument());
    }

    @Override
    public void fullQuotesUpdated(FullQuoteUpdateType update_type, Map<String, FullQuote> updates) {
        // A quote update counts only when an instrument is resolved, its symbol is among the
        // updated keys, and the update is of INSTRUMENT type.
        if (instrumentResolver.getInstrument() == null) {
            return;
        }
        Instrument instrument = instrumentResolver.getInstrument();
        if (!updates.keySet().contains(instrument.getSymbol())) {
            return;
        }
        if (update_type != FullQuoteUpdateType.INSTRUMENT) {
            return;
        }
        updatePositionLabel(instrument);
    }
}
