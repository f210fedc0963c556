/*
 * Horizontal line layout whose gap is given in font-size units and turned into pixels by the
 * Seahorse look and feel in effect for the parent. Each preferred-size, minimum-size and layout
 * call first runs updateLafIfNeeded. When the parent's look and feel is a different object from
 * the cached one, it recomputes the gap through setGap before the superclass measures or places
 * anything. A look-and-feel switch therefore takes effect on the next sizing or layout pass.
 */
package com.fenvetro.tos.ui.controls.layout.lafaware;

import com.fenvetro.tos.ui.controls.layout.HorizontalAlign;
import com.fenvetro.tos.ui.controls.layout.HorizontalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Container;
import java.awt.Dimension;

public class SeahorseHorizontalLineLayout extends HorizontalLineLayout {
	/**
	 * Kept in font-size units so it can be converted again whenever the look and feel changes.
	 */
	private final float gapFs;
	private SeahorseLookAndFeel laf;

	public SeahorseHorizontalLineLayout(final float gapFs) {
		this(gapFs, HorizontalAlign.LEFT);
	}

	public SeahorseHorizontalLineLayout(final float gapFs, final HorizontalAlign orientation) {
		super(orientation);
		this.gapFs = gapFs;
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
		// Identity comparison against the cached instance: laf starts null, so the first non-null
		// look and feel always triggers a conversion, and later passes with the same instance skip
		// it.
		if (laf != currentLaf) {
			laf = currentLaf;
			lookAndFeelUpdated(laf);
		}
	}

	public void lookAndFeelUpdated(final SeahorseLookAndFeel laf) {
		setGap(laf.getFontSizeResolver().convertFontSizeToPixels(gapFs));
	}
}
