/*
 * Loads the fx map's pictures from the look-and-feel defaults, keyed by strings, and keeps them in
 * static fields that are filled once when the class is first used. Most entries are rasterized
 * into ARGB BufferedImages of the icon's own size. The arrow and city entries stay as Icons.
 * BACKGROUND and POPUP_BACKGROUND are not final, so updateUI can render them again from the
 * current defaults, while every final field keeps what was loaded at class initialization.
 */
package com.fenvetro.tos.ui.user.gadgets.fxmap;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.UIManager;

import org.jetbrains.annotations.NonNls;

/**
 * Holds only static data; its initializers run in declaration order on first access, so every key
 * read here must already be registered with UIManager by then.
 */
@NonNls
public class ForexCurrencyMapResources {

	/**
	 * Not final so updateUI can replace it; anyone who copied the old reference keeps drawing the
	 * old image.
	 */
	public static BufferedImage BACKGROUND = getImage("fxmap.background");

	public static final BufferedImage MIDDLE_LINE = getImage("fxmap.middleline");

	/**
	 * One closed and one open image for each of the eleven currency codes, each rasterized
	 * separately through getImage.
	 */
	public static final BufferedImage CURRENCY_AUD_CLOSED = getImage("fxmap.currency.aud.closed");
	public static final BufferedImage CURRENCY_AUD_OPEN = getImage("fxmap.currency.aud.open");
	public static final BufferedImage CURRENCY_CAD_CLOSED = getImage("fxmap.currency.cad.closed");
	public static final BufferedImage CURRENCY_CAD_OPEN = getImage("fxmap.currency.cad.open");
	public static final BufferedImage CURRENCY_CHF_CLOSED = getImage("fxmap.currency.chf.closed");
	public static final BufferedImage CURRENCY_CHF_OPEN = getImage("fxmap.currency.chf.open");
	public static final BufferedImage CURRENCY_DKK_CLOSED = getImage("fxmap.currency.dkk.closed");
	public static final BufferedImage CURRENCY_DKK_OPEN = getImage("fxmap.currency.dkk.open");
	public static final BufferedImage CURRENCY_EUR_CLOSED = getImage("fxmap.currency.eur.closed");
	public static final BufferedImage CURRENCY_EUR_OPEN = getImage("fxmap.currency.eur.open");
	public static final BufferedImage CURRENCY_GBP_CLOSED = getImage("fxmap.currency.gbp.closed");
	public static final BufferedImage CURRENCY_GBP_OPEN = getImage("fxmap.currency.gbp.open");
	public static final BufferedImage CURRENCY_JPY_CLOSED = getImage("fxmap.currency.jpy.closed");
	public static final BufferedImage CURRENCY_JPY_OPEN = getImage("fxmap.currency.jpy.open");
	public static final BufferedImage CURRENCY_NOK_CLOSED = getImage("fxmap.currency.nok.closed");
	public static final BufferedImage CURRENCY_NOK_OPEN = getImage("fxmap.currency.nok.open");
	public static final BufferedImage CURRENCY_NZD_CLOSED = getImage("fxmap.currency.nzd.closed");
	public static final BufferedImage CURRENCY_NZD_OPEN = getImage("fxmap.currency.nzd.open");
	public static final BufferedImage CURRENCY_SEK_CLOSED = getImage("fxmap.currency.sek.closed");
	public static final BufferedImage CURRENCY_SEK_OPEN = getImage("fxmap.currency.sek.open");
	public static final BufferedImage CURRENCY_USD_CLOSED = getImage("fxmap.currency.usd.closed");
	public static final BufferedImage CURRENCY_USD_OPEN = getImage("fxmap.currency.usd.open");

	/**
	 * Flag images for the same eleven currency codes as the closed and open images above.
	 */
	public static final BufferedImage FLAG_AUD = getImage("fxmap.flag.aud");
	public static final BufferedImage FLAG_CAD = getImage("fxmap.flag.cad");
	public static final BufferedImage FLAG_CHF = getImage("fxmap.flag.chf");
	public static final BufferedImage FLAG_DKK = getImage("fxmap.flag.dkk");
	public static final BufferedImage FLAG_EUR = getImage("fxmap.flag.eur");
	public static final BufferedImage FLAG_GBP = getImage("fxmap.flag.gbp");
	public static final BufferedImage FLAG_JPY = getImage("fxmap.flag.jpy");
	public static final BufferedImage FLAG_NOK = getImage("fxmap.flag.nok");
	public static final BufferedImage FLAG_NZD = getImage("fxmap.flag.nzd");
	public static final BufferedImage FLAG_SEK = getImage("fxmap.flag.sek");
	public static final BufferedImage FLAG_USD = getImage("fxmap.flag.usd");

	/** In negative state we use these three following images */
	public static final BufferedImage PERFORMANCE_BAR_NEGATIVE_BASE = getImage("fxmap.performancebar.negative.base");
	public static final BufferedImage PERFORMANCE_BAR_NEGATIVE_CAP = getImage("fxmap.performancebar.negative.cap");
	public static final BufferedImage PERFORMANCE_BAR_NEGATIVE_MIDDLE = getImage("fxmap.performancebar.negative.middle");
	/** In neutral state we use following images  */
	public static final BufferedImage PERFORMANCE_BAR_NEUTRAL = getImage("fxmap.performancebar.neutral");
	/** In positive state we use these three following images*/
	public static final BufferedImage PERFORMANCE_BAR_POSITIVE_BASE = getImage("fxmap.performancebar.positive.base");
	public static final BufferedImage PERFORMANCE_BAR_POSITIVE_CAP = getImage("fxmap.performancebar.positive.cap");
	public static final BufferedImage PERFORMANCE_BAR_POSITIVE_MIDDLE = getImage("fxmap.performancebar.positive.middle");

	/**
	 * Not final for the same reason as BACKGROUND: updateUI reloads it.
	 */
	public static BufferedImage POPUP_BACKGROUND = getImage("fxmap.popupbg");

	/**
	 * Kept as Icon rather than copied into a buffer, so they are painted by the look-and-feel icon
	 * each time they are drawn.
	 */
	public static final Icon PERFORMANCE_ARROW_NEGATIVE = getIcon("fxmap.performancearrow.negative");
	public static final Icon PERFORMANCE_ARROW_POSITIVE = getIcon("fxmap.performancearrow.positive");

	public static final Icon CITY_ICON_AUD = getIcon("fxmap.cityicon.aud");
	public static final Icon CITY_ICON_CAD = getIcon("fxmap.cityicon.cad");
	public static final Icon CITY_ICON_CHF = getIcon("fxmap.cityicon.chf");
	public static final Icon CITY_ICON_DKK = getIcon("fxmap.cityicon.dkk");
	public static final Icon CITY_ICON_EUR = getIcon("fxmap.cityicon.eur");
	public static final Icon CITY_ICON_GBP = getIcon("fxmap.cityicon.gbp");
	public static final Icon CITY_ICON_JPY = getIcon("fxmap.cityicon.jpy");
	public static final Icon CITY_ICON_NOK = getIcon("fxmap.cityicon.nok");
	public static final Icon CITY_ICON_NZD = getIcon("fxmap.cityicon.nzd");
	public static final Icon CITY_ICON_SEK = getIcon("fxmap.cityicon.sek");
	public static final Icon CITY_ICON_USD = getIcon("fxmap.cityicon.usd");

	/**
	 * No instances: all access goes through the static fields and updateUI.
	 */
	private ForexCurrencyMapResources() {

	}

	/**
	 * Rebuilds only the two non-final images from the current UIManager defaults; all final images
	 * and icons keep the look loaded at class initialization.
	 */
	public static void updateUI() {
		BACKGROUND = getImage("fxmap.background");
		POPUP_BACKGROUND = getImage("fxmap.popupbg");
	}

	/**
	 * Rasterizes an icon by painting it once into a fresh ARGB buffer of its size; for example, a
	 * 20 by 10 icon gives a 20 by 10 image, transparent wherever the icon paints nothing.
	 */
	private static BufferedImage getImage(String key) {
		Icon icon = getIcon(key);

		// Needs a registered icon with positive width and height; a missing key makes icon null,
		// and a zero size is rejected by BufferedImage, either of which fails class initialization
		// when called from a field initializer.
		BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);

        // Passes no component, so the icon is painted at the buffer's top-left corner without any
        // component context.
        icon.paintIcon(null, image.getGraphics(), 0, 0);

        return image;
	}

	/**
	 * UIManager returns null when the key is absent or its value is not an Icon.
	 */
	private static Icon getIcon(String key) {
		return UIManager.getIcon(key);
	}
}
