/*
 * Styles buttons and toggle buttons for this UI style on top of the common button UI. It supplies
 * a style-specific border, font and size getter, and chooses a default color getter from the
 * component's class, its type and the look and feel's UI style.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.SchwabBorders;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseButtonUI;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabButton;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabToggleButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;

public class SchwabButtonUI extends SeahorseButtonUI {
	public SchwabButtonUI(SeahorseLookAndFeel laf) {
		super(laf);
	}

	/**
	 * Every component shares one singleton instance from the look and feel.
	 */
	public static ComponentUI createUI(JComponent component) {
		SeahorseLookAndFeel laf = LAFUtil.getCurrent(component);
		return laf.getUiSingletons().getSchwabButtonUI();
	}

	@Override
	protected Border createBorder(ButtonColorScheme colorScheme, ButtonSizeScheme sizeScheme) {
		return SchwabBorders.createButtonBorder(uiContext.getFontSizeConverter(),
			colorScheme, sizeScheme);
	}

	@Override
	protected FontSettings getDefaultFontSettings() {
		return SchwabButtonDefaults.FONT_SETTINGS;
	}
	
	@Override
	protected ResourceGetter<ButtonColorScheme> getDefaultColorGetter(JComponent component) {
		Object type;
		if (component instanceof SchwabButton) {
			type = ((SchwabButton) component).getType();
			if (type == SchwabButton.Type.SECONDARY) {
				return SchwabButtonDefaults.SECONDARY_BUTTON_COLOR_GETTER;
			}
		} else if (component instanceof SchwabToggleButton) {
			type = ((SchwabToggleButton) component).getType();
			if (type == SchwabToggleButton.Type.SECONDARY) {
				return SchwabButtonDefaults.SECONDARY_TOGGLE_COLOR_GETTER;
			} else {
				return getDefaultPrimaryToggleColorGetter();
			}
		}
		return getDefaultPrimaryColorGetter();
	}

	private ResourceGetter<ButtonColorScheme> getDefaultPrimaryColorGetter() {
		// GREEN and BROWN pick their own primary colors; any other style uses the blue primary.
		switch (laf.getSchwabUIStyle()) {
			case GREEN:
				return SchwabButtonDefaults.PRIMARY_GREEN_BUTTON_COLOR_GETTER;
			case BROWN:
				return SchwabButtonDefaults.PRIMARY_BROWN_BUTTON_COLOR_GETTER;
			default:
				return SchwabButtonDefaults.PRIMARY_BUTTON_COLOR_GETTER;
		}
	}

	private ResourceGetter<ButtonColorScheme> getDefaultPrimaryToggleColorGetter() {
		// There is no brown toggle variant, so only GREEN differs from the blue default.
		switch (laf.getSchwabUIStyle()) {
			case GREEN:
				return SchwabButtonDefaults.PRIMARY_GREEN_TOGGLE_COLOR_GETTER;
			default:
				return SchwabButtonDefaults.PRIMARY_TOGGLE_COLOR_GETTER;
		}
	}

	@Override
	protected ResourceGetter<ButtonSizeScheme> getDefaultSizeGetter() {
		return SchwabButtonDefaults.SIZE_SCHEME_GETTER;
	}
}
