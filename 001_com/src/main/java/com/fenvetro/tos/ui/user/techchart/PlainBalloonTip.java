/*
 * A BalloonTip whose size and color schemes come from two static getters passed to the superclass
 * constructor. The size scheme is a single shared instance with zero content margins and small
 * border, arc, margin and shadow values. The color getter builds a new dark or bright scheme on
 * each request, from the look and feel's current palette.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BalloonTipColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.BalloonTipMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.techchart.size.BrightPlainBalloonTipColorScheme;
import com.fenvetro.tos.ui.user.techchart.size.DarkPlainBalloonTipColorScheme;

import java.awt.Window;

/** Simple balloon tip with a thin border and no content margins.
 *
 */
public class PlainBalloonTip extends BalloonTip {

	/**
	 * The static getters are initialized when the class loads, so they are already set when this
	 * constructor passes them to super, even though they are declared below it.
	 */
	public PlainBalloonTip(Window owner) {
		super(PLAIN_SIZE_SCHEME_GETTER, PLAIN_COLOR_SCHEME_RESOURCE_GETTER, owner);
	}

	/**
	 * Content margins are zero, so the content sits directly against the thin border. The
	 * remaining sizes are small fixed values.
	 */
	private static final BalloonTipMenuSizeScheme TRADE_BALLOON_TIP_MENU_SIZE_SCHEME = new BalloonTipMenuSizeScheme() {

		@Override
		public float getPopupContentVerticalMargin() {
			return 0f;
		}

		@Override
		public float getPopupContentHorizontalMargin() {
			return 0f;
		}

		public Float getPopupBorderThickness() {
			return 0.1f;
		}

		public float getPopupArcMultiplier() {
			return 0.1f;
		}

		public float getPopupVerticalMargin() {
			return 0.3f;
		}

		public float getShadowThickness() {
			return 0.4f;
		}
	};

	/**
	 * The lambda ignores the look and feel, so every request yields the same size scheme instance.
	 */
	public static final ResourceGetter<BalloonTipMenuSizeScheme> PLAIN_SIZE_SCHEME_GETTER =
		new SingleResourceGetter<>(laf -> TRADE_BALLOON_TIP_MENU_SIZE_SCHEME);

	/**
	 * Each call creates a fresh scheme from the palette of the look and feel it is given, choosing
	 * the dark or bright variant according to which method is called.
	 */
	public static final ResourceGetter<BalloonTipColorScheme> PLAIN_COLOR_SCHEME_RESOURCE_GETTER =
		new ResourceGetter<BalloonTipColorScheme>() {
			@Override
			public BalloonTipColorScheme getDarkResource(SeahorseLookAndFeel seahorseLookAndFeel) {
				return new DarkPlainBalloonTipColorScheme(seahorseLookAndFeel.getColorPalette());
			}

			@Override
			public BalloonTipColorScheme getBrightResource(SeahorseLookAndFeel seahorseLookAndFeel) {
				return new BrightPlainBalloonTipColorScheme(seahorseLookAndFeel.getColorPalette());
			}
		};
}
