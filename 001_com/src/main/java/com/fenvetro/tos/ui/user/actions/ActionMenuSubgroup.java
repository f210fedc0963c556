package com.fenvetro.tos.ui.user.actions;

import javax.swing.JMenu;

/**
 * Menu subgroup interface - could be associated with {@link ActionKey ActionKeys} and allow to create it in context specific way.
 * @see ActionKey
 */
public interface ActionMenuSubgroup {
    /**
     * Built per context, so one subgroup may produce a different submenu for each context.
     */
    JMenu createMenu(ActionContext context);
}
