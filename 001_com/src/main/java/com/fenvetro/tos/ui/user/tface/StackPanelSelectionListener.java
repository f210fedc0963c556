/*
 * Callback through which StackPanel reports the entity the user moved the selection to.
 */
package com.fenvetro.tos.ui.user.tface;

public interface StackPanelSelectionListener {

    void onItemSelect(NewsEntity entity);

}
