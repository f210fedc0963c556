/*
 * Resolves one of two palette color keys against the given look and feel and turns the color into
 * an HTML color string, "#" followed by ColorUtil's RGB hex, so HTML text can follow the current
 * theme.
 */
package com.fenvetro.tos.ui.user.util.html;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.util.ColorUtil;

import java.awt.Color;

public class HtmlColorGetter implements ResourceGetter<String> {

	private final ColorKey darkColorCode;
	private final ColorKey brightColorCode;


	public HtmlColorGetter(ColorKey darkColorCode, ColorKey brightColorCode) {
		this.darkColorCode = darkColorCode;
		this.brightColorCode = brightColorCode;
	}

	public static String getHtmlColor(Color color) {
		return "#" + ColorUtil.getRGBHex(color);
	}

	@Override
	public String getDarkResource(SeahorseLookAndFeel laf) {
		// The dark variant reads darkColorCode and the bright variant below reads brightColorCode,
		// so whichever variant the caller asks for decides which key is used.
		return getHtmlColor(laf.getColorPalette().getColor(darkColorCode));
	}

	@Override
	public String getBrightResource(SeahorseLookAndFeel laf) {
		return getHtmlColor(laf.getColorPalette().getColor(brightColorCode));
	}
}
