package com.fenvetro.tos.ui.user.plaf;

import com.fenvetro.tos.gui.widgets.BufferedIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * <p>SortingIcon represents a very simple, flat sorting icon. It is either
 * pointing up or down and is drawn with a border and interior of arbitrary
 * colors and of an arbitrary odd size. It is rendered
 * with simple anti-aliasing.
 * </p>
 * <p>The helper method {@link #getIcon(boolean)} can be used to retrieve a default
 * instance of the sorting icon. This helper method should be sufficient for
 * general use.
 * </p>
 */
public class SortingIcon implements Icon {

  private static int default_size = 9;
  private static Icon ascending_icon;
  private static Icon descending_icon;

  /**
   * Sets the size of the default sorting icons created by {@link #getIcon(boolean)}.
   * The size is bounded to the range 9 to 15. Even sizes are also rounded up to the
   * next odd size, e.g. 10 is rounded up to 11.
   */
  public static void setDefaultSize(int size) {
    // OR with 1 makes the size odd before clamping: 10 becomes 11, 20 becomes 21 and then 15, and
    // 2 becomes 3 and then 9.
    default_size = Math.max(9, Math.min(15, size | 1));
  }

  /**
   * Returns one of the cached default sorting icons. There are two cached icons,
   * one ascending and one descending. The returned icon should be sufficient for
   * general use.
   */
  public static Icon getIcon(boolean is_ascending) {
    // Both icons are built together on the first call, so one null check covers both. Colors and
    // size are read only then, so later setDefaultSize or UIManager changes do not reach the
    // cached icons.
    if (ascending_icon == null) {
      ascending_icon = new BufferedIcon(
          new SortingIcon(UIManager.getColor("headerIcon.interiorColor"),
              UIManager.getColor("headerIcon.borderColor"),
              true,
              default_size));
      descending_icon = new BufferedIcon(
          new SortingIcon(UIManager.getColor("headerIcon.interiorColor"),
              UIManager.getColor("headerIcon.borderColor"),
              false,
              default_size));
    }
    return is_ascending ? ascending_icon : descending_icon;
  }

  protected final Color interior_color;
  protected final Color border_color;
  protected final boolean is_ascending;
  protected final int size;

  protected final Polygon border_polygon;
  protected final Polygon interior_polygon;

  /**
   * Creates a new SortingIcon with the specified parameters.
   *
   * @param interior_color the color of the interior
   * @param border_color the color of the border
   * @param is_ascending determines whether the arrow points up (true) or
   *                     down (false)
   * @param size the size of the icon, rounded up to the next odd size
   */
  public SortingIcon(Color interior_color, Color border_color, boolean is_ascending,
                     int size) {
    this.interior_color = interior_color;
    this.border_color = border_color;
    this.is_ascending = is_ascending;
    // The parameter is also reassigned, so the polygons below use the odd size. An odd size puts
    // the apex at the center pixel: size 9 gives apex x 4 over a base from 0 to 8. Unlike
    // setDefaultSize, no range is applied here.
    this.size = size |= 1;

    if (is_ascending) {
      border_polygon = new Polygon(new int[] {0,size/2,size - 1},
          new int[] {size - 1, 0, size - 1}, 3);
      // The interior is inset one pixel on every side. Filled over the border, it leaves a
      // one-pixel outline.
      interior_polygon = new Polygon(new int[] {1,size/2,size - 2},
          new int[] {size - 2,1, size - 2}, 3);
    } else {
      border_polygon = new Polygon(new int[] {0,size/2,size - 1},
          new int[] {0, size - 1, 0}, 3);
      interior_polygon = new Polygon(new int[] {1,size/2,size - 2},
          new int[] {1, size - 2, 1}, 3);
    }
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
    Graphics2D g2 = (Graphics2D) g;
    // Antialiasing, color and translation are all put back before returning, so the Graphics is
    // left as it was received.
    Object old_antialiasing = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    Color old_color = g.getColor();
    g.translate(x, y);
    g.setColor(border_color);
    g.fillPolygon(border_polygon);
    g.setColor(interior_color);
    g.fillPolygon(interior_polygon);
    g.translate(-x, -y);
    g.setColor(old_color);
    g2.addRenderingHints(new RenderingHints(
        RenderingHints.KEY_ANTIALIASING, old_antialiasing));
  }

  /**
   * The icon is square, size by size.
   */
  public int getIconWidth() {
    return size;
  }

  public int getIconHeight() {
    return size;
  }
}
