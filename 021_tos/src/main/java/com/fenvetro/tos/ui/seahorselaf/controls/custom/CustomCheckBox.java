/*
 * A checkbox that holds look-and-feel settings: font settings, plus colour, size and layout-size
 * scheme getters. Each change is published as a property change event. Its constructors set text,
 * icon and initial selection explicitly, and toggleSelected flips the state.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.RadioButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.CheckBoxSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;

/**
 * The colour getter uses the radio-button scheme type, so this checkbox is styled through that
 * scheme rather than a checkbox-specific one.
 */
public class CustomCheckBox extends JCheckBox implements LayoutSizeAdjustable {

  private ResourceGetter<RadioButtonColorScheme> colorSchemeGetter;
  private FontSettings fontSettings;
  private ResourceGetter<CheckBoxSizeScheme> sizeSchemeGetter;
  private ResourceGetter<LayoutSizeScheme> layoutSizeSchemeGetter;

  public CustomCheckBox() {
    // Passing nulls and false gives a checkbox with no text, no icon and not selected.
    super(null, null, false);
  }

  public CustomCheckBox(Icon icon) {
    super(null, icon, false);
  }

  public CustomCheckBox(Icon icon, boolean selected) {
    super(null, icon, selected);
  }

  public CustomCheckBox(String text) {
    super(text, null, false);
  }

  public CustomCheckBox(Action a) {
    super(a);
  }

  public CustomCheckBox(String text, boolean selected) {
    // Delegates with a null icon, so text plus selection is the same as the full constructor
    // without an icon.
    this(text, null, selected);
  }

  public CustomCheckBox(String text, Icon icon) {
    super(text, icon, false);
  }

  public CustomCheckBox(String text, Icon icon, boolean selected) {
    super(text, icon, selected);
  }

  public ResourceGetter<RadioButtonColorScheme> getColorSchemeGetter() {
    return colorSchemeGetter;
  }

  public void toggleSelected() {
    // This goes through setSelected, so the model's usual item and change events fire just as they
    // do for a programmatic selection.
    setSelected(!isSelected());
  }

  public void setColorSchemeGetter(ResourceGetter<RadioButtonColorScheme> colorSchemeGetter) {
    // Unlike the layout-size setter, this setter has no identity check. Re-setting an equal
    // non-null getter is still dropped by Component.firePropertyChange, but setting null over null
    // still fires.
    ResourceGetter<RadioButtonColorScheme> oldOne = this.colorSchemeGetter;
    this.colorSchemeGetter = colorSchemeGetter;
    firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
  }

  public void setSizeSchemeGetter(ResourceGetter<CheckBoxSizeScheme> sizeSchemeGetter) {
    ResourceGetter<CheckBoxSizeScheme> oldOne = this.sizeSchemeGetter;
    this.sizeSchemeGetter = sizeSchemeGetter;
    firePropertyChange("sizeSchemeGetter", oldOne, sizeSchemeGetter);
  }

  public ResourceGetter<CheckBoxSizeScheme> getSizeSchemeGetter() {
    return sizeSchemeGetter;
  }

  public FontSettings getFontSettings() {
    return fontSettings;
  }

  public void setFontSettings(FontSettings fontSettings) {
    FontSettings oldOne = this.fontSettings;
    this.fontSettings = fontSettings;
    // Published as "fontScheme", the same name CustomButton uses for its font settings.
    firePropertyChange("fontScheme", oldOne, fontSettings);
  }

  @Override
  public ResourceGetter<LayoutSizeScheme> getLayoutSizeSchemeGetter() {
    return layoutSizeSchemeGetter;
  }

  @Override
  public void setLayoutSizeSchemeGetter(ResourceGetter<LayoutSizeScheme> layoutSizeSchemeGetter) {
    // This is the only setter here that returns early when the same object is passed again.
    if (this.layoutSizeSchemeGetter == layoutSizeSchemeGetter) {
      return;
    }
    ResourceGetter<LayoutSizeScheme> oldScheme = this.layoutSizeSchemeGetter;
    this.layoutSizeSchemeGetter = layoutSizeSchemeGetter;
    firePropertyChange("layoutSizeSchemeGetter", oldScheme, layoutSizeSchemeGetter);
  }

  @Override
  public Point getToolTipLocation(MouseEvent event) {
    // Tooltip placement is delegated to the shared provider, just as in CustomButton.
    return CustomTooltipLocationProvider.calculateToolTipLocation(event, this);
  }
}
