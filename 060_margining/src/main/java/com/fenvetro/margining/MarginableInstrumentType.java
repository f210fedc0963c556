package com.fenvetro.margining;

/**
 * Kind of a marginable instrument as the margin rules see it: the underlying-like kinds (stock,
 * future, forex) and the two option kinds.
 */
public enum MarginableInstrumentType {
    STOCK,
    CALL,
    PUT,
    FUTURE,
    FOREX;

    /**
     * @return true for calls and puts.
     */
    public boolean isOption() {
        return this == CALL || this == PUT;
    }
}
