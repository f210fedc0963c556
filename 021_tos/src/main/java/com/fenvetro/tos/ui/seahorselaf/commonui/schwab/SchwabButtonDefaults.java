/*
 * Collects the default fonts, color-scheme getters and size-scheme getters used by this style's
 * buttons and toggle buttons. Each getter is built once through the UI util factories and picks
 * one entry from the style's color or controls size scheme. Button UIs choose among them by button
 * type and UI style, so adding a variant means adding a constant here and a matching case in the
 * UI.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab.SchwabColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontFace;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.Spacing;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.schwab.SchwabControlsSizeScheme;

public class SchwabButtonDefaults {
	private SchwabButtonDefaults() {}
	
	public static final FontSettings FONT_SETTINGS = FontSettings.SCHWAB_FONT_SETTINGS;
	/**
	 * Icon glyph font whose size is the LARGE spacing step in font-size units.
	 */
	public static final FontSettings ICON_CHAR_FONT_SETTINGS = new FontSettings(
		FontFace.ICON, new FontSize(Spacing.LARGE.fs())
	);
	/**
	 * Same icon font face, one spacing step larger (XL), for message icons.
	 */
	public static final FontSettings MESSAGE_ICON_CHAR_FONT_SETTINGS = new FontSettings(
		FontFace.ICON, new FontSize(Spacing.XL.fs())
	);
	public static final FontSettings TOGGLE_FONT_SETTINGS = FontSettings.SCHWAB_FONT_SETTINGS;
	/**
	 * Primary getters exist in blue, brown and green; the UI picks one by the look and feel's
	 * style setting.
	 */
	public static final ResourceGetter<ButtonColorScheme> PRIMARY_BUTTON_COLOR_GETTER =
		SchwabUIUtil.createColorGetter(scheme -> scheme.getButtonColorScheme(SchwabColorScheme.Button.PRIMARY_BLUE));
	public static final ResourceGetter<ButtonColorScheme> PRIMARY_BROWN_BUTTON_COLOR_GETTER =
		SchwabUIUtil.createColorGetter(scheme -> scheme.getButtonColorScheme(SchwabColorScheme.Button.PRIMARY_BROWN));
	public static final ResourceGetter<ButtonColorScheme> PRIMARY_GREEN_BUTTON_COLOR_GETTER =
		SchwabUIUtil.createColorGetter(scheme -> scheme.getButtonColorScheme(SchwabColorScheme.Button.PRIMARY_GREEN));
	public static final ResourceGetter<ButtonColorScheme> SECONDARY_BUTTON_COLOR_GETTER =
		SchwabUIUtil.createColorGetter(scheme -> scheme.getButtonColorScheme(SchwabColorScheme.Button.SECONDARY));
	public static final ResourceGetter<ButtonColorScheme> ICON_BUTTON_COLOR_SCHEME_GETTER =
		SchwabUIUtil.createColorGetter(scheme -> scheme.getButtonColorScheme(SchwabColorScheme.Button.ICON));
	/**
	 * Toggle variants have only blue and green primaries, so the other styles fall back to blue.
	 */
	public static final ResourceGetter<ButtonColorScheme> PRIMARY_TOGGLE_COLOR_GETTER =
		SchwabUIUtil.createColorGetter(scheme -> scheme.getButtonColorScheme(SchwabColorScheme.Button.PRIMARY_BLUE_TOGGLE));
	public static final ResourceGetter<ButtonColorScheme> PRIMARY_GREEN_TOGGLE_COLOR_GETTER =
		SchwabUIUtil.createColorGetter(scheme -> scheme.getButtonColorScheme(SchwabColorScheme.Button.PRIMARY_GREEN_TOGGLE));
	public static final ResourceGetter<ButtonColorScheme> SECONDARY_TOGGLE_COLOR_GETTER =
		SchwabUIUtil.createColorGetter(scheme -> scheme.getButtonColorScheme(SchwabColorScheme.Button.SECONDARY_TOGGLE));
	public static final ResourceGetter<ComponentColorScheme> TOGGLE_BUTTONS_SEPARATOR_COLOR_GETTER =
		SchwabUIUtil.createColorGetter(scheme -> scheme.getToggleButtonsSeparatorColorScheme());
	/**
	 * Uses the scheme's default button size; the two getters below request the ICON and TOGGLE
	 * size variants explicitly.
	 */
	public static final ResourceGetter<ButtonSizeScheme> SIZE_SCHEME_GETTER =
		SchwabUIUtil.createSizeGetter(scheme -> scheme.getButtonSizeScheme());
	public static final ResourceGetter<ButtonSizeScheme> ICON_BUTTON_SIZE_SCHEME_GETTER =
		SchwabUIUtil.createSizeGetter(scheme -> scheme.getButtonSizeScheme(SchwabControlsSizeScheme.Button.ICON));
	public static final ResourceGetter<ButtonSizeScheme> TOGGLE_SIZE_SCHEME_GETTER =
		SchwabUIUtil.createSizeGetter(scheme -> scheme.getButtonSizeScheme(SchwabControlsSizeScheme.Button.TOGGLE));
}
