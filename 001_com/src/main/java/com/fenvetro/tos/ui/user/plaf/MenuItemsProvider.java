/*
 * The outer list holds groups, and MenuButton turns each inner list into one separated section.
 */
package com.fenvetro.tos.ui.user.plaf;

import java.util.List;

import javax.swing.JMenuItem;

public interface MenuItemsProvider {
    List<List<JMenuItem>> getMenuItems();
}
