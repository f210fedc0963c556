/*
 * Flag values whose presence in the manager's set marks filtering as bypassed.
 */
package com.fenvetro.tos.ui.user.tables.subscriptionfilter.bypass;

public enum FilterBypassFlag {
    TABLE_SORTING,
    PRINT_EXPORT,
    ON_DEMAND_MODE
    ;
}
