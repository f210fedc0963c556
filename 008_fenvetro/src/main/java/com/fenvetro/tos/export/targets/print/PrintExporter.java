/*
 * Collects exporter calls for tables, columns, rows, cells and plain text into a DocumentInfo,
 * then lays the document out for printing. repaginate runs a print job whose Printable only
 * captures the printer Graphics. It then sizes every table's columns to the page width, wraps text
 * when line wrap is on, and splits the items into pages of Records. After that, the Pageable and
 * Printable methods and drawPagePreview pass one page's records to PrintRenderer. setPageFormat
 * must come before repaginate, and the page methods need a repaginate that has filled pages_info;
 * begin and end calls must nest so that the active table, row and text target are set.
 */
package com.fenvetro.tos.export.targets.print;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.DateStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.StyleFormatter;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.qdext.DoubleFormat;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public class PrintExporter extends Exporter implements Pageable, Printable {
	@NonNls
	private static final Logging log = Logging.getLogging(PrintExporter.class);

	/**
	 * Orders strings by character count, so the longest wrapped line is picked by characters,
	 * which may not be the widest in pixels.
	 */
	private static final Comparator<String> STRING_LENGTH_COMPARATOR = new Comparator<String>() {
		@Override
		public int compare(String s1, String s2) {
			return s1.length() < s2.length() ? -1 : s1.length() == s2.length() ? 0 : 1;
		}
	};

	/**
	 * Off by default; when on, wrapText splits text into lines and table sizing measures wrapped
	 * lines.
	 */
	private boolean line_wrap;
	/**
	 * Copied into a column's truncate flag each time text is added to a cell of that column.
	 */
	private boolean truncate = true;
	/**
	 * Has no setter here, so it stays false and tables without rows are skipped during pagination.
	 */
	private boolean show_empty_tables;

	private final String title;
	private final DocumentInfo active_doc;
	private TableInfo active_table;
	private TableRow active_row;
	private DataElement active_data_item;
	private List<Collection<Record>> pages_info; // list of pages, that contains a list of records
	private PageFormat active_pf;

	private final PrintRenderer renderer;
	private final TextWrapper textWrapper;
	/**
	 * Set only while repagination runs; every text measurement reads it, so measuring before
	 * repaginate has no Graphics to use.
	 */
	private Graphics graphics;

	public PrintExporter(String title, String fontName, int fontSize) {
		this.title = title;
		active_doc = new DocumentInfo();
		renderer = new PrintRenderer(fontName, fontSize);
		// The lambda reads the graphics field at call time, not at construction, and ignores the
		// element type.
		textWrapper = new TextWrapper().setWidthCalculator((type, text) -> renderer.getTextWidth(graphics, text));
	}

	@Override
	public boolean isPrinting() {
		return true;
	}

	public void setPageFormat(PageFormat pf) {
		this.active_pf = pf;
	}

	@Override
	public Exporter beginTable(TableStyle table_style, String title) {
		super.beginTable(table_style, title);
		// The new table becomes the target of the header, column and row calls that follow until
		// endTable clears it.
		active_table = active_doc.addTable(table_style, title);
		return this;
	}

	@Override
	public Exporter endTable() {
		super.endTable();
		active_table = null;
		return this;
	}

	@Override
	public Exporter beginHeader(HeaderStyle header_style) {
		super.beginHeader(header_style);
		active_table.setHeaderStyle(header_style);
		return this;
	}

	@Override
	public Exporter endHeader() {
		super.endHeader();
		return this;
	}

	@Override
	public Exporter beginColumn(ColumnStyle column_style, ColumnHint column_hint) {
		super.beginColumn(column_style, column_hint);
		// The returned column is the current text target, so text added between beginColumn and
		// endColumn becomes the header name.
		active_data_item = active_table.addColumn(column_style, column_hint);
		return this;
	}

	@Override
	public Exporter endColumn() {
		super.endColumn();
		active_data_item = null;
		return this;
	}

	@Override
	public Exporter beginRow(RowStyle rowStyle) {
		super.beginRow(rowStyle);
		active_row = active_table.addRow(rowStyle);
		return this;
	}

	@Override
	public Exporter endRow() {
		super.endRow();
		// The active cell number is the index of the current cell (it is also used to look up the
		// column), so adding one gives the number of cells passed; for example, three cells give
		// index 2, and 3 must equal the column count.
		int cell_count = active_row.getActiveCellNumber() + 1;
		if (cell_count != active_table.getColumnCount())
			throw new IllegalStateException("Passed:" + cell_count + " required:" + active_table.getColumnCount());
		active_row = null;
		return this;
	}

	@Override
	public Exporter beginCell(CellStyle cellStyle) {
		super.beginCell(cellStyle);
		// The new cell becomes the text target for the add calls that follow.
		active_data_item = active_row.addCell(cellStyle);
		return this;
	}

	@Override
	public Exporter endCell() {
		super.endCell();
		return this;
	}

	@Override
	public Exporter beginText() {
		super.beginText();
		// A fresh element not tied to any table; only its text is kept when the block ends.
		active_data_item = new DataElement();
		return this;
	}

	@Override
	public Exporter endText() {
		super.endText();
		// Only the collected string is passed on; PlainTextInfo builds its own DataElement from
		// it.
		active_doc.addPlainText(active_data_item.getText());
		active_data_item = null;
		return this;
	}

	public boolean isLineWrap() {
		return line_wrap;
	}

	public void setLineWrap(boolean line_wrap) {
		this.line_wrap = line_wrap;
	}

	public void setTruncate(boolean truncate) {
		this.truncate = truncate;
	}

	public boolean isShowEmptyTables() {
		return show_empty_tables;
	}

	@Override
	public Exporter addText(String text) {
		// Rejects null before the base class or the text target see it.
		if (text == null)
			throw new NullPointerException();
		super.addText(text);
		active_data_item.addText(text);
		// Only text inside a row changes a column's truncate flag; the last call wins, so a later
		// addText can undo an earlier number or date setting.
		if (active_row != null)
			active_table.getColumn(active_row.getActiveCellNumber()).setCanTruncate(truncate);
		return this;
	}

	@Override
	public Exporter addPlainText(String text) {
		if (text == null)
			throw new NullPointerException();
		super.addPlainText(text);
		active_data_item.addText(text);
		return this;
	}

	@Override
	public Exporter addNumber(double number, DoubleFormat format) {
		super.addNumber(number, format);
		active_data_item.addText(format.format(number));
		// A number marks its column as not truncatable; this assumes an open row and cell.
		active_table.getColumn(active_row.getActiveCellNumber()).setCanTruncate(false);
		return this;
	}

	@Override
	public Exporter addDate(long date, DateStyle date_style) {
		super.addDate(date, date_style);
		active_data_item.addText(StyleFormatter.formatDate(date, date_style));
		// A date marks its column as not truncatable, in the same way as a number.
		active_table.getColumn(active_row.getActiveCellNumber()).setCanTruncate(false);
		return this;
	}

	/**
	 * Fits one table's column pixel widths into a given width. It measures every header and cell,
	 * shrinks or hides the column with the lowest weighted cost until the total fits, spreads any
	 * spare width over expandable columns, and writes the widths back to the columns.
	 */
	private class TableSizeCalculator {
		private final TableInfo table_info;
		private final int width;
		private int[] source_column_width;
		private int[] current_column_width;
		private int[] next_step_column_width;
		private boolean[] column_truncable;
		/**
		 * Indexed by column, then by row; row 0 is the header line when there is one, and data
		 * rows follow.
		 */
		private int[][] elements_width;
		private int text_column_finalizer_len;
		private int header_column_finalizer_len;
		private int minimum_string_size;

		private final int col_count;
		private final int row_count;
		private final int header_line_count;

		/**
		 * Fraction of the column's text that the next shrink step would cut off; 1 means the step
		 * hides the column.
		 */
		private double[] column_resize_level;
		/**
		 * Taken from the column priority hint; a priority of 0 gives the column width 0 from the
		 * start.
		 */
		private int[] column_resize_price;
		private boolean[] empty_column;

		TableSizeCalculator(TableInfo table_info, int width) {
			this.table_info = table_info;
			this.width = width;
			// Math.min caps the header at one line, so the value is only 0 or 1.
			header_line_count = Math.min(1, table_info.getHeaderLineCount());
			row_count = table_info.getRowCount() + header_line_count;
			col_count = table_info.getColumnCount();
		}

		private int getColumnFinalizerLen(int row_num) {
			return row_num < header_line_count ? header_column_finalizer_len : text_column_finalizer_len;
		}

		private void initialize() {
			// The finalizer is the pixel width of the ".." that marks truncated text.
			text_column_finalizer_len = renderer.getTextWidth(graphics, "..");
			header_column_finalizer_len = renderer.getTextWidth(graphics, "..");
			// The smallest useful width is the widest character plus the dots; a column whose next
			// width falls to this size or below is hidden.
			minimum_string_size = Math.max(renderer.getMaximumCharacterWidth(graphics) + text_column_finalizer_len,
					renderer.getMaximumCharacterWidth(graphics) + header_column_finalizer_len);

			source_column_width = new int[col_count];
			current_column_width = new int[col_count];
			next_step_column_width = new int[col_count];
			column_truncable = new boolean[col_count];
			column_resize_price = new int[col_count];
			column_resize_level = new double[col_count];
			elements_width = new int[col_count][row_count];
			empty_column = new boolean[col_count];

			for (int i = 0; i < col_count; i++) {
				// A column is truncatable only when both the column flag and its hint allow it.
				column_truncable[i] = table_info.getColumn(i).isTruncateable() && table_info.getColumn(i).getHint().isCanTruncate();
				column_resize_price[i] = table_info.getColumn(i).getHint().getColumnPriority();
				empty_column[i] = true;
			}

			for (int i = header_line_count; i < row_count; i++) {
				TableRow current_row = table_info.getRow(i - header_line_count);
				for (int j = 0; j < col_count; j++) {
					// Priority-0 columns are never measured, so their data widths stay 0 and their
					// empty flag stays true.
					if (column_resize_price[j] != 0) {
						if (empty_column[j])
							empty_column[j] = current_row.getCellText(j).trim().length() == 0;
						elements_width[j][i] = getTextWidth(PageElementType.TABLE_CELL, current_row.getCellText(j));
						source_column_width[j] = Math.max(source_column_width[j], elements_width[j][i]);
					}
				}
			}
			if (header_line_count > 0) {
				for (int j = 0; j < col_count; j++) {
					// Header text counts toward a column's natural width, so a column is never
					// narrower than its header unless shrunk.
					elements_width[j][0] = getTextWidth(PageElementType.TABLE_HEADER, table_info.getColumnName(j));
					source_column_width[j] = Math.max(source_column_width[j], elements_width[j][0]);
				}
			}
			for (int j = 0; j < col_count; j++) {
				if (column_resize_price[j] == 0)
					current_column_width[j] = 0;
				else
					current_column_width[j] = source_column_width[j];
			}
		}

		private int getTextWidth(PageElementType type, String text) {
			// With wrapping on, the width measured is that of the wrapped line with the most
			// characters.
			if (isLineWrap()) {
				List<String> lines = textWrapper.wrap(type, text, 0);
				text = Collections.max(lines, STRING_LENGTH_COMPARATOR);
			}
			return renderer.getTextWidth(graphics, text);
		}

		/**
		 * Sums how far each row wider than new_width overflows, dots included, and divides by the
		 * total text width. For example, rows of 100 and 60 px, new width 80 and dots 10 give
		 * (100+10-80)/160 = 0.1875.
		 */
		private double calculateTextChangePercent(int new_width, int[] source_rows_width) {
			int summary_diff = 0;
			int summary_width = 0;
			for (int i = 0; i < source_rows_width.length; i++) {
				summary_width += source_rows_width[i];
				if (source_rows_width[i] > new_width)
					summary_diff += source_rows_width[i] + getColumnFinalizerLen(i) - new_width;
			}
			return 1.0 * summary_diff / summary_width;
		}

		/**
		 * Works out the next width for a column and returns the fraction of text lost at that
		 * width. Example: source 200 and current 200 give a trim of 0 and a new width of 200*0.95
		 * = 190; at 190 the trim is 0.05 and the new width is 200*(1-0.06-0.05) = 178, so each
		 * step cuts deeper.
		 */
		private double calculateColumnChangePercent(int column_index) {
			double price_percent = 1;
			if (column_truncable[column_index]) {
				int current_width = current_column_width[column_index];
				double cur_trim_level = 1 - 1.0 * current_column_width[column_index] / source_column_width[column_index];
				int new_width = (int) (source_column_width[column_index] * (1 - cur_trim_level * 1.2 - 0.05));
				// Makes every step shrink the column by at least one pixel, so the loop in
				// calculateWidth keeps making progress.
				if (new_width >= current_width) // if proposed is not lower than current width, set new width to 1 less of cur width
					new_width = current_width - 1;
				if (new_width <= minimum_string_size) { // possible, new width = 0
					next_step_column_width[column_index] = 0;
				} else {
					price_percent = calculateTextChangePercent(new_width, elements_width[column_index]);
					next_step_column_width[column_index] = new_width;
				}
			} else {
				// A column that cannot be truncated can only be hidden, at the full cost of 1.
				next_step_column_width[column_index] = 0;
			}
			return price_percent;
		}

		private int getCurrentWidth() {
			int sum_width = 0;
			for (int width : current_column_width)
				sum_width += width;
			return sum_width;
		}

		/**
		 * Picks the visible column with the lowest level times priority; on a tie, the earlier
		 * column wins, and hidden columns are skipped.
		 */
		private int selectNextResizeColumn() {
			int selected_c = -1;
			double current_price = Double.MAX_VALUE;
			for (int i = 0; i < column_resize_level.length; i++) {
				if (current_column_width[i] == 0)
					continue;
				if (column_resize_level[i] * column_resize_price[i] < current_price) {
					current_price = column_resize_level[i] * column_resize_price[i];
					selected_c = i;
				}
			}
			return selected_c;
		}

		/**
		 * -1 means every column is computed again; otherwise only the column just changed is,
		 * since each column's next step depends only on its own widths.
		 */
		private void calculateChangePercent(int column_index) {
			if (column_index == -1) {
				for (int i = 0; i < col_count; i++) {
					column_resize_level[i] = calculateColumnChangePercent(i);
				}
			} else {
				column_resize_level[column_index] = calculateColumnChangePercent(column_index);
			}
		}

		private int getVisibleColumnCount() {
			int visible_col_count = 0;
			for (int i = 0; i < col_count; i++) {
				if (current_column_width[i] > 0)
					visible_col_count++;
			}
			return visible_col_count;
		}

		private int getFirstColumnIndex() {
			for (int i = 0; i < col_count; i++) {
				if (current_column_width[i] > 0)
					return i;
			}
			return -1;
		}

		/**
		 * Shares spare width equally among the visible expandable columns; the remainder of the
		 * integer division stays unused, so 100 px over 3 columns adds 33 to each and leaves 1 px.
		 */
		private void processExpandableColumn(int width_diff) {
			int expandiable_count = 0;
			int[] expand_column_index = new int[col_count];
			for (int i = 0; i < col_count; i++) {
				if (table_info.getColumn(i).getHint().isCanExpand() && current_column_width[i] > 0)
					expand_column_index[expandiable_count++] = i;
			}
			if (expandiable_count == 0)
				return;
			int column_width_diff = width_diff / expandiable_count;
			for (int i = 0; i < expandiable_count; i++) {
				current_column_width[expand_column_index[i]] += column_width_diff;
			}
		}

		/**
		 * Blank columns are hidden only when the table is too wide. The table then shrinks one
		 * column step at a time until it fits, and it is widened only when it ends up narrower
		 * than the page.
		 */
		private void calculateWidth() {
			int column_index = -1;
			if (getCurrentWidth() > width) {
				for (int i = 0; i < col_count; i++) {
					if (empty_column[i])
						current_column_width[i] = 0;
				}
			}
			while (getCurrentWidth() > width) {
				// The first pass, with index -1, fills the levels of all columns; later passes
				// update only the column just shrunk.
				calculateChangePercent(column_index);
				int column_count = getVisibleColumnCount();
				int first_column = getFirstColumnIndex();
				// A single visible column that cannot be truncated cannot shrink step by step, so
				// it is set to the full width and the loop stops.
				if (column_count == 1 && !column_truncable[first_column]) {
					current_column_width[first_column] = width;
					break; // processing end
				}
				column_index = selectNextResizeColumn();
				// Applies the width computed in advance; a value of 0 hides the column.
				current_column_width[column_index] = next_step_column_width[column_index];
			}
			if (getCurrentWidth() < width) { //expand if real width is lower than page
				processExpandableColumn(width - getCurrentWidth());
			}
		}

		private void storeColumnWidth() {
			for (int i = 0; i < col_count; i++)
				table_info.getColumn(i).setPixelWidth(current_column_width[i]);
		}

		/**
		 * The three steps must run in this order: measure, fit, then store.
		 */
		public void process() {
			initialize();
			calculateWidth();
			storeColumnWidth();
		}
	}

	/**
	 * Sizes every table against the page's imageable width and skips plain-text items; this needs
	 * active_pf and graphics to be set.
	 */
	private void calculateTableSizes() {
		int page_width = getPageWidth();
		int tbl_count = active_doc.getItemsCount();

		for (int table_index = 0; table_index < tbl_count; table_index++) {
			Info info = active_doc.getInfo(table_index);
			if (!(info instanceof TableInfo))
				continue;
			TableInfo table_info = (TableInfo) info;
			TableSizeCalculator ts_calc = new TableSizeCalculator(table_info, page_width);
			ts_calc.process();
		}
	}

	private int getPageWidth() {
		return (int) active_pf.getImageableWidth();
	}

	/**
	 * Printable used only to get a printer Graphics and run repagination inside the job.
	 * Exceptions are kept in fields because print may only throw PrinterException, and
	 * NO_SUCH_PAGE at the first index means no page is produced.
	 */
	private class RepaginateExecuter implements Printable {
		InvalidPageFormatException pfe;
		Exception error;

		@Override
		public int print(Graphics graph, PageFormat pageFormat, int pageIndex) throws PrinterException {
			try {
				PrintExporter.this.graphics = graph;
				repaginateDocument();
			} catch (InvalidPageFormatException pfe) {
				this.pfe = pfe;
			} catch (Exception e) {
				error = e;
			}
			return NO_SUCH_PAGE;
		}
	}

	/**
	 * Returns true only if the job ran without a PrinterException and repagination raised no other
	 * error. A page format error is thrown again to the caller.
	 */
	public boolean repaginate(PrinterJob job) throws InvalidPageFormatException {
		boolean success = false;
		RepaginateExecuter pt = new RepaginateExecuter();
		job.setPrintable(pt);
		try {
			job.print();
			success = true;
		} catch (PrinterException e) {
			log.error("Printing error:" + e.toString(), e);
		}
		// Checked after the job, because the executer's exceptions never leave job.print.
		if (pt.pfe != null)
			throw pt.pfe;
		else if (pt.error != null) {
			log.error("Printing error:" + pt.error.toString(), pt.error);
			success = false;
		}
		return success;
	}

	private void repaginateDocument() throws InvalidPageFormatException {
		calculateTableSizes();  // method must be called before wrapText()
		wrapText(); // wrap text to the calculated widths
		// Reserves twice the page header height out of the printable height for each page.
		int height = (int) active_pf.getImageableHeight(); // printable page height
		pages_info = new ArrayList<Collection<Record>>();

		int table_count = 0; // initial table number
		int start_row = 0; // table row from where we start
		int page_height = height - 2 * renderer.getPageHeaderHeight(graphics);

		// Each pass builds one page. table_count and start_row carry over between passes, so a
		// split table continues on the next page.
		while (true) {
			int height_left = page_height;
			boolean first_iteration = true;
			Collection<Record> page_info = new ArrayList<Record>();
			while (table_count < active_doc.getItemsCount()) {
				Info info = active_doc.getInfo(table_count);
				if (info instanceof TableInfo) {
					TableInfo table = (TableInfo) info;
					// A table without rows is skipped unless empty tables are shown.
					if (table.getRowCount() == 0 && !isShowEmptyTables()) {
						table_count++;
						continue; // next table
					}
					int section_height = 0; // summary height of current table section

					// find title height
					int title_height = start_row == 0 ? renderer.getTableTitleHeight(graphics, table) : 0;
					section_height += title_height;
					//find header height
					int header_height = renderer.getTableHeaderHeight(graphics, table);
					section_height += header_height;
					//find rows height
					int row_num = calculateAvailableRowNum(table, start_row, height_left - section_height);
					// Moves back until the last row placed allows a page break after it; if row
					// start+4 forbids a break, only 4 of 5 fitting rows are kept.
					while (row_num > 0 && !table.getRow(start_row + row_num - 1).getRowStyle().canPageBreak()) {
						row_num--; // calculate available row count that can be placed on the page
					}

					// Fails when no row of a non-empty table fits, or when title and header alone
					// exceed the space left. As the first item of a page this can never succeed,
					// so it throws; otherwise the page is closed and the table retried on a new
					// page.
					if (row_num == 0 && table.getRowCount() > 0 || height_left < section_height) {
						// unable to place any row on the page -- to little page size
						if (first_iteration) // we have not allocated any data yet
							throw new InvalidPageFormatException("Find infinite loop in repaginate code. To little document height.");
						// page must be finished
					} else {
						int rows_height = renderer.getRowsHeight(graphics, table, start_row, row_num);
						section_height += rows_height;
						// The end row is exclusive and the record stores the section's full
						// height, title and header included.
						page_info.add(new TableRecord(table, start_row, start_row + row_num, section_height));
						height_left -= section_height;
						start_row += row_num; // assign fist row for the next iteration
						first_iteration = false;
						if (start_row == table.getRowCount()) {
							table_count++;
							start_row = 0; // go to the next table
							continue; // process next table
						}
					}
				} else {
					if (!(info instanceof PlainTextInfo))
						continue;
					PlainTextInfo textInfo = (PlainTextInfo) info;
					// Each line takes the text height plus 1 px when there are several lines; for
					// example, 12 px lines give 12 for one line and 13*3 = 39 for three.
					int textHeight = renderer.getTextHeight(graphics) + (textInfo.getData().getLineCount() > 1 ? 1 : 0);
					textHeight *= textInfo.getData().getLineCount();
					// The first item on a page is always placed even if too tall, so an oversized
					// block cannot stall pagination.
					if (height_left >= textHeight || first_iteration) {
						height_left -= textHeight;
						page_info.add(new PlainTextRecord(textInfo));
						table_count++;
						first_iteration = false;
						continue;
					}
				}
				// unable to place current document section on the page -- must be placed on the new page
				break;
			}
			// A page with nothing placed means every item is already on a page, which ends the
			// loop.
			if (first_iteration)
				break; // nothing processed on current page, so the whole document already was placed on pages
			pages_info.add(page_info);
		}
	}

	/**
	 * Subtracts row heights until the space goes negative and returns how many rows fit. For
	 * example, rows of 20 px with 50 px left give 2, since the third leaves -10.
	 */
	private int calculateAvailableRowNum(TableInfo table, int start_row, int heigh_left) {
		for (int row = start_row;  row < table.getRowCount(); row++) {
			heigh_left -= renderer.getTableRowHeight(graphics, table, row);
			if (heigh_left < 0)
				return row - start_row;
		}
		return table.getRowCount() - start_row;
	}

	/**
	 * Titles and plain text wrap to the page width, headers and cells to the column pixel widths,
	 * so this must run after calculateTableSizes.
	 */
	private void wrapText() {
		if (!isLineWrap())
			return;
		for (int ti = 0; ti < active_doc.getItemsCount(); ti++) {
			Info info = active_doc.getInfo(ti);
			if (info instanceof TableInfo) {
				TableInfo table = (TableInfo) info;
				wrapText(table.getTitle(), PageElementType.TABLE_TITLE, getPageWidth());
				for (int ci = 0; ci < table.getColumnCount(); ci++) {
					int width = table.getColumn(ci).getPixelWidth();
					wrapText(table.getColumn(ci), PageElementType.TABLE_HEADER, width);
					for (int ri = 0; ri < table.getRowCount(); ri++) {
						wrapText(table.getRow(ri).getCell(ci), PageElementType.TABLE_CELL,
								table.getColumn(ci).isTruncateable() ? width : width - 4); // small margin for non-truncateable cells
					}
				}
			} else if (info instanceof PlainTextInfo) {
				wrapText(((PlainTextInfo) info).getData(), PageElementType.PLAINT_TEXT, getPageWidth());
			}
		}
	}

	/**
	 * Replaces the element's wrapped lines, so getLineCount and getMultilineText now report the
	 * wrapped result.
	 */
	private void wrapText(DataElement element, PageElementType type, int width) {
		List<String> lines = textWrapper.wrap(type, element.getText(), width);
		element.setMultilineText(lines);
	}

	// ----------------------- Pageable Implementation ------------------------
	@Override
	public int getNumberOfPages() {
		// Valid only after repaginate has filled pages_info.
		return pages_info.size();
	}

	@Override
	public PageFormat getPageFormat(int page_index) {
		// Every page uses the same format, whatever the index.
		return active_pf;
	}

	public List<PageFormat> getAllPageFormats() {
		List<PageFormat> result = new ArrayList<PageFormat>();
		for (int i = 0; i < getNumberOfPages(); i++)
			result.add(getPageFormat(i));
		return result;
	}

	@Override
	public Printable getPrintable(int page_index) {
		// One Printable serves all pages; print selects the page by its index.
		return this;
	}

	// ----------------------- Printable Implementation ------------------------

	// called by print routine, when particular page should be printed
	@Override
	public int print(Graphics graphics, PageFormat page_format, int page_index) {
		// The drawing area is the imageable part of the format given at print time, cut to whole
		// pixels.
		Rectangle page_rect = new Rectangle((int) page_format.getImageableX(),
				(int) page_format.getImageableY(),
				(int) page_format.getImageableWidth(),
				(int) page_format.getImageableHeight());
		try {
			return printPage(graphics, page_rect, page_index);
		} catch (Exception e) { // printing exceptions are handled here
			log.error("Printing error:" + e.toString(), e);
			return NO_SUCH_PAGE;
		}
	}

	private int printPage(Graphics graphics, Rectangle page_rect, int page_index) {
		if (page_index >= pages_info.size())
			return NO_SUCH_PAGE;
		// The last argument is false for real printing and true for preview.
		renderer.renderPage((Graphics2D) graphics, page_rect, title, pages_info.get(page_index), page_index, pages_info.size(), false);
		return PAGE_EXISTS;
	}

	public void drawPagePreview(Graphics2D graphics, Rectangle page_rect, int page_index) {
		// Does no bounds check, so the page index must be below the page count.
		renderer.renderPage(graphics, page_rect, title, pages_info.get(page_index), page_index, pages_info.size(), true);
	}
}
