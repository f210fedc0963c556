/*
 * Account chooser for the news view that rebuilds its list whenever the positions groups, the
 * visible account summaries, the user passport or privacy mode change. Every trigger leads to
 * updateAccountList, which reads the current visible accounts from the context, turns them into
 * combo items and replaces the model's items in one call.
 */
package com.fenvetro.tos.ui.user.news.combined;

import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.ActiveAccountComboItem;
import com.fenvetro.tos.ui.user.actaccnt.ActiveAccountComboItemFactory;
import com.fenvetro.tos.ui.user.actaccnt.VisibleAccountSummaryListAlwaysFireProperty;
import com.fenvetro.tos.ui.user.actaccnt.gadget.AccountListComboBox;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsAgent;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.util.List;

class NewsAccountComboBox extends AccountListComboBox {
    public NewsAccountComboBox(ContextDescriptor cd) {
        super(cd);
        // Show up to 30 accounts before the list scrolls.
        setMaximumRowCount(30);
        new PositionsGroupsAgent(cd).setListener(ids -> updateAccountList());
        PropertyListener propertyListener = key -> updateAccountList();
        cd.addListener(VisibleAccountSummaryListAlwaysFireProperty.KEY, propertyListener);
        cd.addListener(UserPassportProperty.KEY, propertyListener);
        cd.addListener(PrivacyModeProperty.KEY, propertyListener);
        // Fill the list once now, because the listeners above only fire on later changes.
        updateAccountList();
    }

    /**
     * Recreates every item on each call instead of patching the old list. The factory receives the
     * context as well as the accounts.
     */
    private void updateAccountList() {
        List<AccountSummary> accounts = VisibleAccountSummaryListAlwaysFireProperty.KEY.getValue(cd);
        List<ActiveAccountComboItem> items = ActiveAccountComboItemFactory.createItems(cd, accounts);
        getModel().setItems(items);
    }
}
