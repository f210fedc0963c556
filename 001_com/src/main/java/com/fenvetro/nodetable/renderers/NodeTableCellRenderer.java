/*
 * Cell renderer that, inside a NodeTable, takes its color scheme per cell and its horizontal
 * alignment per column from the table. In any other table it falls back to the base renderer's
 * colors and to left alignment.
 */
package com.fenvetro.nodetable.renderers;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.SeahorseDefaultTableCellRenderer;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Renderer that is intended to be used in a NodeTable.
 *
 */
public class NodeTableCellRenderer extends SeahorseDefaultTableCellRenderer {

	public NodeTableCellRenderer() {}

	public NodeTableCellRenderer(Icon icon) {
		setIcon(icon);
	}

	@Override
	protected ResourceGetter<? extends ComponentColorScheme> getColorSchemeGetter(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {

		if (table instanceof NodeTable) {
			// The NodeTable picks colors from the row, column, selection, focus and the value
			// itself.
			return ((NodeTable<?>)table).getRendererColorSchemeGetter(row, column, isSelected, hasFocus, value);
		}
		return super.getColorSchemeGetter(table, value, isSelected, hasFocus, row, column);
	}

	protected int getAlignment(JTable table, int column) {
		if (!(table instanceof NodeTable))
			return SwingConstants.LEFT;
		// Alignment belongs to the column's entity column, so every cell in a column shares it.
		return ((NodeTable<?>)table).getEntityColumn(column).getAlignment();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// Alignment is applied before delegating so that the base renderer paints with it.
		setHorizontalAlignment(getAlignment(table, column));
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
