package com.fenvetro.tos.ui.controls.panel;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

/**
 * Fading panel provides ability to make it transparent at one of its sides
 * and fade it to the original background color over some distance.
 */
public class FadingPanel extends CustomPanel implements LAFAware {

	/**
	 * Only values 1 to 4 select a side; any other value leaves all four strip widths at zero, so
	 * the whole panel is painted solid.
	 */
	private final int fadingSide;
	private final float fadingLength;
	/**
	 * Pixel widths of the fading strips. At most one is non-zero, and all stay zero until
	 * lookAndFeelUpdated runs.
	 */
	private int topFading;
	private int leftFading;
	private int bottomFading;
	private int rightFading;

	/**
	 * @param fadingSide A fading side number. 1 - top side, 2 - left side, 3 - bottom side, 4 - right side.
	 * @param fadingLength Length of fading in UI-points.
	 */
	public FadingPanel(int fadingSide, float fadingLength) {
		this.fadingSide = fadingSide;
		this.fadingLength = fadingLength;

		// The gradient strips leave partly transparent pixels, so the panel is kept non-opaque to
		// let the parent show through.
		AwrySwingUtil.setForceFalseOpaque(this);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Color background = getBackground();
		// A missing or fully transparent background paints nothing at all, not even the strips.
		if (background == null || background.getAlpha() == 0)
			return;

		Graphics2D g2 = (Graphics2D)g;

		// Fill central non fading part by solid color
		Color oldColor = g2.getColor();
		g2.setColor(background);

		// The solid part excludes the fading strip. For example, width 200 with rightFading 30
		// fills x 0 to 170.
		g2.fillRect(leftFading, topFading, getWidth() - leftFading - rightFading,
				getHeight() - topFading - bottomFading);
		g2.setColor(oldColor);

		// Fill fading parts by gradients
		Paint oldPaint = g2.getPaint();
		Color transparent = new Color(0, 0, 0, 0);
		if (topFading > 0) {
			// Each gradient runs from transparent at the outer edge to the background colour at
			// the strip's inner edge.
			g2.setPaint(new GradientPaint(0, 0, transparent, 0, topFading, background));
			g2.fillRect(0, 0, getWidth(), topFading);
		}
		if (leftFading > 0) {
			g2.setPaint(new GradientPaint(0, 0, transparent, leftFading, 0, background));
			g2.fillRect(0, 0, leftFading, getHeight());
		}
		if (bottomFading > 0) {
			g2.setPaint(new GradientPaint(0, getHeight(), transparent,
					0, getHeight() - bottomFading, background));
			g2.fillRect(0, getHeight() - bottomFading, getWidth(), bottomFading);
		}
		if (rightFading > 0) {
			g2.setPaint(new GradientPaint(getWidth(), 0, transparent,
					getWidth() - rightFading, 0, background));
			g2.fillRect(getWidth() - rightFading, 0, rightFading, getHeight());
		}
		g2.setPaint(oldPaint);
	}

	@Override
	public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
		FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
		int fadingLengthPx = fontSizeResolver.convertFontSizeToPixels(fadingLength);
		// Example: fadingSide 4 sets rightFading to the converted length and the other three to 0.
		topFading = fadingSide == 1 ? fadingLengthPx : 0;
		leftFading = fadingSide == 2 ? fadingLengthPx : 0;
		bottomFading = fadingSide == 3 ? fadingLengthPx : 0;
		rightFading = fadingSide == 4 ? fadingLengthPx : 0;
	}

}
