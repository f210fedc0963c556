/*
 * Draws a Swing Icon at the position held by the superclass, handing the stored component to
 * paintIcon as the icon's observer.
 */
package com.fenvetro.tos.ui.user.bracket;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class IconPaint extends AbstractPaint {

  private final Component component;
  private final Icon icon;

  public IconPaint(Component component, Icon icon, int x, int y) {
    super(x, y);
    this.component = component;
    this.icon = icon;
  }

  @Override
  public void paint(Graphics g) {
    icon.paintIcon(component, g, x, y);
  }
}
