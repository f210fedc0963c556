/*
 * Draws one click as a ring that grows from nothing to clickSize while its colour fades from start
 * to end over lifeTime milliseconds, then draws nothing. The owner sets its bounds and scale and
 * polls isDead to remove it. Defaults are 35 pixels, 1000 ms, white to black.
 */
package com.fenvetro.media.playback;

import com.fenvetro.logging.Logging;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

class MouseClick extends JComponent {

	private static final Logging log = Logging.getLogging(MouseClick.class);
	
	static {
		log.configureDebugEnabled(false);
	}
	
	private final int clickSize;
	private final long lifeTime;
	private final long clickTime;
	private final int clickX;
	private final int clickY;
	private final Color start;
	private final Color end;
	private double scale = 1.0D;
	
	MouseClick(int clickX, int clickY) {
		this(35, 1000L, System.currentTimeMillis(), clickX, clickY, Color.WHITE, Color.BLACK);
	}
	
	MouseClick(int clickSize, long lifeTime, long clickTime, int clickX, int clickY, Color start, Color end) {
		this.clickSize = clickSize;
		this.lifeTime = lifeTime;
		this.clickTime = clickTime;
		this.clickX = clickX;
		this.clickY = clickY;
		this.start = start;
		this.end = end;
	}

	public int getClickSize() {
		return clickSize;
	}
	
	public int getClickX() {
		return clickX;
	}
	
	public int getClickY() {
		return clickY;
	}
	
	public void setScale(double scale) {
		this.scale = scale;
	}
	
	public boolean isDead() {
		return System.currentTimeMillis() - clickTime > lifeTime;
	}

	public void paint(Graphics g) {
		long time = System.currentTimeMillis();
		if (time - clickTime > lifeTime)
			return;
		// At 250 ms of 1000, ec 0.25 gives grey 0.75*255 = 191 and, at scale 1, size 8 offset by
		// (35 - 8) / 2 = 13.
		double ec = (double)(time - clickTime) / lifeTime;
		double sc = 1.0D - ec;
		int red = (int)(sc * start.getRed() + ec * end.getRed());
		int green = (int)(sc * start.getGreen() + ec * end.getGreen());
		int blue = (int)(sc * start.getBlue() + ec * end.getBlue());
		g.setColor(new Color(red, green, blue));
		int size = (int)(scale * ec * clickSize);
		g.drawOval(((int)(scale * clickSize) - size) / 2, ((int)(scale * clickSize) - size) / 2, size, size);
	}

}
