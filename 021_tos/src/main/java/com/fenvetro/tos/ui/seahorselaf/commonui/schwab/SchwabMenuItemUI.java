/*
 * A menu item delegate that supplies the regular and accelerator fonts, the standard size getter,
 * and a color getter chosen from the look and feel's UI style. A new instance is created for each
 * item. The base class receives the colors as a function from look and feel to scheme.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.menu.SeahorseMenuItemUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MenuItemSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Schwab UI for a menu item.
 */
public class SchwabMenuItemUI extends SeahorseMenuItemUI {
    public SchwabMenuItemUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    public static ComponentUI createUI(JComponent c) {
        return new SchwabMenuItemUI(LAFUtil.getCurrent(c));
    }

    @Override
    protected FontSettings getDefaultFontSettings() {
        return SchwabMenuDefaults.FONT_SETTINGS;
    }

    @Override
    protected FontSettings getDefaultAcceleratorFontSettings() {
        return SchwabMenuDefaults.ACCELERATOR_FONT_SETTINGS;
    }

    @Override
    protected Function<SeahorseLookAndFeel, MenuItemColorScheme> getDefaultColorGetter() {
        // The style is read from this delegate's laf field when this method runs, not each time
        // the returned function is applied. The look and feel passed to the function later only
        // controls resolution, not the choice between the green and standard getters.
        return getDefaultColorGetter(laf)::resolveResource;
    }

    private static ResourceGetter<MenuItemColorScheme> getDefaultColorGetter(SeahorseLookAndFeel laf) {
        // GREEN selects the green getter; any other style value falls to the standard menu item
        // getter.
        switch (laf.getSchwabUIStyle()) {
            case GREEN:
                return SchwabMenuDefaults.GREEN_MENU_ITEM_COLOR_GETTER;
            default:
                return SchwabMenuDefaults.MENU_ITEM_COLOR_GETTER;
        }
    }

    @Override
    protected ResourceGetter<MenuItemSizeScheme> getDefaultSizeGetter() {
        return SchwabMenuDefaults.MENU_ITEM_SIZE_GETTER;
    }
}
