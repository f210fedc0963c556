package com.fenvetro.tos.enums;

/**
 * ALL is not a separate system; it spans TOS and GFT together.
 */
public enum AccountSystem {
    /** All TOS and GFT accounts. */
    ALL,

    /** TOS accounts only. */
    TOS,

    /** GFT accounts only. */
    GFT
    ;
}
