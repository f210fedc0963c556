/*
 * A Swing list delegate that draws the list on a Seahorse background and takes its colors, borders
 * and font from the current look-and-feel. createUI binds each instance to the look-and-feel found
 * for the component. installUI runs the basic install, which calls installDefaults to apply the
 * color scheme, border and font, and then registers the component with the look-and-feel's
 * properties tracker. uninstallUI undoes the two steps in the reverse order. update applies
 * rendering hints, then paints the background, then paints the rows.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.list;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ListColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicListUI;

public class SeahorseListUI extends BasicListUI implements LafAwareUI {

  /**
   * The same font settings are used for every list, so lists do not pick a font per component.
   */
  private static final FontSettings DEFAULT_LIST_FONT_SETTINGS = FontSettings.DEFAULT_FONT_SETTINGS;

  protected final SeahorseLookAndFeel laf;

  public SeahorseListUI(SeahorseLookAndFeel laf) {
    this.laf = laf;
  }

  /**
   * Swing calls this static factory by reflection, so each list gets its own delegate tied to the
   * look-and-feel resolved for that component.
   */
  public static ComponentUI createUI(JComponent c) {
    SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
    return new SeahorseListUI(laf);
  }

  @Override
  public void update(Graphics g, JComponent c) {
    // The hints are applied before both painting steps, so the background and the rows are drawn
    // with the same graphics settings.
    SeahorseUIHints.tuneGraphics(g);
    paintBackground(g, c);
    paint(g, c);
  }

  protected void paintBackground(Graphics g, JComponent c) {
    // The component's own background color is used, which installDefaults has already set from the
    // list color scheme.
    SeahorseDrawing.drawBackground(g, c, c.getBackground());
  }

  @Override
  public void installUI(JComponent c) {
    super.installUI(c);
    // Tracking starts only after the basic install has finished, and uninstallUI stops it before
    // the basic uninstall, so the tracker only sees a fully installed component.
    laf.getPropertiesTracker().install(c);
  }

  @Override
  public void uninstallUI(JComponent c) {
    laf.getPropertiesTracker().uninstall(c);
    super.uninstallUI(c);
  }

  @Override
  protected void installDefaults() {
    super.installDefaults();
    // Colors and the border are applied before the font, and both come from the look-and-feel
    // captured at construction.
    applyColorSchemeAndBorder(list);
    SeahorseUIUtil.installFont(list, laf.getFontResolver().resolveFont(DEFAULT_LIST_FONT_SETTINGS));
  }

  protected void applyColorSchemeAndBorder(JComponent c) {
    ListColorScheme colorScheme = laf.getColorScheme().getListColorScheme();
    list.setSelectionForeground(colorScheme.getListSelectionForegroundColor());
    list.setSelectionBackground(colorScheme.getListSelectionBackgroundColor());
    SeahorseUIUtil.installForeground(c, colorScheme.getListForegroundColor());
    SeahorseUIUtil.installBackground(c, colorScheme.getListBackgroundColor());
    // This writes into the global UIManager defaults, so every later lookup of this key gets this
    // border, not just this list.
    UIManager.put("List.focusCellHighlightBorder", BorderFactory.createLineBorder(colorScheme.getListFocusBorderColor()));
    SeahorseUIUtil.installBorder(list, createBorder(colorScheme));
  }

  protected Border createBorder(ListColorScheme colorScheme) {
    Color color = colorScheme.getListBorderColor();
    // The border thickness is derived from a font-size value of 0.1 through the resolver, so it
    // scales with the look-and-feel's font sizing instead of being a fixed pixel count.
    int thickness = laf.getFontSizeResolver().convertFontSizeToPixels((float)0.1);
    return new LineBorder(color, thickness);
  }

  @Override
  public SeahorseLookAndFeel getCurrentLaf() {
    return laf;
  }
}
