/*
 * Icon-font arrow button for a spinner: INCREMENT shows the increment glyph, DECREMENT the
 * decrement glyph, and both use the up/down button size scheme.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.spinner;

import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseButtonDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.button.EmbeddedButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

public class SpinnerUpDownButton extends EmbeddedButton {

	public SpinnerUpDownButton(Side side) {
		super(side == Side.INCREMENT ? IconFontCharacter.SPINNER_INCREMENT : IconFontCharacter.SPINNER_DECREMENT);
		this.setSizeSchemeGetter(SeahorseButtonDefaults.SPINNER_UP_DOWN_BUTTON_SIZE_SCHEME);
	}

	public enum Side {
		INCREMENT, DECREMENT
	}
}
