/*
 * Header renderer for NodeTable columns that aligns each caption like its column and works out
 * which sort state, if any, the column reports. The sort state comes from the table's sorting
 * model, matched against the column's entity column and its configured formula. A column that is
 * not sorted but is hovered and sortable reports UNSORTED instead of null.
 */
package com.fenvetro.nodetable.renderers;

import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.NodeTableHeader;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.nodetable.SortingModel;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.SeahorseDefaultTableHeaderRenderer;

import java.awt.Component;
import java.awt.ComponentOrientation;

import javax.swing.JTable;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;

/**
 * Default header renderer intended to be used in a NodeTable
 *
 */
public class NodeTableHeaderRenderer extends SeahorseDefaultTableHeaderRenderer {

	protected SortOrder getColumnSortOrder(JTable table, int column) {
		// Assumes the table is a NodeTable; any other JTable fails the cast.
		return resolveColumnSortOrder((NodeTable<?>)table, column);
	}

	public static SortOrder resolveColumnSortOrder(NodeTable<?> table, int column) {
		SortingModel<?> sortingModel = table.getSortingModel();
		// Without a sorting model, no column reports a sort state.
		if (sortingModel == null)
			return null;
		ConfiguredEntityColumn<?> configuredEntityColumn = table.getColumnList().getConfiguredColumns().get(column);
		// A column is the sorting column only if it holds the model's sorting entity column and,
		// when the model has a sorting formula, that formula equals the column's configured name
		// with its prefix removed. Two columns on the same entity with different formulas are
		// therefore told apart.
		boolean isSortingColumn = sortingModel.getSortingColumn() == table.getEntityColumn(column) && (sortingModel.getSortingFormula() == null || sortingModel.getSortingFormula().equals(ConfiguredEntityColumn.removePrefix(configuredEntityColumn.getConfiguredName())));
		SortingMode sorting = null;
		if (isSortingColumn)
			sorting = sortingModel.getSorting();
		if (sorting == SortingMode.ASC)
			return SortOrder.ASCENDING;
		if (sorting == SortingMode.DESC)
			return SortOrder.DESCENDING;
		int hoveredColumn = getHoveredColumn(table);
		// Example: if column 2 is hovered, sortable and not sorted, sorting becomes OFF and the
		// result is UNSORTED; for an unsorted column 3 that is not hovered, the result is null.
		sorting = hoveredColumn == column && isColumnSortable(table, column) ? SortingMode.OFF : null;
		if (sorting == SortingMode.OFF)
			return SortOrder.UNSORTED;
		return null;
	}

	private static boolean isColumnSortable(NodeTable<?> table, int column) {
		JTableHeader header = table.getTableHeader();
		// Only a NodeTableHeader knows which columns are sortable; with any other header, every
		// column counts as unsortable here.
		return header instanceof NodeTableHeader && ((NodeTableHeader)header).isColumnSortable(column);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		int alignment = getAlignment(table, column);
		setHorizontalAlignment(alignment);
		setComponentOrientation(getOrientation(alignment));
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}

	protected int getAlignment(JTable table, int column) {
		if (!(table instanceof NodeTable))
			return SwingConstants.LEFT;
		return ((NodeTable<?>)table).getEntityColumn(column).getAlignment();
	}

	protected ComponentOrientation getOrientation(int alignment) {
		// RIGHT alignment gives LEFT_TO_RIGHT; every other alignment, including LEFT and CENTER,
		// gives RIGHT_TO_LEFT.
		return alignment == SwingConstants.RIGHT ? ComponentOrientation.LEFT_TO_RIGHT : ComponentOrientation.RIGHT_TO_LEFT;
	}
}
