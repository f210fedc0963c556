/*
 * Broadcasts a "reset all filters" signal through a ContextDescriptor, which filter panels such as
 * CashBalanceFilterPanel listen for.
 */
package com.fenvetro.tos.ui.user.accntstmt.filter;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;

public final class ResetAllFiltersKey extends AlwaysFirePropertyKey<Object> {
    public static final ResetAllFiltersKey KEY = new ResetAllFiltersKey();

    public ResetAllFiltersKey() {
        super(false);
    }

    public void resetAllFilters(ContextDescriptor cd) {
        // A null value is the signal; listeners only react to the key being set.
        setValue(cd, null);
    }
}
