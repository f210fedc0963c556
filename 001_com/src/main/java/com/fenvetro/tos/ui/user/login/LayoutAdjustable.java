package com.fenvetro.tos.ui.user.login;

/**
 * Implemented by components whose layout can be adjusted.
 */
public interface LayoutAdjustable {

    /**
     * Adjusts the layout.
     */
    void adjustLayout();

}
