/*
 * One-line flow layout whose horizontal and vertical gaps are given in font-size units and
 * rescaled to pixels for the parent's Seahorse look and feel. Preferred size, minimum size and
 * layout each call updateLafIfNeeded first. That method compares the parent's current look and
 * feel by identity with the cached one and, on a change, pushes both converted gaps through
 * setHgap and setVgap. The second and third constructors hand the superclass zero pixel gaps; the
 * real gaps are set once a look and feel is found.
 */
package com.fenvetro.tos.ui.controls.layout.lafaware;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.awt.Container;
import java.awt.Dimension;

public class SeahorseOneLineFlowLayout extends OneLineFlowLayout {

	private static final long serialVersionUID = 20150227001L;

	private final float hgapFs;
	private final float vgapFs;
	private SeahorseLookAndFeel laf;

	public SeahorseOneLineFlowLayout(final Align orientation, final float hgapFs, final float vgapFs) {
		super(orientation);
		this.hgapFs = hgapFs;
		this.vgapFs = vgapFs;
	}

	public SeahorseOneLineFlowLayout(final Align orientation, final boolean fillVertically, final float hgapFs, final float vgapFs) {
		super(orientation, fillVertically, 0, 0);
		this.hgapFs = hgapFs;
		this.vgapFs = vgapFs;
	}

	public SeahorseOneLineFlowLayout(final Align orientation, final boolean fillVertically, final boolean fillComponents, final float hgapFs, final float vgapFs) {
		super(orientation, fillVertically, fillComponents, 0, 0);
		this.hgapFs = hgapFs;
		this.vgapFs = vgapFs;
	}

	@Override
	public Dimension preferredLayoutSize(final Container parent) {
		updateLafIfNeeded(parent);
		return super.preferredLayoutSize(parent);
	}

	@Override
	public Dimension minimumLayoutSize(final Container parent) {
		updateLafIfNeeded(parent);
		return super.minimumLayoutSize(parent);
	}

	@Override
	public void layoutContainer(final Container parent) {
		updateLafIfNeeded(parent);
		super.layoutContainer(parent);
	}

	protected void updateLafIfNeeded(final Container parent) {
		SeahorseLookAndFeel currentLaf = LAFUtil.getCurrent(parent);
		// Runs before every measurement as well as before layout, so the gaps are already current
		// even when preferredLayoutSize is called before layoutContainer.
		if (laf != currentLaf) {
			laf = currentLaf;
			lookAndFeelUpdated(laf);
		}
	}

	/**
	 * Both gaps go through the same font-size resolver. Calling this directly does not change the
	 * cached laf, so a later pass with a different look and feel still recomputes.
	 */
	public void lookAndFeelUpdated(final SeahorseLookAndFeel laf) {
		setHgap(laf.getFontSizeResolver().convertFontSizeToPixels(hgapFs));
		setVgap(laf.getFontSizeResolver().convertFontSizeToPixels(vgapFs));
	}
}
