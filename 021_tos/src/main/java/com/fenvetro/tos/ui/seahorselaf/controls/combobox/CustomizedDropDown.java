package com.fenvetro.tos.ui.seahorselaf.controls.combobox;

import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboPopup;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.seahorselaf.util.overswing.SeahorseMenuSelectionManagerUtil;

import java.awt.Dimension;
import java.util.function.Supplier;

import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.plaf.basic.ComboPopup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Combo box that has custom logic for displaying selection.
 * <p>
 * To make correct of working with it, you must override {@link CustomizedDropDown#createPopupMenu()} and set a suitable
 * implementation with access to the outer instance via
 * {@code createPopupMenu()} and call {@code this.createPopupMenu(JComboBox)} inside it.
 * <p>
 * If {@link CustomizedDropDown#getPopupMenuFactory()} returns a factory, the popup menu it creates is shown;
 * otherwise the popup menu from {@link CustomizedDropDown#getPopupMenu()} is used.
 *
 */
public interface CustomizedDropDown {

    /**
     * Can be called to create pop-up menu in favor to {@code createPopupMenu(JComboBox combo)}
     *
     * @return implementation of
     * combox box
     */
    @NotNull
    ComboPopup createPopupMenu();

    /**
     * @return set pop-up menu
     */
    @Nullable
    JPopupMenu getPopupMenu();

    /**
     * @return supplier of {@link JPopupMenu}
     */
    @Nullable
    Supplier<JPopupMenu> getPopupMenuFactory();

    /**
     * Popup that shows the implementor's own menu in place of the combo's list.
     */
    @NotNull
    default ComboPopup createPopupMenu(@NotNull JComboBox<?> combo) {
        return new SeahorseComboPopup(combo) {

            @Override
            public void show() {
                // A factory takes precedence over the fixed menu. With a factory, a fresh menu is
                // obtained on every show.
                Supplier<JPopupMenu> popupMenuFactory = CustomizedDropDown.this.getPopupMenuFactory();
                JPopupMenu popupMenu = popupMenuFactory != null ? popupMenuFactory.get()
                    : CustomizedDropDown.this.getPopupMenu();
                // With no menu, nothing is shown and no will-become-visible event is fired.
                if (popupMenu == null) {
                    return;
                }
                // Clears any size set by an earlier show, so the natural size is measured again
                // rather than the widened one.
                popupMenu.setPreferredSize(null);
                Dimension prefSize = popupMenu.getPreferredSize();
                // The menu is at least as wide as the combo. For example, a natural width of 90 px
                // on a 140 px combo gives 140.
                prefSize.width = Math.max(prefSize.width, combo.getWidth());
                popupMenu.setPreferredSize(prefSize);
                // Listeners are notified before the menu appears.
                comboBox.firePopupMenuWillBecomeVisible();
                SeahorsePopupUtil.popup(popupMenu, combo);
            }

            @Override
            public void hide() {
                // hide and isVisible consult only getPopupMenu, never the factory.
                JPopupMenu popupMenu = CustomizedDropDown.this.getPopupMenu();
                if (popupMenu != null) {
                    SeahorseMenuSelectionManagerUtil.hideMenuElement(popupMenu);
                }
            }

            @Override
            public boolean isVisible() {
                JPopupMenu popupMenu = CustomizedDropDown.this.getPopupMenu();
                return popupMenu != null && popupMenu.isVisible();
            }
        };
    }
}
