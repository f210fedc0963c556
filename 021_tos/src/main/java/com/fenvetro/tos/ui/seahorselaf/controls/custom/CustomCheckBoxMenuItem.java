/*
 * A checkbox menu item that holds styling hooks: main and accelerator font settings, plus colour
 * and size scheme getters. Each styling setter skips identical values and otherwise fires a
 * property change for UI listeners. It also keeps a plain closeOnClick flag that fires no event,
 * so anything using it must read it directly.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MenuItemSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;

public class CustomCheckBoxMenuItem extends JCheckBoxMenuItem {

  private FontSettings fontSettings;
  /**
   * Holds the font for the accelerator text, kept apart from the main label font.
   */
  private FontSettings accFontSettings;
  private ResourceGetter<MenuItemColorScheme> colorSchemeGetter;
  private ResourceGetter<MenuItemSizeScheme> sizeSchemeGetter;
  private boolean closeOnClick;

  /**
   * Basic constructor
   */
  public CustomCheckBoxMenuItem() {
  }

  public CustomCheckBoxMenuItem(Icon icon) {
    super(icon);
  }

  public CustomCheckBoxMenuItem(String text) {
    super(text);
  }

  public CustomCheckBoxMenuItem(Action a) {
    super(a);
  }

  public CustomCheckBoxMenuItem(String text, Icon icon) {
    super(text, icon);
  }

  public CustomCheckBoxMenuItem(String text, boolean b) {
    super(text, b);
  }

  public CustomCheckBoxMenuItem(String text, Icon icon, boolean b) {
    super(text, icon, b);
  }

  public FontSettings getFontSettings() {
    return fontSettings;
  }

  public void setFontSettings(FontSettings fontSettings) {
    if (this.fontSettings == fontSettings) {
      return;
    }
    FontSettings oldOne = this.fontSettings;
    this.fontSettings = fontSettings;
    // Fired as "fontScheme", the same name as in the other custom controls.
    firePropertyChange("fontScheme", oldOne, fontSettings);
  }

  public FontSettings getAccFontSettings() {
    return accFontSettings;
  }

  public void setAccFontSettings(FontSettings accFontSettings) {
    if (this.accFontSettings == accFontSettings) {
      return;
    }
    FontSettings oldOne = this.accFontSettings;
    this.accFontSettings = accFontSettings;
    // This also fires under "fontScheme", the same name as setFontSettings. A listener on that
    // name reacts to either font and cannot tell them apart by the name alone.
    firePropertyChange("fontScheme", oldOne, accFontSettings);
  }

  public ResourceGetter<MenuItemColorScheme> getColorSchemeGetter() {
    return colorSchemeGetter;
  }

  public void setColorSchemeGetter(ResourceGetter<MenuItemColorScheme> colorSchemeGetter) {
    if (this.colorSchemeGetter == colorSchemeGetter) {
      return;
    }
    ResourceGetter<MenuItemColorScheme> oldOne = this.colorSchemeGetter;
    this.colorSchemeGetter = colorSchemeGetter;
    // Identical getters return early above, so only a real replacement reaches listeners.
    firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
  }

  public ResourceGetter<MenuItemSizeScheme> getSizeSchemeGetter() {
    return sizeSchemeGetter;
  }

  public void setSizeSchemeGetter(ResourceGetter<MenuItemSizeScheme> sizeSchemeGetter) {
    if (this.sizeSchemeGetter == sizeSchemeGetter) {
      return;
    }
    ResourceGetter<MenuItemSizeScheme> oldOne = this.sizeSchemeGetter;
    this.sizeSchemeGetter = sizeSchemeGetter;
    firePropertyChange("sizeSchemeGetter", oldOne, sizeSchemeGetter);
  }

  public boolean isCloseOnClick() {
    return closeOnClick;
  }

  public void setCloseOnClick(boolean closeOnClick) {
    // Unlike the other setters this one fires no property change, so listeners are not told when
    // it changes.
    this.closeOnClick = closeOnClick;
  }
}
