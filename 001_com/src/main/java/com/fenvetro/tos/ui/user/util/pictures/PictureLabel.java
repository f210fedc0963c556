/*
 * Shows an image centred over a checkerboard and lets the user drag out a rectangular selection on
 * it with the left mouse button. Mouse points are shifted into image coordinates and clamped to
 * the image. The selection is drawn as a black outline with a white dashed line over it. A
 * repeating 100 ms timer shifts the dash phase while no button is held, so the dashes crawl. A
 * left click clears the selection, and getImage returns either the selected sub-image or the whole
 * image.
 */
package com.fenvetro.tos.ui.user.util.pictures;

import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

class PictureLabel extends JLabel implements ActionListener, MouseListener, MouseMotionListener {

	private final BufferedImage image;
	private final Color bg0, bg1;
	private final Timer t;
	/**
	 * Dash offset, kept in 0..7 by actionPerformed.
	 */
	private float phase = 0;
	/**
	 * Set only by mouseMoved, so a drag starts where the pointer last rested with no button down.
	 */
	private Point start_point;
	private Rectangle selection_rectangle = null;

	private boolean selecting = false;

	public PictureLabel(BufferedImage image, Color bg_1, Color bg_2) {
		super(TosIconFactory.makeIcon(image));
		this.image = image;
		bg0 = bg_1;
		bg1 = bg_2;
		addMouseMotionListener(this);
		addMouseListener(this);
		t = Threads.createTimer(100, this);
		t.setRepeats(true);
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		// The checkerboard is skipped when the clip lies wholly inside the image.
		if (!new Rectangle(getImagePosition(), new Dimension(image.getWidth(), image.getHeight()))
				.contains(g2d.getClipBounds())) {
			// Paint checkerboard background
			g.setColor(bg0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(bg1);
			// Cells are 8 pixels. The <= bounds cover a partial last cell: a width of 20 gives w=2
			// and columns at 0, 8 and 16.
			int w = getWidth() >> 3;
			int h = getHeight() >> 3;
			for (int i = 0; i <= w; i++) {
				for (int j = 0; j <= h; j++) {
					if ((i + j) % 2 == 0)
						g.fillRect(i << 3, j << 3, 8, 8);
				}
			}
		}
		super.paint(g);
		if (hasSelection()) {
			// The selection is stored in image coordinates and shifted into label coordinates for
			// drawing.
			Rectangle rect = new Rectangle(selection_rectangle);
			Point image_position = getImagePosition();
			rect.translate(image_position.x, image_position.y);
			g2d.setColor(Color.BLACK);
			drawRect(g2d, rect);

			Stroke old_stroke = g2d.getStroke();
			// A dense 1-1 dash while a button is held, and a 4-4 dash otherwise.
			Stroke dashed_line_stroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
					1, selecting ? new float[] { 1.0f, 1.0f } : new float[] { 4.0f, 4.0f }, phase);
			g2d.setStroke(dashed_line_stroke);
			g2d.setColor(Color.WHITE);
			drawRect(g2d, rect);
			g2d.setStroke(old_stroke);
		}
	}

	private void drawRect(Graphics g, Rectangle r) {
		// Draws the top and right edges, then the left and bottom edges, as two polylines.
		g.drawPolyline(new int[] { r.x, r.x + r.width, r.x + r.width }, new int[] { r.y, r.y, r.y + r.height }, 3);
		g.drawPolyline(new int[] { r.x, r.x, r.x + r.width }, new int[] { r.y, r.y + r.height, r.y + r.height }, 3);
	}

	private Point getImagePosition() {
		// Subtraction binds before the shift, so this is half the spare space. A 300-wide label
		// with a 200-wide image gives x=50. The value is negative when the label is smaller than
		// the image.
		return new Point(getWidth() - image.getWidth() >> 1, getHeight() - image.getHeight() >> 1);
	}

	public void actionPerformed(ActionEvent e) {
		if (hasSelection() && !selecting) {
			// Counting down and wrapping by 8, the length of the 4+4 pattern, moves the dashes one
			// pixel per tick.
			phase--;
			if (phase < 0)
				phase += 8;
			Rectangle rect = new Rectangle(selection_rectangle);
			Point image_position = getImagePosition();
			rect.translate(image_position.x, image_position.y);
			// The outline's right and bottom pixels lie at x+width and y+height, just outside the
			// rectangle, so the repaint area is grown by one.
			rect.width += 1;
			rect.height += 1;
			repaint(rect);
		}
	}

	public void mouseDragged(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e) && start_point != null) {
			selection_rectangle = getRectangle(start_point, adjustPoint(e.getPoint()));
			// The timer starts on the first drag, not at construction.
			if (!t.isRunning())
				t.start();
			repaint();
		}
	}

	private Rectangle getRectangle(Point p1, Point p2) {
		return new Rectangle(
				Math.min(p1.x, p2.x), Math.min(p1.y, p2.y),
				Math.abs(p2.x - p1.x), Math.abs(p2.y - p1.y));
	}

	public void mouseMoved(MouseEvent e) {
		start_point = adjustPoint(e.getPoint());
	}

	private Point adjustPoint(Point point) {
		Point image_position = getImagePosition();
		Point p = new Point(point);
		p.translate(-image_position.x, -image_position.y);
		// Clamped to 0..width-1, so a drag past the edge stops at the last pixel.
		p.x = Math.max(0, Math.min(p.x, image.getWidth() - 1));
		p.y = Math.max(0, Math.min(p.y, image.getHeight() - 1));
		return p;
	}

	public void mouseClicked(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e)) {
			selection_rectangle = null;
			selecting = false;
			t.stop();
			repaint();
			return;
		}
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
		// Stops the timer once the label leaves the component hierarchy.
		t.stop();
	}

	public void mousePressed(MouseEvent e) {
		selecting = true;
	}

	public void mouseReleased(MouseEvent e) {
		selecting = false;
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public boolean hasSelection() {
		return selection_rectangle != null && selection_rectangle.width > 0 && selection_rectangle.height > 0;
	}

	public BufferedImage getImage() {
		if (hasSelection())
			return image.getSubimage(selection_rectangle.x, selection_rectangle.y,
					selection_rectangle.width + 1, selection_rectangle.height + 1);
		return image;
	}
}
