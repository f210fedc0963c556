/*
 * Something that builds its own Swing JMenuItem on request.
 */
package com.fenvetro.tos.ui.user.actions;

import javax.swing.JMenuItem;

public interface SubgroupMenuItem {
    JMenuItem createMenuItem();
}
