/*
 * Drop-down button used as a container. Children go in a left-aligned one-line flow layout, and
 * the text stays fixed at the single-space DEFAULT_TEXT. Enabling or disabling the button cascades
 * to its children.
 */
package com.fenvetro.tos.ui.controls.common;

import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.Util;

public class FlatDropDownPanelButton extends FlatDropDownButton {

	protected static final String DEFAULT_TEXT = " ";

	public FlatDropDownPanelButton() {
		super(DEFAULT_TEXT);
		setLayout(new OneLineFlowLayout(OneLineFlowLayout.Align.LEFT, true, 0, 0));
	}

	@Override
	public void setText(String text) {
		// Only the DEFAULT_TEXT constant itself passes. An equal string created elsewhere still
		// throws.
		if (text != DEFAULT_TEXT) { // identity, not equals
			throw new IllegalStateException("This is panel-like FlatDropDown, add label as component");
		} else {
			super.setText(text);
		}
	}

	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		Util.setChildrenEnabledRecursively(this, b);
	}
}
