/*
 * A menu item delegate for check box items, built on SeahorseMenuItemUI, that uses a CheckBoxIcon
 * as the item icon in every state. The icon's colors come from the radio button color scheme
 * captured in applyColorScheme and are pushed into the icon before each paint. A
 * CustomCheckBoxMenuItem can supply its own color scheme, size scheme and fonts, and the menu
 * defaults fill any it leaves null. Mouse releases inside the item close the menu and click it.
 * doClick keeps the menu open unless the last selected element is a custom item that asks to close
 * on click.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.menu;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.radiobutton.CheckBoxIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomCheckBoxMenuItem;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.RadioButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MenuItemSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.overswing.SeahorseMenuSelectionManagerUtil;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.plaf.ComponentUI;

public class SeahorseCheckBoxMenuItemUI extends SeahorseMenuItemUI {

  /**
   * Captured when the color scheme is applied and copied into the check icon at every paint.
   */
  private RadioButtonColorScheme checkColorScheme;

  /**
   * Set for the duration of doClick, so a nested call made while the click runs returns without
   * acting.
   */
  private boolean clicking;

  public SeahorseCheckBoxMenuItemUI(SeahorseLookAndFeel laf) {
    super(laf);
  }

  public static ComponentUI createUI(JComponent c) {
    SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
    return new SeahorseCheckBoxMenuItemUI(laf);
  }

  @Override
  protected void applyColorScheme(JComponent c) {
    super.applyColorScheme(c);
    checkColorScheme = laf.getColorScheme().getRadioButtonColorScheme();
  }

  @Override
  protected Icon createCheckIcon() {
    return new CheckBoxIcon(laf.getFontSizeResolver(), laf.getFontResolver());
  }

  @Override
  protected String getPropertyPrefix() {
    return "CheckBoxMenuItem";
  }

  /**
   * Coordinates are in the item's own space. Inside the item, a release clears the selection path,
   * which closes the menus, and then clicks the item, while any other event makes this item the
   * current selection. Outside the item, an armed item is dropped from the path, for example [bar,
   * menu, popup, item] becomes [bar, menu, popup], which leaves the popup open.
   */
  public void processMouseEvent(JMenuItem item, MouseEvent e, MenuElement[] path, MenuSelectionManager manager) {
    Point p = e.getPoint();

    if(p.x >= 0 && p.x < item.getWidth() &&
         p.y >= 0 && p.y < item.getHeight()) {
      if(e.getID() == MouseEvent.MOUSE_RELEASED) {
        manager.clearSelectedPath();

        // A press time of 0 clicks immediately without showing a pressed state.
        item.doClick(0);
      } else {
        manager.setSelectedPath(path);
      }
    } else if(item.getModel().isArmed()) {
      MenuElement[] newPath = new MenuElement[path.length-1];
      int c, cc;
      for(c=0,cc=path.length-1;c<cc;c++)
        newPath[c] = path[c];
      manager.setSelectedPath(newPath);
    }
  }

  @Override
  public void paint(Graphics g, JComponent c) {
    // The scheme is pushed in before painting, so the check icon always draws with the scheme from
    // the last applyColorScheme.
    prepareIconForComponent(c);
    super.paint(g, c);
  }

  /**
   * The cast relies on createCheckIcon returning a CheckBoxIcon, so a subclass that replaces the
   * icon must override this method as well.
   */
  protected void prepareIconForComponent(JComponent c) {
    ((CheckBoxIcon)checkIcon).setRadioButtonColorScheme(checkColorScheme);
  }

  @Override
  protected MenuItemColorScheme resolveColorScheme(JComponent c) {
    ResourceGetter<MenuItemColorScheme> colorSchemeGetter = null;
    if (c instanceof CustomCheckBoxMenuItem) {
      colorSchemeGetter = ((CustomCheckBoxMenuItem)c).getColorSchemeGetter();
    }
    // A custom getter is resolved against this look-and-feel, and every other item uses the shared
    // menu item scheme.
    return colorSchemeGetter !=null ? LAFUtil.resolve(laf, colorSchemeGetter) : laf.getColorScheme().getMenuItemColorScheme();
  }

  @Override
  protected FontSettings resolveFontSettings(JComponent c) {
    FontSettings fontSettings = null;
    if (c instanceof CustomCheckBoxMenuItem) {
      fontSettings = ((CustomCheckBoxMenuItem)c).getFontSettings();
    }
    return fontSettings == null ? SeahorseMenuDefaults.MENU_FONT_SETTINGS : fontSettings;
  }

  @Override
  protected FontSettings resolveAcceleratorFontSettings(JComponent c) {
    FontSettings fontSettings = null;
    if (c instanceof CustomCheckBoxMenuItem) {
      fontSettings = ((CustomCheckBoxMenuItem)c).getAccFontSettings();
    }
    return fontSettings == null ? SeahorseMenuDefaults.MENU_ACC_FONT_SETTINGS : fontSettings;
  }

  @Override
  protected MenuItemSizeScheme resolveSizeScheme(JComponent c) {
    ResourceGetter<MenuItemSizeScheme> sizeSchemeGetter = null;

    if (c instanceof CustomCheckBoxMenuItem) {
      sizeSchemeGetter = ((CustomCheckBoxMenuItem)c).getSizeSchemeGetter();
    }

    if (sizeSchemeGetter == null) {
      sizeSchemeGetter = SeahorseMenuDefaults.MENU_ITEM_SIZE_SCHEME_GETTER;
    }

    // The default getter is also resolved through the look-and-feel, so the size scheme follows it
    // either way.
    return LAFUtil.resolve(laf, sizeSchemeGetter);
  }

  @Override
  protected Icon resolveIcon(JMenuItem mi) {
    // The check icon is returned for every state, so sizing and fixInsets alignment count its
    // width even when the item is unchecked.
    return checkIcon;
  }

  @Override
  protected void doClick(MenuSelectionManager msm) {
    if (!clicking) {
      try {
        clicking = true;
        MenuElement lastMenuElement = SeahorseMenuSelectionManagerUtil.getLastMenuElement();
        // The menu closes only for a custom item that asks for it. Otherwise the selection path is
        // kept, so the menu stays open after toggling.
        if (lastMenuElement instanceof CustomCheckBoxMenuItem &&
            ((CustomCheckBoxMenuItem)lastMenuElement).isCloseOnClick()) {
          msm.clearSelectedPath();
        }
        menuItem.doClick(0);
      } finally {
        // The flag is reset in finally, so an exception during the click does not block later
        // clicks.
        clicking = false;
      }
    }
  }
}
