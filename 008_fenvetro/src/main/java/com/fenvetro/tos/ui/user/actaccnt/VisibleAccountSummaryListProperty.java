/*
 * Plain property key for the list of visible account summaries, shared through KEY. getValue
 * replaces an unset value with an empty list, so callers never see null.
 */
package com.fenvetro.tos.ui.user.actaccnt;

import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.AccountSummary;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class VisibleAccountSummaryListProperty extends PropertyKey<List<AccountSummary>> {

    public static final VisibleAccountSummaryListProperty KEY = new VisibleAccountSummaryListProperty();

    @NotNull
    @Override
    public List<AccountSummary> getValue(PropertyContext cd) {
        List<AccountSummary> accountSummaries = super.getValue(cd);
        return accountSummaries == null ? Collections.<AccountSummary>emptyList() : accountSummaries;
    }
}
