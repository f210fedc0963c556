/*
 * Embedded button whose border draws a filled triangle pointing right in a strip on its right
 * edge. The triangle uses the button's state-dependent background color and is combined with the
 * button's regular border.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.spinner;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.BorderWithClipBackgroundInsets;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.ButtonStateProvider;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.SeahorseInvertDrawingCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.ButtonStateProviderImpl;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseButtonDefaults;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseButtonUIUtil;
import com.fenvetro.tos.ui.seahorselaf.controls.button.EmbeddedButton;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Shape;

import javax.swing.AbstractButton;
import javax.swing.border.AbstractBorder;

public class SpinnerModeButton extends EmbeddedButton {
	private final ModeButtonBorder modeButtonBorder;

	public SpinnerModeButton() {
		setSizeSchemeGetter(SeahorseButtonDefaults.SPINNER_MODE_BUTTON_SIZE_SCHEME);
		modeButtonBorder = new ModeButtonBorder();
	}

	@Override
	public void setColorScheme(ButtonColorScheme colorScheme) {
		// Clearing first means getBorder() after super.setColorScheme never returns the previous
		// compound, so repeated calls do not nest compounds inside each other.
		setBorder(null);
		modeButtonBorder.setColorScheme(colorScheme);
		super.setColorScheme(colorScheme);
		setBorder(new SeahorseInvertDrawingCompoundBorder(
				modeButtonBorder,
				getBorder()
		));
	}

	private static class ModeButtonBorder extends AbstractBorder implements BorderWithClipBackgroundInsets, LAFAware {
		private final ButtonStateProvider<AbstractButton> buttonStateProvider = ButtonStateProviderImpl.DEFAULT;
		private int borderWidth;
		private ButtonColorScheme colorScheme;
		private int cachedh;
		private int cachedw;
		private Shape shape;

		@Override
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			// Example: width 40, borderWidth 6, x 0 gives borderx 34; with height 20 the triangle
			// is (34,0), (40,10), (34,19).
			int borderx = x + (width - borderWidth);
			// The polygon is rebuilt only when the size changes; otherwise the cached shape is
			// reused.
			if (cachedh != height || cachedw != width || shape == null) {
				cachedh = height;
				cachedw = width;
				shape = new Polygon(
						new int[]{borderx, width, borderx},
						new int[]{0, height / 2, height - 1},
						3);
			}
			Color bgColor = SeahorseButtonUIUtil.resolveBackgroundColor((AbstractButton) c, colorScheme, buttonStateProvider);
			Graphics2D g2 = (Graphics2D) g;
			g2.setColor(bgColor);
			g2.fill(shape);
		}

		public void setColorScheme(ButtonColorScheme colorScheme) {
			this.colorScheme = colorScheme;
		}

		@Override
		public Insets getBorderInsets(Component c, Insets insets) {
			// Reserves only a right-hand strip of borderWidth pixels, where the triangle is drawn.
			insets.set(0, 0, 0, borderWidth);
			return insets;
		}

		@Override
		public boolean isBorderOpaque() {
			return false;
		}

		/**
		 * Reports the same right strip for background clipping as for the border insets.
		 */
		public Insets getClipBackgroundInsets(Component c, Insets insets) {
			return getBorderInsets(c, insets);
		}

		@Override
		public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
			// 0.35 font-size units in pixels; it stays 0, with no strip and a degenerate triangle,
			// until a look and feel update arrives.
			borderWidth = laf.getFontSizeResolver().convertFontSizeToPixels(0.35f);
		}
	}
}
