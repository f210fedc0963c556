/*
 * Shared base for the Citi restriction kinds, which are not tied to one account: the account key
 * reads UNDEFINED and applicability reads UNDERLYING_AND_DERIVATIVES, with both setters ignoring
 * their input.
 */
package com.fenvetro.tos.data.restriction;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.enums.AccountTradeRestrictionApplicability;

public abstract class CitiTradeRestriction extends AccountTradeRestriction {
    private static final long serialVersionUID = 7622613772380521290L;

    /**
     * Defaults to false, so a freshly built Citi restriction is inactive until setActive(true);
     * getCopy carries the flag across.
     */
    private boolean active;

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setActive(boolean isActive) {
        this.active = isActive;
    }

    @Override
    public AccountTradeRestrictionApplicability getApplicability() {
        return AccountTradeRestrictionApplicability.UNDERLYING_AND_DERIVATIVES;
    }

    @Override
    public void setApplicability(AccountTradeRestrictionApplicability applicability) {
    }

    @Override
    public AccountKey getAccountKey() {
        return AccountKey.UNDEFINED;
    }

    @Override
    public void setAccountKey(AccountKey accountKey) {
    }
}
