/*
 * Marks the slice of a table placed on one page: rows from beginIndex up to but not including
 * endIndex, plus the pixel height renderPage moves down by after drawing it. A beginIndex of 0
 * makes the renderer draw the table title.
 */
package com.fenvetro.tos.export.targets.print;

final class TableRecord implements Record {
	private final TableInfo tableInfo;
	private final int beginIndex;
	private final int endIndex;
	private final int tableHeight;

	TableRecord(TableInfo tableInfo, int beginIndex, int endIndex, int tableHeight) {
		this.tableInfo = tableInfo;
		this.beginIndex = beginIndex;
		this.endIndex = endIndex;
		this.tableHeight = tableHeight;
	}

	public TableInfo getTableInfo() {
		return tableInfo;
	}
	
	public int getBeginIndex() {
		return beginIndex;
	}
	
	public int getEndIndex() {
		return endIndex;
	}
	
	public int getTableHeight() {
	    return tableHeight;
	}
}
