/*
 * Contract for views that report whether they can be maximized and are maximized, and that can be
 * set maximized given a CellPanel.
 */
package com.fenvetro.tos.ui.user.util;

public interface Maximizable {

    boolean canMaximize();

    boolean isMaximized();

    void setMaximized(CellPanel popupParent);

}
