/*
 * Constant menu item sizing: a 0.7f icon left gap, a 1f icon right gap, 2f minimal text padding, a
 * 0.7f icon-text gap and a height of 2.2f returned as a Float.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MenuItemSizeScheme;

public class MenuItemSizeSchemeImpl implements MenuItemSizeScheme {

    @Override
    public float getMenuItemIconLeftGap() {
        return 0.7f;
    }

    @Override
    public float getMenuItemIconRightGap() {
        return 1f;
    }

    @Override
    public float getMenuItemMinTextPadding() {
        return 2f;
    }

    @Override
    public float getMenuItemIconTextGap() {
        return 0.7f;
    }

    @Override
    public Float getMenuItemHeight() {
        return 2.2f;
    }
}
