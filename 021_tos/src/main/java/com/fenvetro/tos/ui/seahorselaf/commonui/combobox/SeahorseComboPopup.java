/*
 * A combo popup whose list styling comes from resolvable getters. The menu color getter starts at
 * the look and feel's menu-item scheme and can be replaced by the owning UI. updateList resolves
 * menu colors and item sizes against the popup's current look and feel and hands them to
 * DropDownDrawerUtil. The popup color getter is only stored and exposed here.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.combobox;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.DropDownDrawerUtil;
import com.fenvetro.tos.ui.seahorselaf.commonui.menu.SeahorseMenuDefaults;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MenuItemSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import javax.swing.JComboBox;

/**
 * Popup for combo-box.
 * Proxying number of list props to support custom color schemes/sizes
 */
public class SeahorseComboPopup extends AbstractSeahorseComboPopup {
    /**
     * One lambda serves both the dark and bright variants: it reads the menu-item scheme of
     * whichever look and feel is passed.
     */
    private static final ResourceGetter<MenuItemColorScheme> DEFAULT_MENU_COLOR_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> laf.getColorScheme().getMenuItemColorScheme());
    private ResourceGetter<MenuItemColorScheme> menuColorSchemeGetter = DEFAULT_MENU_COLOR_SCHEME_GETTER;
    private ResourceGetter<PopupColorScheme> colorSchemeGetter;

    /**
     * Constructs instance
     */
    public SeahorseComboPopup(JComboBox<?> combo) {
        // Field initializers run only after super returns, so menuColorSchemeGetter holds its
        // default only from here on. Any updateList call made during the super constructor sees it
        // null and does nothing.
        super((JComboBox) combo);
        updateList();
    }

    @Override
    protected void updateList() {
        // Does nothing until the list, a current look and feel and a menu color getter all exist.
        SeahorseLookAndFeel currentLAF = LAFUtil.getCurrent(this);
        if (list != null && currentLAF != null && menuColorSchemeGetter != null) {
            DropDownDrawerUtil.setupList(list, currentLAF.getFontSizeResolver(),
                LAFUtil.resolve(currentLAF, menuColorSchemeGetter),
                LAFUtil.resolve(currentLAF, getMenuItemSizeGetter()));
        }
    }

    public ResourceGetter<PopupColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    /**
     * Stores the getter without refreshing; the caller must trigger an update, as createPopup does
     * with updateUI.
     */
    public void setColorSchemeGetter(ResourceGetter<PopupColorScheme> colorSchemeGetter) {
        this.colorSchemeGetter = colorSchemeGetter;
    }

    /**
     * Passing null turns updateList into a no-op.
     */
    public void setMenuColorSchemeGetter(ResourceGetter<MenuItemColorScheme> menuColorSchemeGetter) {
        this.menuColorSchemeGetter = menuColorSchemeGetter;
    }

    protected ResourceGetter<MenuItemSizeScheme> getMenuItemSizeGetter() {
        return SeahorseMenuDefaults.MENU_ITEM_SIZE_SCHEME_GETTER;
    }

    public JComboBox<?> getComboBox() {
        return comboBox;
    }
}
