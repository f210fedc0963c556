/*
 * Grid layout with an orientation and maximum row and column counts, whose column and row gaps are
 * given in font-size units. Before every preferred-size, minimum-size or layout call, it looks up
 * the parent's Seahorse look and feel. If that object differs from the cached one, both gaps are
 * converted to pixels and passed to setColumnGap and setRowGap. The superclass therefore always
 * measures with gaps that match the current look and feel.
 */
package com.fenvetro.tos.ui.controls.layout.lafaware;

import com.fenvetro.tos.ui.controls.layout.OrientableGridLayout;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Container;
import java.awt.Dimension;

public class SeahorseOrientableGridLayout extends OrientableGridLayout {
	private final float columnGapFs;
	private final float rowGapFs;
	private SeahorseLookAndFeel laf;

	public SeahorseOrientableGridLayout(final Orientation orientation, final int maxRowCount, final int maxColumnCount, final float columnGapFs, final float rowGapFs) {
		super(orientation, maxRowCount, maxColumnCount);
		this.columnGapFs = columnGapFs;
		this.rowGapFs = rowGapFs;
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
		// The lookup happens on every pass, but conversion happens only when the instance changes,
		// so repeated layouts with one look and feel cost one lookup each.
		SeahorseLookAndFeel currentLaf = LAFUtil.getCurrent(parent);
		if (laf != currentLaf) {
			laf = currentLaf;
			lookAndFeelUpdated(laf);
		}
	}

	public void lookAndFeelUpdated(final SeahorseLookAndFeel laf) {
		setColumnGap(laf.getFontSizeResolver().convertFontSizeToPixels(columnGapFs));
		setRowGap(laf.getFontSizeResolver().convertFontSizeToPixels(rowGapFs));
	}
}
