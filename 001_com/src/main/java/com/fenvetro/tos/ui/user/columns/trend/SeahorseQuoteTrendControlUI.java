/*
 * Paints a QuoteTrendControl's trend as a row of bars: the first indicator sits at the right edge
 * and later ones step left until the width is used. Each bar is a top and a bottom square with a
 * thin gap between them. Colors come from a dark or bright QuoteTrendColorScheme picked once in
 * the constructor. Bars beside the trend's separator get cut corners and a wider gap. Property
 * changes on the component are passed, with the look and feel, to LAFAwareUtil.updateIfNeeded.
 */
package com.fenvetro.tos.ui.user.columns.trend;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.user.centrals.quotes.QuoteTrend;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Polygon;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.plaf.LabelUI;

public class SeahorseQuoteTrendControlUI extends LabelUI implements PropertyChangeListener {

	private static final ResourceGetter<QuoteTrendColorScheme> QUOTE_TREND_COLOR_SCHEME_GETTER =
		new ResourceGetter<QuoteTrendColorScheme>() {
			@Override
			public QuoteTrendColorScheme getDarkResource(SeahorseLookAndFeel laf) {
				return new DarkQuoteTrendColorScheme(laf.getColorPalette());
			}

			@Override
			public QuoteTrendColorScheme getBrightResource(SeahorseLookAndFeel laf) {
				return new BrightQuoteTrendColorScheme(laf.getColorPalette());
			}
		};

	private final SeahorseLookAndFeel laf;
	private final QuoteTrendColorScheme colorScheme;
	private final int spacing;

	public SeahorseQuoteTrendControlUI(SeahorseLookAndFeel laf) {
		this.laf = laf;

		// Fixed in pixels when the delegate is built, spacing is both the gap between a bar's
		// squares and the gap between bars.
		spacing = laf.getFontSizeResolver().convertFontSizeToPixels(0.1f);

		colorScheme = LAFUtil.resolve(laf, QUOTE_TREND_COLOR_SCHEME_GETTER);
	}

	@Override
	public void installUI(JComponent c) {
		installDefaults(c);
		installListeners(c);
	}

	protected void installDefaults(JComponent c) {
		c.setBackground(colorScheme.getBackgroundColor());
	}

	protected void installListeners(JComponent c) {
		c.addPropertyChangeListener(this);
	}

	@Override
	public void uninstallUI(JComponent c) {
		uninstallListeners(c);
	}

	protected void uninstallListeners(JComponent c) {
		c.removePropertyChangeListener(this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		LAFAwareUtil.updateIfNeeded(e.getNewValue(), laf);
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		SeahorseUIHints.tuneGraphics(g);

		// Installing this delegate on any other component makes the cast throw ClassCastException;
		// a null trend returns before anything is drawn.
		QuoteTrendControl trendControl = (QuoteTrendControl) c;

		QuoteTrend trend = trendControl.getTrend();

		if (trend == null) {
			return;
		}

		Insets insets = c.getInsets();

		// Two squares and one gap must fit the inner height: a 22 pixel control with 1 pixel top
		// and bottom insets and spacing 2 gives side = (20 - 2) / 2 = 9.
		final int side;
		{
			int availableHeight = c.getHeight() - insets.top - insets.bottom;
			availableHeight -= spacing;
			side = availableHeight / 2;
		}

		int index;
		// Each bar needs side + spacing of width; an inner width of 58 with side 9 and spacing 2
		// gives maxVisible = 58 / 11 = 5, and the loop stops after bar 5.
		final int maxVisible;
		{
			index = 1;
			int availableWidth = c.getWidth() - insets.left - insets.right;
			int barWidth = side + spacing;
			maxVisible = availableWidth / barWidth;
		}

		final int separatorIndex = trend.getSeparatorPointer();

		for (QuoteTrend.QuoteTrendIndicator quoteTrendIndicator : trend) {
			final Color topColor;
			final Color bottomColor;

			// Single-color indicators use one color for both squares, which also lets paintBar
			// fill the gap; the two mixed indicators color the squares differently.
			switch (quoteTrendIndicator) {
			case GREEN:
				topColor = colorScheme.getWeakBullColor();
				bottomColor = topColor;
				break;

			case RED:
				topColor = colorScheme.getWeakBearColor();
				bottomColor = topColor;
				break;

			case BRIGHT_GREEN:
				topColor = colorScheme.getStrongBullColor();
				bottomColor = topColor;
				break;

			case BRIGHT_RED:
				topColor = colorScheme.getStrongBearColor();
				bottomColor = topColor;
				break;

			case RED_OVER_GREEN:
				topColor = colorScheme.getWeakBearColor();
				bottomColor = colorScheme.getWeakBullColor();
				break;

			case GREEN_OVER_RED:
				topColor = colorScheme.getWeakBullColor();
				bottomColor = colorScheme.getWeakBearColor();
				break;

			default:
				throw new IllegalStateException(trend.toString());
			}

			paintBar(g, insets, c.getWidth(), side, spacing, index, separatorIndex, topColor, bottomColor);

			if (++index > maxVisible) {
				break;
			}
		}
	}


	/**
	 * @param index indexing starts with {@code 1}
	 */
	private static void paintBar(Graphics g, Insets insets, int controlWidth, int side, int spacing, int index, int separatorIndex, Color topColor, Color bottomColor) {
		final int cornerSize = side / 2;
		// Bar 1's right edge sits on the right inset and each later bar moves left by side +
		// spacing; with width 60, right inset 1, side 9 and spacing 2, bars start at x = 50, 39,
		// 28.
		int x = controlWidth + spacing - insets.right - index * (side + spacing);
		int y = insets.top;

		g.setColor(topColor);
		paint(g, x, y, side, spacing, cornerSize, index, separatorIndex, true);

		y += side;

		// The gap is filled only when both colors match, so a mixed bar shows a background line
		// between halves; beside the separator the strip takes the same narrowed width as the
		// squares.
		if (TosMath.equals(bottomColor, topColor)) {
			if (index == separatorIndex) {
				g.fillRect(x + spacing, y, side - spacing, spacing);
			} else if (index == separatorIndex + 1 && index != 0) {
				g.fillRect(x, y, side - spacing, spacing);
			} else {
				g.fillRect(x, y, side, spacing);
			}
		}

		y += spacing;

		g.setColor(bottomColor);
		paint(g, x, y, side, spacing, cornerSize, index, separatorIndex, false);
	}

	private static void paint(Graphics g, int x, int y, int side, int spacing, int cornerSize, int index,
							  int separatorIndex, boolean top) {
		// The bar at separatorIndex loses spacing on its left, and its left neighbor loses spacing
		// on its right, so the gap between them is three times spacing, 6 pixels for spacing 2.
		if (index == separatorIndex) {
			paintEnding(g, x, y, side, spacing, cornerSize, top, true);
		} else if (index == separatorIndex + 1 && index != 0) {
			paintEnding(g, x, y, side, spacing, cornerSize, top, false);
		} else {
			g.fillRect(x, y, side, side);
		}
	}

	private static void paintEnding(Graphics g, int x, int y, int side, int spacing, int cornerSize, boolean top,
									boolean left) {
		final int y1 = y;
		final int y2 = y + side;
		final int x1 = x + (left ? spacing : 0);
		final int x2 = x + side - (left ? 0 : spacing);

		Polygon p = new Polygon();

		// Only the outer corners facing the separator are cut: the top square's upper corner and
		// the bottom square's lower corner, on the left when left is true and on the right
		// otherwise.
		if (left) {
			if (top) {
				p.addPoint(x1, y2);
				p.addPoint(x1, y1 + cornerSize);
				p.addPoint(x1 + cornerSize, y1);
				p.addPoint(x2, y1);
				p.addPoint(x2, y2);
			} else {
				p.addPoint(x1, y1);
				p.addPoint(x1, y1 + cornerSize);
				p.addPoint(x1 + cornerSize, y2);
				p.addPoint(x2, y2);
				p.addPoint(x2, y1);
			}
		} else {
			if (top) {
				p.addPoint(x1, y2);
				p.addPoint(x1, y1);
				p.addPoint(x1 + cornerSize, y1);
				p.addPoint(x2, y1 + cornerSize);
				p.addPoint(x2, y2);
			} else {
				p.addPoint(x1, y1);
				p.addPoint(x2, y1);
				p.addPoint(x2, y1 + cornerSize);
				p.addPoint(x1 + cornerSize, y2);
				p.addPoint(x1, y2);
			}
		}

		g.fillPolygon(p);
	}
}
