/*
 * Adds one mutable NGOMS applied restriction id to AccountTradeRestriction, left at 0 by the
 * no-argument constructor until setNgOmsAppliedRestrictionId assigns it.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.data.restriction.AccountTradeRestriction;

/**
 * NGOMS AccountTradeRestriction class
 */
public class NGOMSAccountTradeRestriction extends AccountTradeRestriction {
    private static final long serialVersionUID = -6983139623320068971L;
    private long ngOmsAppliedRestrictionId;

    @SuppressWarnings("unused")
    public NGOMSAccountTradeRestriction() {
    }

    public long getNgOmsAppliedRestrictionId() {
        return ngOmsAppliedRestrictionId;
    }

    public void setNgOmsAppliedRestrictionId(long ngOmsAppliedRestrictionId) {
        this.ngOmsAppliedRestrictionId = ngOmsAppliedRestrictionId;
    }
}
