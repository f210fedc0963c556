package com.fenvetro.tos.ui.user.tables;

import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.EntityColumn;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Helper for cell columns collections
 */
public final class TosEntityColumnHelper {

	private TosEntityColumnHelper () {}

	/**
	 * Cares about which columns can be exported.
	 *
	 * @param columns source columns
	 * @return collection of columns which can be exported (or may be exported)
	 */
	public static Collection<TosEntityColumn> filterExportableColumns(ColumnList columns) {
		// Sized for the worst case where every column is exportable.
		Collection<TosEntityColumn> exportableCols = new ArrayList<>(columns.size());
		for (EntityColumn col : columns) {
			// Columns that are not TosEntityColumn are dropped, because they have no isExportable.
			// An empty list gives an empty collection, and source order is kept.
			if (col instanceof TosEntityColumn) {
				TosEntityColumn tosEntityColumn = (TosEntityColumn)col;
				if (tosEntityColumn.isExportable()) {
					exportableCols.add(tosEntityColumn);
				}
			}
		}
		return exportableCols;
	}
}
