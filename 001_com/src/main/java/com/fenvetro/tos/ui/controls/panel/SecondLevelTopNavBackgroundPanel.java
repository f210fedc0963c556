/*
 * Gives a panel its colors from the header scheme of the second-level top navigation tabbed pane,
 * and its height from the look and feel's header size scheme. Both are set as resource getters
 * that take the look and feel as input. The minimum size is tied to the preferred size.
 */
package com.fenvetro.tos.ui.controls.panel;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.HeaderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.Dimension;
import java.awt.LayoutManager;

public class SecondLevelTopNavBackgroundPanel extends CustomPanel {

	/**
	 * Static and shared, so every instance uses the same getter and resolves the scheme from the
	 * look and feel it is given.
	 */
	protected static final ResourceGetter<HeaderColorScheme> COLOR_SCHEME_GETTER = new SingleResourceGetter<>(laf ->
			laf.getColorScheme().getTopNavSecondTabbedPaneColorScheme().getHeaderColorScheme());

	public SecondLevelTopNavBackgroundPanel(LayoutManager layout) {
		super(layout);

		// Only the height argument is given; the first argument is left null.
		setLayoutSizeSchemeGetter(new SingleResourceGetter<>(laf ->
				new LayoutSizeSchemeImpl(new FontSizeDimension(null, laf.getControlsSizeScheme().getHeaderSizeScheme().getHeight()))
		));

		setColorSchemeGetter(COLOR_SCHEME_GETTER);
	}

	@Override
	public Dimension getMinimumSize() {
		// The panel is never shrunk below its preferred size.
		return getPreferredSize();
	}
}
