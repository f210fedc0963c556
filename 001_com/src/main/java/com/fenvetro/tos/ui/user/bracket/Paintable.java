package com.fenvetro.tos.ui.user.bracket;

import java.awt.Graphics;

/**
 * Something that can be painted.
 */
public interface Paintable {
  /**
   * This paints at the implementation's own position with the given graphics.
   */
  void paint(Graphics g);
}
