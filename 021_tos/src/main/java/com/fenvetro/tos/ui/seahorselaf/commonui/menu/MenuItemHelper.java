/*
 * Static helpers that menu item delegates share to pick state-dependent icons and colors, paint an
 * item, size it and set its margins. Painting runs in two passes over the same item: the label and
 * icon at the leading side, then the accelerator text and extra icon at the trailing side. Each
 * pass calls layout, which fills the three shared static rectangles, and then paintTextAndIcon,
 * which reads them. The results of one layout must therefore be used before the next layout call.
 * fixInsets aligns the text of a whole menu by adjusting the left margins that the look-and-feel
 * supplied.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.menu;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MenuItemSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.basic.BasicGraphicsUtils;

public final class MenuItemHelper {

  private MenuItemHelper() {
    super();
  }

  /**
   * An item counts as selecting when it is armed, or when it is a JMenu whose submenu is selected
   * (open).
   */
  public static boolean isSelecting(JMenuItem mi) {
    return mi.isArmed() || (mi instanceof JMenu && mi.isSelected());
  }

  /**
   * Builds modifier text, then the delimiter, then the key, for example Ctrl + "+" + S gives
   * "Ctrl+S". With no accelerator it returns "". A key code of 0 means the stroke was made from a
   * character, so that character is used instead.
   */
  public static String getAccText(JMenuItem mi, String acceleratorDelimiter) {
    String accText = "";
    KeyStroke accelerator = mi.getAccelerator();
    if (accelerator != null) {
      int modifiers = accelerator.getModifiers();
      if (modifiers > 0) {
        accText = KeyEvent.getKeyModifiersText(modifiers);
        accText += acceleratorDelimiter;
      }

      int keyCode = accelerator.getKeyCode();
      if (keyCode != 0) {
        accText += KeyEvent.getKeyText(keyCode);
      } else {
        accText += accelerator.getKeyChar();
      }
    }
    return accText;
  }

  /**
   * The precedence is disabled, then rollover, then selected. Disabled and rollover each choose
   * their selected or unselected variant. Whenever the chosen state icon is unset, or no state
   * applies, the plain icon is used.
   */
  static Icon resolveIcon(JMenuItem mi) {
    ButtonModel model = mi.getModel();

    Icon icon = null;
    if (!mi.isEnabled()) {
      if (model.isSelected()) {
        icon = mi.getDisabledSelectedIcon();
      } else {
        icon = mi.getDisabledIcon();
      }
    } else if (model.isRollover()) {
      if (mi.isSelected()) {
        icon = mi.getRolloverSelectedIcon();
      } else {
        icon = mi.getRolloverIcon();
      }
    } else if (model.isSelected()) {
      icon = mi.getSelectedIcon();
    }

    if (icon == null) {
      icon = mi.getIcon();
    }
    return icon;
  }

  /**
   * The same precedence as the foreground applies: disabled wins over selecting, and selecting
   * wins over normal.
   */
  static Color resolveIconColor(JMenuItem mi, MenuItemColorScheme colorScheme) {
    if (!mi.isEnabled()) {
      return colorScheme.getMenuItemDisabledIconColor();
    } else  if (isSelecting(mi)) {
      return colorScheme.getMenuItemSelectionIconColor();
    } else {
      return colorScheme.getMenuItemIconColor();
    }
  }

  static Color resolveForegroundColor(JMenuItem mi, MenuItemColorScheme colorScheme) {
    Color foregroundColor;
    if (!mi.isEnabled()) {
      foregroundColor = colorScheme.getMenuItemDisabledForeground();
    } else if (isSelecting(mi)) {
      foregroundColor = colorScheme.getMenuItemSelectionForeground();
    } else {
      // In the normal state the component's own foreground is kept instead of a scheme color.
      foregroundColor = mi.getForeground();
    }
    return foregroundColor;
  }


  /**
   * Output rectangles for layoutCompoundLabel, shared by every call. Each layout overwrites them.
   */
  private static final Rectangle paintTextR = new Rectangle();
  private static final Rectangle paintViewR = new Rectangle();
  private static final Rectangle paintIconR = new Rectangle();

  /**
   * The view rectangle is the item's bounds minus its insets. For example, a width of 200 with
   * left 4 and right 6 gives x 4 and width 190. The icon and text rectangles are reset because
   * layoutCompoundLabel writes into them. Vertical placement is always centered.
   */
  private static String layout(JMenuItem mi, FontMetrics fm, Insets insets,
                               String text, Icon icon, int horizontalAlignment,
                               int horizontalTextPosition, int defaultTextIconGap) {
    paintViewR.x = insets.left;
    paintViewR.y = insets.top;
    paintViewR.width = mi.getWidth() - (insets.left + insets.right);
    paintViewR.height = mi.getHeight() - (insets.top + insets.bottom);

    paintIconR.x = paintIconR.y = paintIconR.width = paintIconR.height = 0;
    paintTextR.x = paintTextR.y = paintTextR.width = paintTextR.height = 0;

    return SwingUtilities.layoutCompoundLabel(mi, fm, text, icon,
            SwingConstants.CENTER, horizontalAlignment,
            SwingConstants.CENTER, horizontalTextPosition,
            paintViewR, paintIconR, paintTextR, defaultTextIconGap);
  }


  /**
   * The graphics font and color are saved and restored around the whole paint. The label is laid
   * out leading with text trailing its icon, and the accelerator trailing with text leading the
   * extra icon, so the accelerator sits at the right end. Each layout is painted before the next
   * one overwrites the shared rectangles.
   */
  static void paintMenuItem(Graphics g, JComponent c, Color foreground, Color background,
                            Icon icon, Icon extraIcon, Color iconColor,
                            Font accFont, String accDelimiter, Color accForeground,
                            int defaultTextIconGap) {
    Font oldFont = g.getFont();
    Color oldColor = g.getColor();

    JMenuItem mi = (JMenuItem)c;
    Insets insets = mi.getInsets();

    paintBackground(g, mi, background);

    //text
    String text = mi.getText();
    FontMetrics fm = c.getFontMetrics(c.getFont());
    layout(mi, fm, insets, text, icon, SwingUtilities.LEADING, SwingUtilities.TRAILING, defaultTextIconGap);
    paintTextAndIcon(g, mi, iconColor, text, icon, fm, foreground);

    //accelerator
    String accText = getAccText(mi, accDelimiter);
    fm = c.getFontMetrics(accFont);
    layout(mi, fm, insets, accText, extraIcon, SwingUtilities.TRAILING, SwingUtilities.LEADING, defaultTextIconGap);
    paintTextAndIcon(g, mi, iconColor, accText, extraIcon, fm, accForeground);

    g.setFont(oldFont);
    g.setColor(oldColor);
  }

  /**
   * This works like paintMenuItem, but the check icon also has to be placed.
   */
  static void paintRadioButtonMenuItem(Graphics g, JComponent c, Color foreground, Color background,
                                       Icon icon, Icon checkIcon, Icon extraIcon, Color iconColor,
                                       Font accFont, String accDelimiter, Color accForeground,
                                       int defaultTextIconGap) {
    Font oldFont = g.getFont();
    Color oldColor = g.getColor();
    JMenuItem mi = (JMenuItem)c;
    Insets insets = mi.getInsets();

    paintBackground(g, mi, background);

    //text
    String text = mi.getText();
    FontMetrics fm = c.getFontMetrics(c.getFont());
    // With no icon, the check icon takes the icon slot and is painted by paintTextAndIcon in the
    // normal pass.
    Icon layoutIcon = icon == null ? checkIcon : icon;
    layout(mi, fm, insets, text, layoutIcon, SwingUtilities.LEADING, SwingUtilities.TRAILING, defaultTextIconGap);

    // When both icons exist, the check is drawn in the icon slot. The icon and text are then
    // pushed right by the check width plus the gap, for example 12 + 4 = 16 pixels.
    if (icon != null) {
      g.setColor(iconColor);
      checkIcon.paintIcon(mi, g, paintIconR.x, paintIconR.y);
      int addition = checkIcon.getIconWidth() + defaultTextIconGap;
      paintIconR.x += addition;
      paintTextR.x += addition;
    }
    paintTextAndIcon(g, mi, iconColor, text, layoutIcon, fm, foreground);

    //accelerator
    String accText = getAccText(mi, accDelimiter);
    fm = c.getFontMetrics(accFont);
    layout(mi, fm, insets, accText, extraIcon, SwingUtilities.TRAILING, SwingUtilities.LEADING, defaultTextIconGap);
    paintTextAndIcon(g, mi, iconColor, accText, extraIcon, fm, accForeground);

    g.setFont(oldFont);
    g.setColor(oldColor);
  }

  /**
   * An armed item, or a JMenu with its submenu open, is filled with the highlight color whether it
   * is opaque or not. Otherwise only an opaque item is filled, with its own background, and a
   * non-opaque one leaves its parent showing.
   */
  private static void paintBackground(Graphics g, JMenuItem menuItem, Color background) {
    ButtonModel model = menuItem.getModel();
    Color oldColor = g.getColor();
    int width = menuItem.getWidth();
    int height = menuItem.getHeight();

    if (menuItem.isOpaque()) {
      if (model.isArmed() || (menuItem instanceof JMenu && model.isSelected())) {
        g.setColor(background);
        g.fillRect(0,0, width, height);
      } else {
        g.setColor(menuItem.getBackground());
        g.fillRect(0,0, width, height);
      }

      g.setColor(oldColor);
    } else if (model.isArmed() || (menuItem instanceof JMenu && model.isSelected())) {
      g.setColor(background);
      g.fillRect(0,0, width, height);
      g.setColor(oldColor);
    }
  }

  private static void paintTextAndIcon(Graphics g, JMenuItem mi, Color iconColor,
                                       String text, Icon icon, FontMetrics fm, Color textColor) {
    // The graphics color is set to iconColor first, so icons that draw with the current color take
    // on the state color.
    if (icon != null) {
      g.setColor(iconColor);
      icon.paintIcon(mi, g, paintIconR.x, paintIconR.y);
    }
    // Empty or null text is skipped, but the icon is still painted.
    if (text != null && !text.isEmpty()) {
      paintText(g, mi, fm, paintTextR.x, paintTextR.y, text, textColor);
    }
  }

  private static void paintText(Graphics g, JMenuItem mi, FontMetrics fm, int x, int y, String text, Color foreground) {
    int mnemonicIndex = mi.getDisplayedMnemonicIndex();
    g.setColor(foreground);
    g.setFont(fm.getFont());
    // The baseline is the top of the text rectangle plus the ascent. A mnemonic index outside the
    // text draws no underline.
    BasicGraphicsUtils.drawStringUnderlineCharAt(g, text, mnemonicIndex, x, y + fm.getAscent());
  }


  /**
   * The result is content width and height without insets. Width is left gap + icon + gap (only
   * when there is both an icon and text) + text + min padding + accelerator + gap (only when there
   * is both an accelerator and an extra icon) + extra icon + right gap. Example: 8 + 16 + 4 + 60 +
   * 20 + 40 + 8 = 156 with no extra icon. Height is the tallest of the parts.
   */
  static Dimension calculateContentSize(JMenuItem mi, MenuItemSizeScheme sizeScheme, FontSizeResolver fontSizeResolver,
                                        Icon icon, Icon extraIcon, Font acceleratorFont, String acceleratorDelimiter,
                                        int defaultTextIconGap) {
    Dimension result = new Dimension();
    result.width += fontSizeResolver.convertFontSizeToPixels(sizeScheme.getMenuItemIconLeftGap());

    if (icon != null) {
      result.width += icon.getIconWidth();
      if (icon.getIconHeight() > result.height) {
        result.height = icon.getIconHeight();
      }
    }

    //text
    String text = mi.getText();
    int minTextPadding = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getMenuItemMinTextPadding());
    if (text != null && !text.isEmpty()) {
      FontMetrics fm = mi.getFontMetrics(mi.getFont());
      if(icon != null) {
        result.width += defaultTextIconGap;
      }
      result.width += fm.stringWidth(text) + minTextPadding;
      if(fm.getHeight() > result.height) {
        result.height = fm.getHeight();
      }
    } else if (icon != null) {
      // An icon without text still gets the text padding, so icon-only items keep the same
      // trailing space.
      result.width += minTextPadding;
    }

    //accelerator
    String accText = getAccText(mi, acceleratorDelimiter);
    if (!accText.isEmpty()) {
      FontMetrics fm = mi.getFontMetrics(acceleratorFont);
      result.width += fm.stringWidth(accText);
      if (fm.getHeight() > result.height) {
        result.height = fm.getHeight();
      }
    }

    int rightGap = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getMenuItemIconRightGap());
    if (extraIcon != null) {
      if (!accText.isEmpty()) {
        result.width += defaultTextIconGap;
      }
      result.width += extraIcon.getIconWidth() + rightGap;
      if (extraIcon.getIconHeight() > result.height) {
        result.height = extraIcon.getIconHeight();
      }
    } else if (!accText.isEmpty()) {
      // The right gap is added when either an accelerator or an extra icon is present, and it is
      // never added twice.
      result.width += rightGap;
    }

    return result;
  }


  /**
   * Vertical margins pad the preferred size up to the scheme height. Bottom gets the rounded-down
   * half and top gets the rest: 24 - 17 = 7 gives bottom 3 and top 4. If no height is set, or the
   * content is already taller, there is no vertical margin. Left and right come from the icon
   * gaps.
   */
  static InsetsUIResource createMargin(JComponent component, MenuItemSizeScheme sizeScheme, FontSizeResolver fontSizeResolver) {
    Dimension prefSize = AwrySwingUtil.getPrefferedSizeWOInsets(component);
    int top = 0;
    int bottom = 0;
    Float height = sizeScheme.getMenuItemHeight();
    if (height != null) {
      int diff = fontSizeResolver.convertFontSizeToPixels(height) - prefSize.height;
      if (diff > 0) {
        bottom = Math.max(diff / 2, 0);
        top = diff - bottom;
      }
    }
    int left = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getMenuItemIconLeftGap());
    int right = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getMenuItemIconRightGap());

    return new InsetsUIResource(top, left, bottom, right);
  }

  /**
   * This takes two passes. The first pass finds the widest left margin + icon + iconTextGap among
   * items whose margin is a UIResource. The second pass sets each such item's left margin so that
   * this sum equals the maximum, which lines up all text. For example, 8 + 16 + 4 = 28 gives an
   * icon-less item a left margin of 28. Margins set by application code are neither counted nor
   * changed.
   */
  public static void fixInsets(MenuElement... elements) {
    int maxLeftOffset = 0;
    for (MenuElement elem : elements) {
      if (elem instanceof JMenuItem) {
        JMenuItem mi = (JMenuItem)elem;
        Icon icon = extractIcon(mi);
        Insets insets = mi.getMargin();

        if (insets instanceof InsetsUIResource) {
          int offset = insets.left + ((icon == null) ? 0 : icon.getIconWidth() + mi.getIconTextGap());
          if (offset > maxLeftOffset) {
            maxLeftOffset = offset;
          }
        }
      }
    }

    for (MenuElement elem : elements) {
      if (elem instanceof JMenuItem) {
        JMenuItem mi = (JMenuItem)elem;
        Icon icon = extractIcon(mi);
        Insets insets = mi.getMargin();

        if (insets instanceof InsetsUIResource) {
          // A new InsetsUIResource is made instead of changing the current one, which may be
          // shared. It stays a UIResource so the next fixInsets still treats it as adjustable.
          insets = new InsetsUIResource(insets.top, insets.left, insets.bottom, insets.right);
          insets.left = maxLeftOffset - ((icon == null) ? 0 : icon.getIconWidth() + mi.getIconTextGap());
          mi.setMargin(insets);
        }
      }
    }
  }

  /**
   * This prefers the delegate's own icon choice, so a check box item counts its check icon, and it
   * falls back to the generic state-based icon.
   */
  static Icon extractIcon(JMenuItem mi) {
    if ((mi.getUI() instanceof SeahorseMenuItemUI)) {
      return ((SeahorseMenuItemUI)mi.getUI()).resolveIcon(mi);
    }
    return resolveIcon(mi);
  }
}
