/*
 * Always-fire property key for the list of visible account summaries; its constructor passes false
 * to AlwaysFirePropertyKey. getValue swaps an unset value for an empty list, so callers always get
 * a list.
 */
package com.fenvetro.tos.ui.user.actaccnt;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.tos.data.AccountSummary;

import java.util.Collections;
import java.util.List;

public class VisibleAccountSummaryListAlwaysFireProperty extends AlwaysFirePropertyKey<List<AccountSummary>> {

    /**
     * Shared key instance used to read and set the list in a property context.
     */
    public static final VisibleAccountSummaryListAlwaysFireProperty KEY = new VisibleAccountSummaryListAlwaysFireProperty();


    public VisibleAccountSummaryListAlwaysFireProperty() {
        super(false);
    }

    @Override
    public List<AccountSummary> getValue(PropertyContext cd) {
        List<AccountSummary> account_summaries = super.getValue(cd);
        return account_summaries == null ? Collections.<AccountSummary>emptyList() : account_summaries;
    }
}
