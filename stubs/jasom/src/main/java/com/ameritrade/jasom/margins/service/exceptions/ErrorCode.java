// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.exceptions;

/**
 * What a margin error or warning is about.
 */
public enum ErrorCode {
    /**
     * An uncovered short option the account's option level does not allow.
     */
    NAKED_POSITION,
    /**
     * A strategy the account's option level does not allow.
     */
    OPTION_LEVEL,
    /**
     * A short sale or a loan in an account without margin.
     */
    NOT_MARGIN_ACCOUNT,
    /**
     * An unexpected failure of the calculation; the source holds the exception.
     */
    PROCESSING
}
