/*
 * Stacks components in a vertical column: a float gap selects SeahorseVerticalLineLayout, no gap
 * the plain VerticalLineLayout, and FormLinePanel fixes the gap at 1.
 */
package com.fenvetro.tos.ui.controls.panel;

import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;

import java.awt.Component;

/**
 * Panel whose components are ordered in a vertical line.
 */
public class VerticalLinePanel extends CustomPanel {

	public VerticalLinePanel(float gap, Component... components) {
		super(new SeahorseVerticalLineLayout(gap));
		addComponents(components);
	}

	public VerticalLinePanel(Component... components) {
		super(new VerticalLineLayout());
		addComponents(components);
	}

	/**
	 * Each element goes straight to add in order; unlike the horizontal panel, nulls are not
	 * filtered out.
	 */
	protected void addComponents(Component... components) {
		for (Component component : components) {
			add(component);
		}
	}

	public static class FormLinePanel extends VerticalLinePanel {

		public FormLinePanel(Component... components) {
			super(1F, components);
		}

	}
}
