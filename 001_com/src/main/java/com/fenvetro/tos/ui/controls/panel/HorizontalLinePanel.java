/*
 * Builds panels that lay their children out in one horizontal row: the constructors pick a layout
 * manager from the gap and alignment, then add the given components in order. A null gap gives the
 * plain HorizontalLineLayout with only an alignment, while a non-null gap gives
 * SeahorseHorizontalLineLayout. FormLinePanel fixes the gap at 0.5.
 */
package com.fenvetro.tos.ui.controls.panel;

import com.fenvetro.tos.ui.controls.layout.HorizontalAlign;
import com.fenvetro.tos.ui.controls.layout.HorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;

import java.awt.Component;
import java.awt.LayoutManager;

/**
 * Panel whose components are ordered in a horizontal line.
 */
public class HorizontalLinePanel extends CustomPanel {

	public HorizontalLinePanel(Float gap, HorizontalAlign align, Component... components) {
		// Starts with no layout; the real one comes from createLayoutManager, which subclasses may
		// override.
		super((LayoutManager) null);

		setLayout(createLayoutManager(gap, align));
		addComponents(components);
	}

	public HorizontalLinePanel(Component... components) {
		this(HorizontalAlign.LEFT, components);
	}

	public HorizontalLinePanel(HorizontalAlign align, Component... components) {
		super((LayoutManager) null);

		setLayout(createLayoutManager(null, align));
		addComponents(components);
	}

	protected LayoutManager createLayoutManager(Float gap, HorizontalAlign align) {
		return gap == null
				? new HorizontalLineLayout(align)
				: new SeahorseHorizontalLineLayout(gap, align);
	}

	protected void addComponents(Component... components) {
		for (Component component : components) {
			// Null entries are skipped, so callers may pass optional components directly.
			if (component != null) {
				add(component);
			}
		}
	}

	public static class FormLinePanel extends HorizontalLinePanel {

		public FormLinePanel(Component... components) {
			this(HorizontalAlign.LEFT, components);
		}

		public FormLinePanel(HorizontalAlign align, Component... components) {
			super(0.5F, align, components);
		}

	}

}
