/*
 * A minimal line view that SharedConfigLineageFilter can judge by type and timestamp.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.config.SharedConfigType;

public interface SharedConfigLineFilterable {
    SharedConfigType getType();
    long getTimestamp();
    boolean isParentLine();
    boolean isExpanded();
}
