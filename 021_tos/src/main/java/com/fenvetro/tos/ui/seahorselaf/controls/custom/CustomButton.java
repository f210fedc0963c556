/*
 * A button that holds look-and-feel settings: font settings, plus getters for its colour, size and
 * layout-size schemes. Each setter stores the new value and fires a property change, so UI code
 * listening for those names can react. The button also takes part in segmented button groups and
 * places its tooltip through a shared helper.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.controls.segmented.SegmentButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class CustomButton extends JButton implements LayoutSizeAdjustable, SegmentButton {

  /**
   * Its changes are published under the name "fontScheme", not "fontSettings", so listeners must
   * register under that name.
   */
  private FontSettings fontSettings;
  private ResourceGetter<ButtonColorScheme> colorSchemeGetter;
  private ResourceGetter<ButtonSizeScheme> sizeSchemeGetter;
  
  /**
   * Supplies the layout-size scheme required by LayoutSizeAdjustable.
   */
  private ResourceGetter<LayoutSizeScheme> layoutSizeSchemeGetter;

  public CustomButton() {
  }

  public CustomButton(Icon icon) {
    super(icon);
  }

  public CustomButton(String text) {
    super(text);
  }

  public CustomButton(Action a) {
    super(a);
  }

  public CustomButton(String text, Icon icon) {
    super(text, icon);
  }

  public FontSettings getFontSettings() {
    return fontSettings;
  }

  public void setFontSettings(FontSettings fontSettings) {
    // The identity check skips the event when the same object is set again. It also covers null
    // replacing null, which Component.firePropertyChange would otherwise still fire.
    if (this.fontSettings == fontSettings) {
      return;
    }
    FontSettings oldOne = this.fontSettings;
    this.fontSettings = fontSettings;
    firePropertyChange("fontScheme", oldOne, fontSettings);
  }

  @Override
  public ResourceGetter<ButtonColorScheme> getColorSchemeGetter() {
    return colorSchemeGetter;
  }

  @Override
  public void setColorSchemeGetter(ResourceGetter<ButtonColorScheme> colorSchemeGetter) {
    // The same identity short-circuit as in setFontSettings applies to all four setters in this
    // class.
    if (this.colorSchemeGetter == colorSchemeGetter) {
      return;
    }
    ResourceGetter<ButtonColorScheme> oldOne = this.colorSchemeGetter;
    this.colorSchemeGetter = colorSchemeGetter;
    firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
  }

  @Override
  public ResourceGetter<ButtonSizeScheme> getSizeSchemeGetter() {
    return sizeSchemeGetter;
  }

  @Override
  public void setSizeSchemeGetter(ResourceGetter<ButtonSizeScheme> sizeSchemeGetter) {
    if (this.sizeSchemeGetter == sizeSchemeGetter) {
      return;
    }
    ResourceGetter<ButtonSizeScheme> oldOne = this.sizeSchemeGetter;
    this.sizeSchemeGetter = sizeSchemeGetter;
    firePropertyChange("sizeSchemeGetter", oldOne, sizeSchemeGetter);
  }

  @Override
  public ResourceGetter<LayoutSizeScheme> getLayoutSizeSchemeGetter() {
    return layoutSizeSchemeGetter;
  }

  @Override
  public void setLayoutSizeSchemeGetter(ResourceGetter<LayoutSizeScheme> layoutSizeSchemeGetter) {
    if (this.layoutSizeSchemeGetter == layoutSizeSchemeGetter) {
      return;
    }
    ResourceGetter<LayoutSizeScheme> oldScheme = this.layoutSizeSchemeGetter;
    this.layoutSizeSchemeGetter = layoutSizeSchemeGetter;
    firePropertyChange("layoutSizeSchemeGetter", oldScheme, layoutSizeSchemeGetter);
  }
  
  @Override
  public Point getToolTipLocation(MouseEvent event) {
    // Tooltip placement is handed to the shared provider with this button as the anchor, so all
    // custom controls that use it place tooltips the same way.
    return CustomTooltipLocationProvider.calculateToolTipLocation(event, this);
  }

}
