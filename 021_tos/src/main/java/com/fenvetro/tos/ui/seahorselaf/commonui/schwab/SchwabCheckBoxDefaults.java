/*
 * Defines the default font, color-scheme getters and size-scheme getter for this style's check
 * boxes. The color getters return the radio-button color scheme type, so check boxes are colored
 * through that shared scheme type.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.RadioButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.CheckBoxSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

public class SchwabCheckBoxDefaults {
	private SchwabCheckBoxDefaults() {}
	
	public static final FontSettings FONT_SETTINGS = FontSettings.SCHWAB_FONT_SETTINGS;
	public static final ResourceGetter<RadioButtonColorScheme> COLOR_SCHEME_GETTER =
		SchwabUIUtil.createColorGetter(scheme -> scheme.getCheckBoxColorScheme());
	/**
	 * Alternative getter that picks the scheme's green check box colors.
	 */
	public static final ResourceGetter<RadioButtonColorScheme> GREEN_COLOR_SCHEME_GETTER =
		SchwabUIUtil.createColorGetter(scheme -> scheme.getGreenCheckBoxColorScheme());
	public static final ResourceGetter<CheckBoxSizeScheme> SIZE_SCHEME_GETTER =
		SchwabUIUtil.createSizeGetter(scheme -> scheme.getCheckBoxSizeScheme());
}
