/*
 * One-line flow layout with look-and-feel-scaled gaps that switches off the superclass's container
 * gaps in every constructor. The first two constructors also fix the vertical gap at zero
 * font-size units.
 */
package com.fenvetro.tos.ui.controls.layout.lafaware;

public class SeahorseOneLineFlowNoGapsLayout extends SeahorseOneLineFlowLayout {

	public SeahorseOneLineFlowNoGapsLayout(final Align orientation, final float hgapFs) {
		super(orientation, hgapFs, 0);
		init();
	}

	public SeahorseOneLineFlowNoGapsLayout(final Align orientation, final boolean fillVertically, final float hgapFs) {
		super(orientation, fillVertically, hgapFs, 0);
		init();
	}

	public SeahorseOneLineFlowNoGapsLayout(final Align orientation, final boolean fillVertically, final boolean fillComponents, final float hgapFs, final float vgapFs) {
		super(orientation, fillVertically, fillComponents, hgapFs, vgapFs);
		init();
	}

	/**
	 * Runs after the superclass constructor in each constructor, since the flag is stored in the
	 * superclass.
	 */
	private void init() {
		setAddContainerGaps(false);
	}
}
