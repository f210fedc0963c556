/*
 * Frames the easel with a 7-pixel band at top and bottom and 2 pixels at each side. It marks that
 * band with grid ticks, fixed-line marks and the resize trackers, reading every position from the
 * owning Chart.
 */
package com.fenvetro.tos.chart;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.border.AbstractBorder;

public class EaselBorder extends AbstractBorder {

    private final static ResourceGetter<Color> BORDER_COLOR_GETTER
            = (ResourceGetter) new SimpleColorGetter(ColorKey.D_104, ColorKey.B_204);

	private static final long serialVersionUID = -5761601142145080122L;
	static final int THICKNESS = 7;

	private final Chart owner;

	EaselBorder(Chart c) {
		owner = c;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Color color = LAFUtil.resolve(LAFUtil.getCurrent(c), BORDER_COLOR_GETTER);
        // frame
		g.setColor(color);
		// Two nested outlines form the outer frame. The loop then clears rows 2 to 6 at top and
		// bottom with the component background by drawing rectangles of shrinking height.
		g.drawRect(x, y, width - 1, height - 1);
		g.drawRect(x + 1, y + 1, width - 3, height - 3);
		g.setColor(c.getBackground());
		for (int i = 2; i < THICKNESS; i++)
			g.drawRect(x + 1, y + i, width - 3, height - i - i - 1);
		g.setColor(color);
		// grid ticks at top and bottom

		for (int i = 0; i < owner.getXGridAxis().length; i++) {
			// The 2 offsets by the left inset to match the grid's client-area x; each tick is 2
			// pixels wide and appears in both the top and bottom bands.
			int px = x + 2 + owner.getXGridAxis().pts[i].x;
			g.drawLine(px, y + height - 1 - 6, px, y + height - 3);
			g.drawLine(px, y + 2, px, y + THICKNESS - 1);
			g.drawLine(px + 1, y + height - 1 - 6, px + 1, y + height - 3);
			g.drawLine(px + 1, y + 2, px + 1, y + THICKNESS - 1);
		}

		// fixed x lines
		Rectangle rc = owner.getEaselArea();
		Span sp = owner.getTranslator().range().x();

		for (int i = 0; i < owner.x_lines.size(); i++) {
			Chart.FixedGridLine fgl = owner.x_lines.get(i);

			// Fixed x lines get a mark in the bottom band only, scaled by the same linear mapping
			// paintGrid uses.
			int px = x + THICKNESS + (int) Math.round((fgl.where - sp.min()) / sp.distance() * (double) (rc.width - 1));

			g.setColor(fgl.color);

			g.drawLine(px, y + height - 1 - 6, px, y + height - 3);
		}

		// fixed y lines
		sp = owner.getTranslator().range().y();
		for (int i = 0; i < owner.y_lines.size(); i++) {
			Chart.FixedGridLine fgl = owner.y_lines.get(i);

			int py = y + height - 1 - THICKNESS - (int) Math.round((fgl.where - sp.min()) / sp.distance() * (double) (rc.height - 1));

			g.setColor(fgl.color);
			// Fixed y lines get a short mark across the left edge.
			g.drawLine(x + 2, py, x + THICKNESS - 1, py);
		}

		// resizing tracker
		g.setColor(owner.getResizerColor());
		if (owner.getXResizing() >= 0)
			g.drawLine(owner.getXResizing(), y + height - 1 - 6, owner.getXResizing(), y + height - 3);
		if (owner.getYResizing() >= 0)
			g.drawLine(x + 2, owner.getYResizing(), x + THICKNESS - 1, owner.getYResizing());
	}

	public Insets getBorderInsets(Component c) {
		// Must match the band paintBorder draws, because getClientArea and the grid layout both
		// depend on these insets.
		return new Insets(THICKNESS, 2, THICKNESS, 2);
	}

	public Insets getBorderInsets(Component c, Insets insets) {
		insets.bottom = insets.top = THICKNESS;
		insets.right = insets.left = 2;
		return insets;
	}

	/**
	 * Every inset pixel is painted: the frames cover the outer two rows and the side columns, and
	 * the background rectangles fill rows 2 to 6.
	 */
	public boolean isBorderOpaque() {
		return true;
	}
}
