package com.fenvetro.tos.ui.controls.panel;

import com.fenvetro.tos.ui.seahorselaf.commonui.tabs.SeahorseTabbedPaneUI;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLayeredPane;
import javax.swing.JTabbedPane;

/**
 * The container for the tabbed pane, which draws the rightComponent on a topNavBar.
 */
public class TabbedPaneWithRightComponent<P extends JTabbedPane, T extends Component> extends JLayeredPane {

	private final P tabbedPane;
	private final T rightComponent;

	public TabbedPaneWithRightComponent(P tabbedPane, T rightComponent) {
		this.tabbedPane = tabbedPane;
		this.rightComponent = rightComponent;

		// The right component sits one layer above the tabbed pane, so it is painted over the tab
		// row.
		add(tabbedPane, JLayeredPane.DEFAULT_LAYER);
		add(rightComponent, Integer.valueOf(JLayeredPane.DEFAULT_LAYER + 1));
	}

	@Override
	public boolean isOptimizedDrawingEnabled() {
		// The right component overlaps the tabbed pane, so children must not be painted as non-overlapping.
		return false;
	}

	@Override
	public void doLayout() {
		// Layout requires the tabbed pane's UI to be SeahorseTabbedPaneUI; any other UI fails the
		// cast.
		if (tabbedPane != null) {
			tabbedPane.setBounds(0, 0, getWidth(), getHeight());
			// Validate first so the tab geometry is current before the free area of the first row
			// is queried.
			tabbedPane.validate();
			SeahorseTabbedPaneUI ui = (SeahorseTabbedPaneUI) tabbedPane.getUI();
			rightComponent.setBounds(ui.getFreeFirstRowAreaRect());
		}
	}

	public P getTabbedPane() {
		return tabbedPane;
	}

	@Override
	public Dimension getPreferredSize() {
		// Sizes come only from the tabbed pane; the right component never enlarges the container.
		return tabbedPane.getPreferredSize();
	}

	@Override
	public Dimension getMinimumSize() {
		return tabbedPane.getMinimumSize();
	}
}
