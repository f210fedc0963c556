/*
 * Per-context client of the borrow central. It holds one clearing firm and a set of encoded borrow
 * subscription symbols, and forwards matching updates to a single listener. setBorrowSubscription
 * keeps only symbols accepted by BorrowCentral.isApplicable and encodes each with the 'B' prefix
 * and the firm. It asks the central to resubscribe only when the firm or the encoded set changed.
 * The central reads getSubscription to build its combined subscription and calls notifyListener
 * with updates keyed by encoded symbol.
 */
package com.fenvetro.tos.ui.user.centrals.borrow;

import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.borrow.BorrowInfo;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.fenvetro.tos.util.BorrowSubscription;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class BorrowAgent extends BaseAgent<BorrowCentral> {

    /**
     * Clearing Firm associated with current {@link #subscription}.
     */
    private ClearingFirm clearingFirm = BorrowCentral.DEFAULT;

    private BorrowInfoListener listener;

    /**
     * Set of borrow subscription symbols with the 'B' prefix.
     */
    private Set<String> subscription = new HashSet<>();

    public BorrowAgent(ContextDescriptor cd) {
        super(cd, BorrowCentral.KEY);
    }

    public void setListener(BorrowInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Set symbols for which this agent should collect borrow info corresponding to particular Clearing Firm.
     */
    public void setBorrowSubscription(AccountIdentity account, Collection<String> symbols) {
        // A null account, or one whose firm is null, falls back to the default firm.
        setBorrowSubscription(BorrowCentral.wrapDefault(account), symbols);
    }

    /**
     * Set symbols for which this agent should collect borrow info corresponding to particular Clearing Firm.
     */
    public void setBorrowSubscription(ClearingFirm clearingFirm, Collection<String> symbols) {
        Set<String> subscription =
            symbols.stream().filter(BorrowCentral::isApplicable)
                .map(symbol -> BorrowSubscription.createSymbol('B', clearingFirm, symbol))
                .collect(Collectors.toSet());
        // Returning early when both the firm and the encoded set are unchanged avoids a needless
        // resubscribe on the central.
        if (this.clearingFirm == clearingFirm && subscription.equals(this.subscription))
            return;
        this.subscription = subscription;
        this.clearingFirm = clearingFirm;
        // With no central present, only the local fields are updated.
        if (central != null)
            central.resubscribeLater();
    }

    public Set<String> getSubscription() {
        return subscription;
    }

    void notifyListener(Map<String, BorrowInfo> updated) {
        if (updated.isEmpty())
            return;
        if (listener == null)
            return;

        Map<String, BorrowInfo> toNotify = new HashMap<>();
        for (Map.Entry<String, BorrowInfo> entry : updated.entrySet()) {
            // Incoming keys are encoded subscription symbols, so only this agent's own entries
            // pass. The map given to the listener is re-keyed by the plain symbol taken from
            // BorrowInfo.
            if (subscription.contains(entry.getKey())) {
                BorrowInfo borrowInfo = entry.getValue();
                toNotify.put(borrowInfo.getSymbol(), borrowInfo);
            }
        }

        if (!toNotify.isEmpty())
            listener.borrowInfoUpdated(toNotify);
    }

    /**
     * Reads the value cached in the context's central without subscribing, and returns null when
     * no central is registered for that context.
     */
    public static BorrowInfo getBorrowInfo(ContextDescriptor cd, ClearingFirm clearingFirm, String symbol) {
        BorrowCentral central = BorrowCentral.KEY.getValue(cd);
        if (central == null)
            return null;
        return central.getBorrowInfo(clearingFirm, symbol);
    }
}
