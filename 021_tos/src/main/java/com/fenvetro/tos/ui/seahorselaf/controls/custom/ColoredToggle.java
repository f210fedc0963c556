/*
 * A two-state toggle that comes with its own colour scheme provider instead of the default toggle
 * colours. The provider builds a bright or a dark scheme from the look and feel's current palette.
 * Each scheme subclass overrides only the label, border and body colours, and takes everything
 * else, including a focus scheme made from the same palette, from its base scheme.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ToggleColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightFocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightToggleColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkFocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkToggleColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.Color;

public class ColoredToggle extends CustomToggle {

	/**
	 * Each call creates a new scheme object from the palette it is handed, so a palette change
	 * shows up the next time a scheme is fetched. The code that calls the getter decides whether
	 * the dark or the bright method runs.
	 */
	private static final ResourceGetter<ToggleColorScheme> COLOR_GETTER = new ResourceGetter<ToggleColorScheme>() {
		@Override
		public ToggleColorScheme getDarkResource(SeahorseLookAndFeel laf) {
			return new DarkLTPMToggleColorScheme(laf.getColorPalette());
		}

		@Override
		public ToggleColorScheme getBrightResource(SeahorseLookAndFeel laf) {
			return new BrightLTPMToggleColorScheme(laf.getColorPalette());
		}
	};

	/**
	 * Basic constructor
	 * 
	 * @param offText
	 *            - text of off toggle state
	 * @param onText
	 *            - text of on toggle state
	 */
	public ColoredToggle(String offText, String onText) {
		// The one-argument-less form always uses the shared default provider. Callers that want
		// other colours pass their own getter to the three-argument constructor.
		this(offText, onText, COLOR_GETTER);
	}

	/**
	 * Full attributes constructor
	 * 
	 * @param offText
	 *            - text of off toggle state
	 * @param onText
	 *            - text of on toggle state
	 * @param colorSchemeResourceGetter
	 *            - colors provider
	 */
	public ColoredToggle(String offText, String onText, ResourceGetter<ToggleColorScheme> colorSchemeResourceGetter) {
		super(offText, onText);
		// The getter is set after the base constructor finishes, so it replaces whatever provider
		// the base toggle set up.
		setColorSchemeGetter(colorSchemeResourceGetter);
	}

	/**
	 * In the bright variant every left-side element uses one key, B_228. The right side uses B_226
	 * for its borders and body but B_227 for the selected label text.
	 */
	public static class BrightLTPMToggleColorScheme extends BrightToggleColorScheme {

		public BrightLTPMToggleColorScheme(ColorPalette colorPalette) {
			// The focus colours come from the stock bright focus scheme built over the same
			// palette, so only the overridden getters differ from the bright default.
			super(colorPalette, new BrightFocusColorScheme(colorPalette));
		}

		@Override
		public Color getLeftLabelSelectedColor() {
			return this.colorPalette.getColor(ColorKey.B_228);
		}

		@Override
		public Color getRightLabelSelectedColor() {
			return this.colorPalette.getColor(ColorKey.B_227);
		}

		@Override
		public Color getTopBorderLeftColor() {
			return this.colorPalette.getColor(ColorKey.B_228);
		}

		@Override
		public Color getTopBorderRightColor() {
			return this.colorPalette.getColor(ColorKey.B_226);
		}

		@Override
		public Color getBottomBorderLeftColor() {
			return this.colorPalette.getColor(ColorKey.B_228);
		}

		@Override
		public Color getBottomBorderRightColor() {
			return this.colorPalette.getColor(ColorKey.B_226);
		}

		@Override
		public Color getBodyLeftColor() {
			return this.colorPalette.getColor(ColorKey.B_228);
		}

		@Override
		public Color getBodyRightColor() {
			return this.colorPalette.getColor(ColorKey.B_226);
		}

	}

	/**
	 * Unlike the bright variant, the dark variant gives each label, border edge and body half its
	 * own palette key, eight keys in all.
	 */
	public static class DarkLTPMToggleColorScheme extends DarkToggleColorScheme {

		public DarkLTPMToggleColorScheme(ColorPalette colorPalette) {
			// It is paired with the dark focus scheme from the same palette, just as the bright
			// variant is paired with the bright focus scheme.
			super(colorPalette, new DarkFocusColorScheme(colorPalette));
		}

		@Override
		public Color getLeftLabelSelectedColor() {
			return this.colorPalette.getColor(ColorKey.D_118);
		}

		@Override
		public Color getRightLabelSelectedColor() {
			return this.colorPalette.getColor(ColorKey.D_129);
		}

		@Override
		public Color getTopBorderLeftColor() {
			return this.colorPalette.getColor(ColorKey.D_136);
		}

		@Override
		public Color getTopBorderRightColor() {
			return this.colorPalette.getColor(ColorKey.D_131);
		}

		@Override
		public Color getBottomBorderLeftColor() {
			return this.colorPalette.getColor(ColorKey.D_117);
		}

		@Override
		public Color getBottomBorderRightColor() {
			return this.colorPalette.getColor(ColorKey.D_129);
		}

		@Override
		public Color getBodyLeftColor() {
			return this.colorPalette.getColor(ColorKey.D_120);
		}

		@Override
		public Color getBodyRightColor() {
			return this.colorPalette.getColor(ColorKey.D_130);
		}

	}

}
