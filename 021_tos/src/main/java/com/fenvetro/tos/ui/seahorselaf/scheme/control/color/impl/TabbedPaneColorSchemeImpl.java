/*
 * Aggregates the header scheme and the button scheme for a tabbed pane, returning each exactly as
 * given to the constructor. It computes no colors itself, so callers read every color through
 * whichever schemes were injected.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.HeaderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TabbedPaneColorScheme;

/**
 * Common implementation for the {@link TabbedPaneColorScheme}
 */
public class TabbedPaneColorSchemeImpl implements TabbedPaneColorScheme {

	private final HeaderColorScheme headerColorScheme;

	private final ButtonColorScheme buttonColorScheme;

	public TabbedPaneColorSchemeImpl(HeaderColorScheme headerColorScheme, ButtonColorScheme buttonColorScheme) {
		this.headerColorScheme = headerColorScheme;
		this.buttonColorScheme = buttonColorScheme;
	}

	@Override
	public HeaderColorScheme getHeaderColorScheme() {
		return headerColorScheme;
	}

	@Override
	public ButtonColorScheme getButtonColorScheme() {
		return buttonColorScheme;
	}
}
