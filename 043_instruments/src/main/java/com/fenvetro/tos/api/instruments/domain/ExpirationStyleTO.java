/*
 * Expiration styles an instrument may carry; the last three constants are deprecated.
 */
package com.fenvetro.tos.api.instruments.domain;

public enum ExpirationStyleTO {
    REGULAR,
    WEEKLYS,
    QUARTERLYS,
    EOM, // End-of-month
    @Deprecated
    NON_STANDARD,
    @Deprecated
    ANY,
    @Deprecated
    MINI;
}
