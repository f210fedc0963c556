/*
 * Base exporter that does not write output itself; it tracks a state machine that enforces the
 * nesting order of calls. A paragraph goes DOCUMENT to PARAGRAPH to TEXT, and a table goes
 * DOCUMENT to TABLE to HEADER, with columns inside the header. After the header, the table body
 * holds rows, and each row holds cells. Each begin method checks the current state, moves to the
 * next one and stores its style, and the matching end method resets the style to null. Data calls
 * return this for chaining.
 */
package com.fenvetro.tos.export;

import com.fenvetro.tos.qdext.DoubleFormat;

import org.jetbrains.annotations.NonNls;

@NonNls
public class Exporter {

	/**
	 * Tells whether current exporter is used for printing purposes (if true)
	 * or anything different (otherwise)
	 */
	public boolean isPrinting() {
		return false;
	}


	/**
	 * These hold the style of the element that is currently open; they are null outside it. The
	 * table title and column hints are accepted but not stored here.
	 */
	protected TableStyle       table_style;
	protected HeaderStyle      header_style;
	protected ColumnStyle      column_style;
	protected RowStyle         row_style;
	protected CellStyle        cell_style;

	public Exporter beginParagraph() {
		changeState(State.DOCUMENT, State.PARAGRAPH, "BeginParagraph");
		return this;
	}

	public Exporter endParagraph() {
		changeState(State.PARAGRAPH, State.DOCUMENT, "EndParagraph");
		return this;
	}

	public Exporter beginText() {
		changeState(State.PARAGRAPH, State.TEXT, "BeginText");
		return this;
	}

	public Exporter endText() {
		changeState(State.TEXT, State.PARAGRAPH, "EndText");
		return this;
	}

	public Exporter beginTable(TableStyle style, String title) {
		changeState(State.DOCUMENT, State.TABLE, "BeginTable");
		table_style = style;
		return this;
	}

	public Exporter endTable() {
		// Requires TABLE_BODY, which is reached only through endHeader, so every table needs a
		// header section before endTable, even one with no rows.
		changeState(State.TABLE_BODY, State.DOCUMENT, "EndDocument");
		table_style = null;
		return this;
	}

	public Exporter beginHeader(HeaderStyle style) {
		changeState(State.TABLE, State.HEADER, "BeginHeader");
		header_style = style;
		return this;
	}

	public Exporter endHeader() {
		changeState(State.HEADER, State.TABLE_BODY, "EndHeader");
		header_style = null;
		return this;
	}

	public Exporter beginColumn(ColumnStyle style, ColumnHint column_hint) {
		changeState(State.HEADER, State.COLUMN, "BeginColumn");
		column_style = style;
		return this;
	}

	public Exporter endColumn() {
		changeState(State.COLUMN, State.HEADER, "EndColumn");
		column_style = null;
		return this;
	}

	public Exporter beginRow(RowStyle style) {
		changeState(State.TABLE_BODY, State.ROW, "BeginRow");
		row_style = style;
		return this;
	}

	public Exporter endRow() {
		changeState(State.ROW, State.TABLE_BODY, "EndRow");
		row_style = null;
		return this;
	}

	public Exporter beginCell(CellStyle style) {
		changeState(State.ROW, State.CELL, "BeginCell");
		cell_style = style;
		return this;
	}

	public Exporter endCell() {
		changeState(State.CELL, State.ROW, "EndCell");
		cell_style = null;
		return this;
	}

	public Exporter addPlainText(String text) {
		// Plain text is allowed only inside beginText/endText, while addText, addNumber and
		// addDate need an open column or cell instead.
		if (state != State.TEXT)
			throw new IllegalStateException("AddPlainText required " + State.TEXT + " but found " + state);
		return this;
	}

	public Exporter addText(String text) {
		checkDataState("AddText");
		return this;
	}

	public Exporter addTextLine(String text) {
		return addPlainText(text);
	}

	public Exporter addNumber(double number, DoubleFormat format) {
		checkDataState("AddNumber");
		return this;
	}

	public Exporter addDate(long date, DateStyle style) {
		checkDataState("AddDate");
		return this;
	}

	public Exporter addEmptyColumn(ColumnStyle col_style, ColumnHint hint) {
		return beginColumn(col_style, hint).endColumn();
	}

	public Exporter addTextColumn(ColumnStyle col_style, String text, ColumnHint hint) {
		return beginColumn(col_style, hint).addText(text).endColumn();
	}

	public Exporter addEmptyCell(CellStyle cell_style) {
		return beginCell(cell_style).endCell();
	}

	public Exporter addTextCell(CellStyle cell_style, String text) {
		// Null text is replaced by an empty string before it reaches addText.
		return beginCell(cell_style).addText(text == null ? "" : text).endCell();
	}

	public Exporter addNumberCell(CellStyle cell_style, double number, DoubleFormat format) {
		return beginCell(cell_style).addNumber(number, format).endCell();
	}

	public Exporter addDateCell(CellStyle cell_style, long date, DateStyle date_style) {
		return beginCell(cell_style).addDate(date, date_style).endCell();
	}

	public Exporter addEmptyLine() {
		// Valid only in DOCUMENT state; it produces a paragraph whose single text line is one
		// space.
		return beginParagraph().beginText().addTextLine(" ").endText().endParagraph();
	}


	/////////////////// state management ////////////////////

	protected enum State {
		DOCUMENT, TABLE, HEADER, COLUMN, TABLE_BODY,
		ROW, CELL,
		PARAGRAPH, TEXT
	}

	/**
	 * Every exporter starts at the document level, so the first call must be beginParagraph or
	 * beginTable.
	 */
	protected State state = State.DOCUMENT;

	protected void changeState(State required, State new_state, String operation) {
		// On a mismatch the state is left unchanged; for example, beginCell in TABLE_BODY throws
		// "BeginCell required ROW but found TABLE_BODY".
		if (state != required)
			throw new IllegalStateException(operation + " required " + required + " but found " + state);
		state = new_state;
	}

	protected void checkDataState(String operation) {
		// Column headers and table cells are the two places that accept data values.
		if (state != State.COLUMN && state != State.CELL)
			throw new IllegalStateException(operation + " required " + State.COLUMN + " or " + State.CELL + " but found " + state);
	}

}
