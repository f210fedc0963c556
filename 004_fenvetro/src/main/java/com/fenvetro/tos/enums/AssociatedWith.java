/*
 * The four levels something can be associated with: clearing firm, account, global, or none.
 */
package com.fenvetro.tos.enums;

public enum AssociatedWith {
    CLEARING_FIRM,
    ACCOUNT,
    GLOBAL,
    NONE
}
