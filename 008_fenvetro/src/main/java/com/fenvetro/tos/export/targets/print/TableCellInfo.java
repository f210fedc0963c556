/*
 * A table cell: text and lines come from DataElement, plus a style the renderer checks for
 * marking.
 */
package com.fenvetro.tos.export.targets.print;

import com.fenvetro.tos.export.CellStyle;

class TableCellInfo extends DataElement {
	private final CellStyle style;

	TableCellInfo(CellStyle style) {
		this.style = style;
	}
	
	public CellStyle getCellStyle() {
		return style;
	}
}
