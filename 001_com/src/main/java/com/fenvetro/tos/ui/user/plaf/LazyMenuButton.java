/*
 * Menu button that clears its popup and rebuilds it from the provider's groups each time
 * beforeAction runs.
 */
package com.fenvetro.tos.ui.user.plaf;

import com.fenvetro.tos.ui.seahorselaf.commonui.menu.MenuItemHelper;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

public class LazyMenuButton extends MenuButton {
    private MenuItemsProvider provider;

    public LazyMenuButton() {
    }

    public LazyMenuButton(MenuItemsProvider provider) {
        this.provider = provider;
    }

    public void setProvider(MenuItemsProvider provider) {
        this.provider = provider;
    }

    @Override
    protected void beforeAction() {
        // Cleared first, so items never pile up across openings; with no provider the menu stays
        // empty.
        menu.removeAll();

        if (provider != null) {
            addAllGroups(provider.getMenuItems());
            // Runs after the items are added, so the new items get the current look and their
            // insets fixed.
            LAFUtil.updateComponentTreeUI(menu);
            MenuItemHelper.fixInsets(menu.getSubElements());
        }
    }
}
