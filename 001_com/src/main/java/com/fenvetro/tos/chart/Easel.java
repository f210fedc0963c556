/*
 * Draws the chart's plotting area and turns mouse input into range changes and master callbacks.
 * Painting fills the background and then asks the owning Chart to paint its grid and drawables, so
 * all painted state lives in the chart. Mouse moves and exits report the cursor position to the
 * chart's master, and clicks inside the client area are forwarded to it. Drags pan the
 * translator's range by the pixel delta since the previous drag event, and the release that ends a
 * drag calls rangeChangeStop.
 */
package com.fenvetro.tos.chart;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;

public class Easel extends JComponent {

	private final static ResourceGetter<Color> BACKGROUND_COLOR_GETTER
            = (ResourceGetter) new SimpleColorGetter(ColorKey.D_141, ColorKey.B_201);

	private final Chart owner;
	EaselBorder border;

	/**
	 * Last drag position; (0,0) marks that a press has just happened, so the next drag event only
	 * records its position.
	 */
	private final Point prev = new Point(0, 0);

	private boolean dragging;

	Easel(Chart c) {
		owner = c;
		border = new EaselBorder(c);
		setBorder(border);
		setOpaque(true);
		addMouseMotionListener(new MouseMotionAdapter() {

			public void mouseDragged(MouseEvent e) {
				Easel.this.mouseDragged(e);
			}

			public void mouseMoved(MouseEvent e) {
				Easel.this.owner.getMaster().cursorMoved(e.getX(), e.getY());
				Easel.this.setToolTipText(getToolTipText(e));
			}
		}
		);

		addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
                Easel.this.mouseClicked(e);
			}

			public void mousePressed(MouseEvent e) {
				prev.x = prev.y = 0;
			}

			public void mouseExited(MouseEvent e) {
				Easel.this.owner.getMaster().cursorMoved(-1, -1);
			}

			public void mouseReleased(MouseEvent e) {
				Easel.this.mouseReleased(e);
			}
		}
		);
	}

	/**
	 * Keeps the size from getBounds but moves the origin to the border insets, so the rectangle is
	 * in the easel's own coordinates: a 300x200 easel gives (2, 7, 296, 186).
	 */
	Rectangle getClientArea() {
		Rectangle r = getBounds();
		Insets i = getBorder().getBorderInsets(this);

		r.x = i.left;
		r.y = i.top;
		r.width -= i.left + i.right;
		r.height -= i.top + i.bottom;
		return r;
	}

	/*
	 * fills the background, then paints the grid and the drawables on top
	 */
	protected void paintComponent(Graphics g) {
		Rectangle rc = getBounds();
        Color color = LAFUtil.resolve(LAFUtil.getCurrent(this), BACKGROUND_COLOR_GETTER);
        g.setColor(color);
		g.fillRect(0, 0, rc.width, rc.height);
		owner.paintGrid(g);
		owner.paintDrawables(g);
   }

	private void mouseDragged(MouseEvent e) {
		int nx = e.getX();
		int ny = e.getY();

		dragging = true;
		if (prev.x == 0 && prev.y == 0) {
			prev.x = nx;
			prev.y = ny;
			return;
		}
		int dx = nx - prev.x;
		int dy = ny - prev.y;

		if (dx == 0 && dy == 0)
			return;
		Translator tr = owner.getTranslator();
		Range r = tr.range();
		Range ra = new Range(r);
		boolean changed = false;
		if (owner.isChartXMoveable()) {
			// X shifts by the negated value width of dx so the content follows the pointer; Y adds
			// instead because screen y grows downward. For example, if a dx of 10 converts to 2.5,
			// a range of 100..200 becomes 97.5..197.5.
			ra.x().setMin(r.x().min() - tr.retranslateWidth(owner, dx));
			ra.x().setMax(r.x().max() - tr.retranslateWidth(owner, dx));
			changed = true;
		}
		if (owner.isChartYMoveable()) {
			ra.y().setMin(r.y().min() + tr.retranslateHeight(owner, dy));
			ra.y().setMax(r.y().max() + tr.retranslateHeight(owner, dy));
			changed = true;
		}
		// set new range (when chart is moveable)
		if (owner.isChartMoveable() && changed) {
			// The master may adjust the proposed range before the translator takes it.
			ra = owner.getMaster().changeRange(r, ra);
			tr.setRange(ra);
		}
		// The master hears about the drag even when panning is turned off.
		owner.getMaster().cursorDragged(prev, e.getPoint(), e);
		prev.x = nx;
		prev.y = ny;
	}

	private void mouseClicked(MouseEvent e) {
		Rectangle rc = owner.getEaselArea();
		// Clicks on the border are ignored.
		if (rc.contains(e.getPoint())) {
			owner.getMaster().onClick(owner, e);
		}
	}

	private void mouseReleased(MouseEvent e) {
		// Only a release that ends a drag signals the end of a range change.
		if (dragging)
			owner.getMaster().rangeChangeStop(e.getPoint());
		dragging = false;
	}

	public String getToolTipText(MouseEvent event) {
		return owner.getToolTipText(event);
	}
}
