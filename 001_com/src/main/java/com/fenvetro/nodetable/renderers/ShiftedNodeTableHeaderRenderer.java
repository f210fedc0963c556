/*
 * Header renderer that indents only the first column's caption. It wraps the usual header border
 * in an empty border with a left inset of offsetFs, and uses the plain header border for every
 * other column.
 */
package com.fenvetro.nodetable.renderers;

import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.border.Border;

/**
 * Extended header renderer that shifts content of the first column.
 *
 */
public class ShiftedNodeTableHeaderRenderer extends NodeTableHeaderRenderer {

	private final Border shiftBorder;

	public ShiftedNodeTableHeaderRenderer(float offsetFs) {
		shiftBorder = new SeahorseCompoundBorder(
				new SeahorseEmptyBorder(0.0F, offsetFs, 0.0F, 0.0F),
				headerBorder
		);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// The border is set on every call because one renderer instance draws all columns;
		// otherwise the shift from column 0 would carry over to the columns painted after it.
		setBorder(column == 0 ? shiftBorder : headerBorder);
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
