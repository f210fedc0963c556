/*
 * Callback for grouping models: the list contents changed, or the selection became the given item.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

public interface PositionsGroupingListener {

    void dataChanged();

    void selectedItemChanged(Object item);
}
