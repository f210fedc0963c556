/*
 * Menu item sizes: icon gaps on both sides, minimum text padding, icon-to-text gap and a boxed
 * item height.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.BasicMenuItemSizeScheme;

public interface MenuItemSizeScheme {
    float getMenuItemIconLeftGap();
    float getMenuItemIconRightGap();
    float getMenuItemMinTextPadding();
    float getMenuItemIconTextGap();
    Float getMenuItemHeight();

    static BasicMenuItemSizeScheme.Builder builder() {
        return new BasicMenuItemSizeScheme.Builder();
    }
}
