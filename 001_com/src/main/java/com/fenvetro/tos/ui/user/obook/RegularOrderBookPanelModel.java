/*
 * Counts the valid orders in the current account's order book and asks the owning panel to expand
 * and scroll when a hard reset of that account shows more orders than before. The count is
 * refreshed each time the current account property fires, including once at construction through
 * addAndFireListener. Because of that refresh, switching to an account that already has orders
 * does not count as growth. A SingleAccountAgent filtered to the current account delivers account
 * changes to accountChanged.
 */
package com.fenvetro.tos.ui.user.obook;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;

import java.util.Set;

public class RegularOrderBookPanelModel extends OrderBookPanelModel implements PropertyListener, AccountListener {

    private final ContextDescriptor cd;
    private final ExpandableOrderPanel expandableOrderPanel;

    /**
     * Last known number of valid order book entities; it stays zero until a current account is
     * found.
     */
    private int ordersQuantity;

    public RegularOrderBookPanelModel(ContextDescriptor cd, ExpandableOrderPanel expandableOrderPanel) {
        this.cd = cd;
        this.expandableOrderPanel = expandableOrderPanel;

        cd.addAndFireListener(CurrentAccountProperty.KEY, this);
        new SingleAccountAgent(cd,
            account -> CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey()))
            .setListener(this);
    }

    /*
     * ================ implementation of AccountListener ================
     */
    @Override
    public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
        // Soft updates are skipped, and so are changes for any account other than the current one,
        // which is rechecked here as well as in the agent's filter.
        if (!hardReset || !CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey()))
            return;
        // only expand if orders quantity more than before
        int newOrdersQty = account.getOrderBook().getValidEntities().size();
        // The comparison is strict: 5 to 6 expands, but 6 to 6 or 6 to 4 does not; the new count
        // is stored either way, so a later move from 4 to 5 expands.
        if (newOrdersQty > ordersQuantity) {
            expandableOrderPanel.expandAndScroll();

        }
        ordersQuantity = newOrdersQty;
    }

    /*
     * ================ implementation of PropertyListener ================
     */

    private void updateOrdersQuantity() {
        Account account = AccountAgent.getCurrentAccount(cd);
        // With no current account the previous count is kept.
        if (account != null)
            ordersQuantity = account.getOrderBook().getValidEntities().size();
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key != CurrentAccountProperty.KEY)
            return;
        updateOrdersQuantity();
    }



    interface ExpandableOrderPanel {
        /**
         * Called each time a hard reset raises the order count.
         */
        void expandAndScroll();
    }
}
