/*
 * Builds a control menu button for a subgroup whose items are created on request, leaving
 * subclasses to supply the concrete items and the custom-subgroup test. createControlMenu wraps a
 * MenuItemsProvider in a LazyMenuButton. Each call to the provider's getMenuItems calls the
 * abstract getters again and creates new JMenuItems, rather than reusing items made when the
 * factory was built.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.factories;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.plaf.LazyMenuButton;
import com.fenvetro.tos.ui.user.plaf.MenuItemsProvider;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.SubgroupUiCache;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.AbstractSubgroupMenuItem;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenuItem;

public abstract class SubgroupControlMenuFactory {

    protected final ContextDescriptor cd;
    protected final SubgroupUiCache   cache;

    protected SubgroupControlMenuFactory(ContextDescriptor cd, SubgroupUiCache cache) {
        this.cd = cd;
        this.cache = cache;
    }

    protected abstract boolean isCustomSubgroup();

    protected abstract AbstractSubgroupMenuItem getRenameItem();

    protected abstract AbstractSubgroupMenuItem getRemoveItem();

    protected abstract AbstractSubgroupMenuItem getMoveUpItem();

    protected abstract AbstractSubgroupMenuItem getMoveDownItem();

    public Component createControlMenu() {
        MenuItemsProvider itemsProvider = new MenuItemsProvider() {

            public List<List<JMenuItem>> getMenuItems() {
                List<List<JMenuItem>> itemGroups = new ArrayList<List<JMenuItem>>(2);
                // The move up and move down group is added on every call; rename and remove follow
                // only for custom subgroups, so the result holds one or two groups, matching the
                // initial capacity of 2.
                itemGroups.add(Util.asListWithoutNulls(new JMenuItem[]{getMoveUpItem().createMenuItem(), getMoveDownItem().createMenuItem()}));
                if (isCustomSubgroup()) {
                    itemGroups.add(Util.asListWithoutNulls(new JMenuItem[]{getRenameItem().createMenuItem(), getRemoveItem().createMenuItem()}));
                }
                // Returned read-only so callers cannot add or remove groups from the list.
                return Collections.unmodifiableList(itemGroups);
            }
        };
        return UIName.set(new LazyMenuButton(itemsProvider), "SubgroupControlMenuFactory.1");
    }
}
