package com.fenvetro.tos.tda.margin.mapping;

import com.ameritrade.jasom.margins.service.domain.Option;

/**
 * This subclass of {@link com.ameritrade.jasom.margins.service.domain.Option}
 * adds the ability to express that an option is nonstandard
 * (it corresponds to a "special" TOS option that ML does *not*
 * account for).
 */
class TDAOption extends Option {
    private final boolean nonstandard;

    TDAOption(boolean nonstandard) {
        this.nonstandard = nonstandard;
    }

    /**
     * The flag can only widen the base result: true forces a nonstandard verdict, but false never
     * clears one that Option reports.
     */
    @Override
    public boolean isNSO() {
        return super.isNSO() || nonstandard;
    }
}
