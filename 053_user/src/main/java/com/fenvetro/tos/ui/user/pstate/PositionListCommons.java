/*
 * Operations callers need on either position list: selecting entities and expanding a dropdown.
 */
package com.fenvetro.tos.ui.user.pstate;

import java.util.function.Predicate;

public interface PositionListCommons {
    void selectEntities(Predicate<BalanceEntity> filter);

    void setExpandedDropDownFor(String p, boolean isExpanded);
}
