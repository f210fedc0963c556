/*
 * Popup menu UI delegate that builds its border from popup color and size schemes, and resolves
 * those schemes per component. A CustomPopupMenu can supply both a color and a size getter. A
 * SeahorseComboPopup can supply only a color getter. Any other component, or a null getter, falls
 * back to the SeahorseMenuDefaults getters. Every getter is resolved against the look-and-feel.
 * Subclasses can change the fallbacks by overriding getDefaultColorGetter and
 * getDefaultSizeGetter.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.menu;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.SeahorseBorders;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboPopup;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.DefaultUIContext;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPopupMenu;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PopupMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeConverter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;

public class SeahorsePopupMenuUI extends AbstractSeahorsePopupMenuUI implements LafAwareUI {

    protected final SeahorseLookAndFeel laf;

    public SeahorsePopupMenuUI(SeahorseLookAndFeel laf) {
        // The UI context wraps the same look-and-feel, and createBorder takes its font size
        // converter from it.
        super(new DefaultUIContext(laf));
        this.laf = laf;
    }

    public static ComponentUI createUI(JComponent c) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        return new SeahorsePopupMenuUI(laf);
    }

    protected Border createBorder(JComponent c) {
        FontSizeConverter fontSizeConverter = uiContext.getFontSizeConverter();
        // The border follows the per-popup getters, so a popup with its own schemes gets its own
        // border colors and sizes.
        return SeahorseBorders.createPopupBorder(fontSizeConverter, resolveColorScheme(c), resolveSizeScheme(c));
    }

    protected PopupColorScheme resolveColorScheme(JComponent c) {
        return LAFUtil.resolve(laf, resolveColorGetter(c));
    }

    protected PopupMenuSizeScheme resolveSizeScheme(JComponent c) {
        return LAFUtil.resolve(laf, resolveSizeGetter(c));
    }

    /**
     * A combo popup can override only the color. Its size always comes from getDefaultSizeGetter.
     */
    protected ResourceGetter<PopupColorScheme> resolveColorGetter(JComponent c) {
        ResourceGetter<PopupColorScheme> colorGetter = null;
        if (c instanceof CustomPopupMenu) {
            colorGetter = ((CustomPopupMenu) c).getColorSchemeGetter();
        } else if (c instanceof SeahorseComboPopup) {
            colorGetter = ((SeahorseComboPopup) c).getColorSchemeGetter();
        }
        // A getter that is missing or null falls back to the default.
        return colorGetter != null ? colorGetter : getDefaultColorGetter();
    }

    protected ResourceGetter<PopupMenuSizeScheme> resolveSizeGetter(JComponent c) {
        ResourceGetter<PopupMenuSizeScheme> sizeGetter = null;
        if (c instanceof CustomPopupMenu) {
            sizeGetter = ((CustomPopupMenu) c).getSizeSchemeGetter();
        }
        return sizeGetter != null ? sizeGetter : getDefaultSizeGetter();
    }

    protected void fixInsets(JPopupMenu popup) {
        // Works on the popup's sub-elements, the menu items it contains, through MenuItemHelper.
        MenuItemHelper.fixInsets(popup.getSubElements());
    }

    /**
     * These are the fallbacks used when a component supplies no getter of its own.
     */
    protected ResourceGetter<PopupColorScheme> getDefaultColorGetter() {
        return SeahorseMenuDefaults.POPUP_MENU_COLOR_SCHEME_GETTER;
    }

    protected ResourceGetter<PopupMenuSizeScheme> getDefaultSizeGetter() {
        return SeahorseMenuDefaults.POPUP_MENU_ITEM_SIZE_SCHEME_GETTER;
    }

    @Override
    public SeahorseLookAndFeel getCurrentLaf() {
        return laf;
    }
}
