/*
 * An icon-font check mark for check box menu items that paints only when its button is selected.
 * Because the size comes unchanged from the cached font icon, an unselected item still reserves
 * the icon's space but draws nothing in it.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.menu;

import com.fenvetro.tos.ui.seahorselaf.controls.icon.CachedFontIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontResolver;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.plaf.UIResource;

public class CheckBoxMenuItemIcon extends CachedFontIcon implements UIResource {
  public CheckBoxMenuItemIcon(FontResolver fontResolver) {
    super(IconFontCharacter.MENU_CHECK_MARK, fontResolver, true);
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    // The cast requires the host component to be an AbstractButton, and any other component throws
    // ClassCastException here.
    AbstractButton button = (AbstractButton)c;
    if (button.isSelected()) {
      super.paintIcon(c, g, x, y);
    }
  }
}
