/*
 * Keeps a submenu of radio items in step with a grouping model. Each grouping item gets one entry,
 * and clicking an entry makes it the grouping's selected item. Listener callbacks from the
 * grouping either rebuild the entries or move the check mark. The map from item to entry is the
 * shared state: updateMenu rewrites it and selectedItemChanged reads it.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.useritems;

import com.fenvetro.tos.enums.GuiNameProvider;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.SubgroupMenuItem;
import com.fenvetro.tos.ui.user.pstate.grouping.AbstractPositionsGrouping;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionsGroupingListener;
import com.fenvetro.tos.ui.user.util.PositionsSubgroupUiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

public class PositionsGroupingMenu<T extends GuiNameProvider> extends JMenu implements SubgroupMenuItem, PositionsGroupingListener {
    public PositionsGroupingMenu(String title, ContextDescriptor cd, AbstractPositionsGrouping<T> grouping) {
        super(title);
        this.cd = cd;
        this.grouping = grouping;
        updateMenu();
        selectedItemChanged(grouping);
        grouping.addListener(this);
    }

    @Override
    public void dataChanged() {
        updateMenu();
    }

    @Override
    public void selectedItemChanged(Object source) {
        // Events from any other source are ignored. No ButtonGroup is used, so every entry is
        // cleared by hand before the selected item's entry, if there is one, is checked.
        if (source != grouping) {
            return;
        }
        for (final GroupingMenuItem menuItem : itemsToMenuItems.values()) {
            menuItem.setSelected(false);
        }
        final T selectedRule = grouping.getSelectedItem();
        if (selectedRule == null) {
            return;
        }
        final GroupingMenuItem selectedMenuItem = itemsToMenuItems.get(selectedRule);
        if (selectedMenuItem != null) {
            selectedMenuItem.setSelected(true);
        }
    }

    private void updateMenu() {
        // Only entries this class added are removed, so components a subclass appended stay in
        // place and the new entries are appended after them.
        itemsToMenuItems.values().forEach(this::remove);
        itemsToMenuItems.clear();

        final List<T> items = grouping.getItems();
        for (final T item: items) {
            final GroupingMenuItem menuItem = new GroupingMenuItem(item);
            itemsToMenuItems.put(item, menuItem);
            add(menuItem);
        }

        // Reapplies the check mark, because the fresh entries all start unselected.
        selectedItemChanged(grouping);
    }

    public JMenuItem createMenuItem() {
        if (!PositionsSubgroupUiUtils.isNewView(cd)) {
            return null;
        }
        return this;
    }

    protected final ContextDescriptor cd;
    private final AbstractPositionsGrouping<T> grouping;
    private final Map<T, GroupingMenuItem> itemsToMenuItems = new HashMap<>();

    private class GroupingMenuItem extends JRadioButtonMenuItem {
        public GroupingMenuItem(T item) {
            super(item.getGuiName());
            addActionListener(e -> grouping.setSelectedItem(item));
        }
    }
}
