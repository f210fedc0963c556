/*
 * Read-only two-column table that shows label/value rows: column 0 uses the fundamentals label
 * renderer and column 1 uses the value renderer. Row and cell selection, vertical grid lines and
 * row hover are off. export writes the same rows to an Exporter under a hidden header.
 */
package com.fenvetro.tos.ui.user.fundamentals.section;

import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTableImpl;
import com.fenvetro.tos.ui.user.util.LabelValueTableModel;

public class FuturesLabelValueTable extends CustomTableImpl {

	public FuturesLabelValueTable(LabelValueTableModel model) {
		super(model);

		setRowSelectionAllowed(false);
		setShowVerticalLines(false);
		setCellSelectionEnabled(false);

		// The model needs at least two columns; with fewer, getColumn(1) fails.
		columnModel.getColumn(0).setCellRenderer(FundamentalsTables.createLabelRenderer());
		columnModel.getColumn(1).setCellRenderer(FundamentalsTables.createValueRenderer());
	}

	public boolean isRowsHoverable() {
		return false;
	}

	/**
	 * Calls must stay nested in this order: table, header, columns, then one begin/end pair per
	 * row. Text comes from String.valueOf, not the renderer, so null is written as "null" and NaN
	 * as "NaN".
	 */
	public void export(Exporter exporter, String caption) {
		exporter.beginTable(TableStyle.NORMAL, caption);
		exporter.beginHeader(HeaderStyle.INVISIBLE);
		// One column for each model column, labels left-aligned and values right-aligned.
		exporter.addEmptyColumn(ColumnStyle.LEFT, ColumnHint.DEFAULT_HINT);
		exporter.addEmptyColumn(ColumnStyle.RIGHT, ColumnHint.DEFAULT_HINT);
		exporter.endHeader();
		for (int i = 0; i < getRowCount(); i++) {
			exporter.beginRow(RowStyle.NORMAL);
			exporter.addTextCell(CellStyle.NORMAL, String.valueOf(getValueAt(i, 0)));
			exporter.addTextCell(CellStyle.NORMAL, String.valueOf(getValueAt(i, 1)));
			exporter.endRow();
		}
		exporter.endTable();
	}
}
