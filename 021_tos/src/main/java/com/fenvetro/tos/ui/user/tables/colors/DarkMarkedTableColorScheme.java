/*
 * Colours table rows in the dark theme, giving rows the supplied predicate accepts the marked-row
 * palette colour and leaving every other row to the inherited colouring.
 */
package com.fenvetro.tos.ui.user.tables.colors;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTableColorScheme;

import java.awt.Color;
import java.util.function.IntPredicate;

/**
 * {@link DarkTableColorScheme} used for table components which uses rows background colors based on row index.
 */
public class DarkMarkedTableColorScheme extends DarkTableColorScheme {

	/**
	 * Tested with each row index when a row colour is requested.
	 */
	private final IntPredicate isMarkedRow;

	/**
	 * Selection and focus sub-schemes are read from the look-and-feel's colour scheme when this
	 * object is built.
	 */
	public DarkMarkedTableColorScheme(final SeahorseLookAndFeel laf, final IntPredicate isMarkedRow) {
		super(laf.getColorPalette(),
				laf.getColorScheme().getTableSelectionColorScheme(),
				laf.getColorScheme().getFocusColorScheme());
		this.isMarkedRow = isMarkedRow;
	}

	@Override
	public Color getRowColor(final int row) {
		// A marked row takes precedence over the parent's colour for that index.
		if (isMarkedRow.test(row)) {
			return colorPalette.getColor(ColorKey.D_MARKED_TABLE_ROW);
		}
		return super.getRowColor(row);
	}
}
