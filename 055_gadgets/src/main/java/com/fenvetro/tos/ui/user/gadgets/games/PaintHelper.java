/*
 * Static drawing helpers for game boards: bevelled and flat cell borders, buttons and labels with
 * centred text or an icon, and multi-digit numbers drawn from digit images. Most helpers save the
 * Graphics colour and restore it afterwards. The ones that draw text through paintString leave the
 * string colour set.
 */
package com.fenvetro.tos.ui.user.gadgets.games;

import com.fenvetro.tos.ui.user.plaf.TosIconFactory;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.Icon;

public class PaintHelper {

   /**
    * Horizontal step, in pixels, between digit images drawn by paintArabicNumeral.
    */
   public static final int NUMBER_WIDTH = 13;
   public static final int NUMBER_HEIGHT = 26;

   public static void paint2DCell(Graphics g, int x, int y, int width , int height, int thickness,
      Color cell, Color border_1, Color border_2) {

      final Color color = g.getColor();

      g.setColor(cell);
      g.fillRect(x, y, width, height);
      g.setColor(color);

      paint2DCell(g, x, y, width, height, thickness, border_1, border_2);
   }

   public static void paint2DCell(Graphics g, int x, int y, int width , int height, int thickness,
      Color border_1, Color border_2) {

      final Color color = g.getColor();

      // Decrementing first makes x2 and y2 the last pixel inside the cell: for x 0 and width 10,
      // x2 is 9.
      width--;
      int x2 = x + width;
      height--;
      int y2 = y + height;

      // Each pass draws one ring, border_1 on the top and left and border_2 on the bottom and
      // right, then moves every edge one pixel inward. Thickness therefore sets how many rings
      // deep the bevel is.
      while (thickness > 0) {
         g.setColor(border_1);
         g.drawLine(x, y, x2 - 1, y);
         g.drawLine(x, y, x, y2 - 1);

         g.setColor(border_2);
         g.drawLine(x + 1, y2, x2, y2);
         g.drawLine(x2, y + 1, x2, y2);

         thickness--;
         x++;
         y++;
         x2--;
         y2--;
      }

      g.setColor(color);
   }

   public static void paintCell(Graphics g, int x, int y, int width , int height, Color cell, Color border) {

      final Color color = g.getColor();

      g.setColor(cell);
      g.fillRect(x, y, width, height);
      g.setColor(border);
      // Only the top and left edges get the border colour.
      g.fillRect(x, y, width, 1);
      g.fillRect(x, y, 1, height);

      g.setColor(color);
   }

   public static void paintCell(Graphics g, int x, int y, int width , int height, Color border) {

      final Color color = g.getColor();

      g.setColor(border);
      g.fillRect(x, y, width, 1);
      g.fillRect(x, y, 1, height);

      g.setColor(color);
   }

   public static void paintButton(Graphics g, int x, int y, int width , int height, Color border_1, Color border_2) {

      paint2DCell(g, x, y, width, height, 2, border_1, border_2);
   }

   public static void paintButton(Graphics g, int x, int y, int width , int height, String str,
      Color str_color, Color border_1, Color border_2) {

      paint2DCell(g, x, y, width, height, 2, border_1, border_2);
      paintString(g, x, y, width, str, str_color);
   }

   public static void paintButton(Graphics g, int x, int y, int width , int height,
      Icon icon, Color border_1, Color border_2) {

      paint2DCell(g, x, y, width, height, 2, border_1, border_2);
      // The icon is drawn at the cell's top-left corner, not centred.
      icon.paintIcon(null, g, x, y);
   }

   public static void paintString(Graphics g, int x, int y, int cell_width, String str, Color str_color) {

      int width = g.getFontMetrics().stringWidth(str);
      int height = g.getFontMetrics().getAscent();

      g.setColor(str_color);
      // Centres the text horizontally in cell_width with a one-pixel shift right, and puts the
      // baseline at y plus the font ascent minus two. A 20-pixel string in a 40-pixel cell at x 0
      // starts at 0 + 20 - 10 + 1 = 11.
      g.drawString(str, x + cell_width / 2 - width / 2 + 1, y + height - 2);
   }

   public static void paintLabel(Graphics g, int x, int y, int width, int height, Color rect_color) {

      Color color = g.getColor();

      g.setColor(rect_color);
      g.fillRect(x, y, width, 1);
      g.fillRect(x, y, 1, height);

      g.setColor(color);
   }

   public static void paintLabel(Graphics g, int x, int y, int width, int height, String str,
      Color str_color, Color border) {

      paintLabel(g, x, y, width, height, border);
      paintString(g, x, y, width, str, str_color);
   }

   public static void paintLabel(Graphics g, int x, int y, int width, int height, Icon icon, Color border) {
      
      paintLabel(g, x, y, width, height, border);
      icon.paintIcon(null, g, x, y);
   }

   private static final Icon MINUS =
      TosIconFactory.makeIcon(PaintHelper.class, "icons/minus.png");

   private static final Icon NUMBERS[] = {
      TosIconFactory.makeIcon(PaintHelper.class, "icons/zero.png"),
      TosIconFactory.makeIcon(PaintHelper.class, "icons/one.png"),
      TosIconFactory.makeIcon(PaintHelper.class, "icons/two.png"),
      TosIconFactory.makeIcon(PaintHelper.class, "icons/three.png"),
      TosIconFactory.makeIcon(PaintHelper.class, "icons/four.png"),
      TosIconFactory.makeIcon(PaintHelper.class, "icons/five.png"),
      TosIconFactory.makeIcon(PaintHelper.class, "icons/six.png"),
      TosIconFactory.makeIcon(PaintHelper.class, "icons/seven.png"),
      TosIconFactory.makeIcon(PaintHelper.class, "icons/eight.png"),
      TosIconFactory.makeIcon(PaintHelper.class, "icons/nine.png")
   };
   /**
    * Place values for paintArabicNumeral, so digits can be at most 6.
    */
   private static int DIGITS[] = {
      1, 10, 100, 1000, 10000, 100000
   };

   public static void paintArabicNumeral(Graphics g, int x, int y, int value, int digits) {

      // the minus sign takes up one of the digit positions
      if (value < 0) {
         MINUS.paintIcon(null, g, x, y);
         value = -value;
	digits--;
	x += NUMBER_WIDTH;
      }

      // Digits are drawn from the highest place down and padded with zeros, and any higher digits
      // are dropped. Value 42 with 4 digits draws 0042, 12345 with 3 draws 345, and -7 with 3
      // draws a minus sign then 07.
      for (int i = digits - 1; i >= 0; i--) {
         NUMBERS[(value / DIGITS[i]) % 10].paintIcon(null, g, x, y);
         x += NUMBER_WIDTH;
      }
   }
}
