/*
 * Fills a solid bar width wide and thickness tall at the superclass position, in the colour the
 * Graphics currently holds.
 */
package com.fenvetro.tos.ui.user.bracket;

import java.awt.Graphics;

public class MarkPaint extends AbstractPaint {
  private final int width;
  private final int thickness;

  public MarkPaint(int x, int y, int width, int thickness) {
    super(x, y);
    this.width = width;
    this.thickness = thickness;
  }

  @Override
  public void paint(Graphics g) {
    g.fillRect(x, y, width, thickness);
  }
}
