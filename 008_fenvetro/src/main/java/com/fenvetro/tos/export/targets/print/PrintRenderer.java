/*
 * Draws one printed page into a Graphics2D: a header rule with the page title, then each record
 * stacked top to bottom, then a footer with page numbers and print time. renderPage is the entry
 * point. It stores the preview flag that drawString reads, then works in translated coordinates.
 * It calls renderTable for table slices, which draws the title and column captions and then one
 * column at a time, and printPlainText for text records. Each translate is undone in reverse
 * order, so the caller gets back its transform and color, while the height getters use the same
 * font metrics and let layout code size pages before rendering.
 */
package com.fenvetro.tos.export.targets.print;

import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Final rendering.
 */
class PrintRenderer { 
	/**
	 * The default pattern takes the one-based page number, the page count and the formatted print
	 * time, in that order.
	 */
	public static final String PAGE_FOOTER_MSG = LocalizerHook.getString_u("clientbase.export.targets.print.PageFooterMsg", 
		"page %1$d of %2$d (printed %3$s)");

    private final DateFormat dtf = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
	
    private final Font font;
    /**
     * Cached from the first Graphics passed to getFontMetrics; later calls with any other Graphics
     * reuse these metrics rather than measuring again.
     */
    private FontMetrics fontMetrics;

    /**
     * True if we render to preview buffer. Then strings are drawn through TextLayout.
     * False all strings will be painted directly to scan area.
     */
    private boolean is_preview_mode;

    PrintRenderer(String fontName, int fontSize) {
		font = new Font(fontName, 0, fontSize);
    }

    // ------- All fonts methods -------
    private int getFontHeight(Graphics g) {
        return getFontMetrics(g).getHeight();
    }

    // private methods
    private FontMetrics getFontMetrics(Graphics graphics) {
        if (fontMetrics == null)
            fontMetrics = graphics.getFontMetrics(font);
        return fontMetrics;
    }


    // table colors
    private static final Color DRAW_COLOR      = Color.black;

    /**
     * Fill color for rows or cells whose style is marked, painted before the cell text.
     */
    private static final Color EVEN_BACK_COLOR = new Color(0xC0C0C0);

    // -------- Page Size ---------
    // Get height methods
    public int getPageHeaderHeight(Graphics g) {
        // The extra 3 pixels leave space below the separator rule that printPageHeader draws at
        // one font height.
        return getFontHeight(g) + 3;
    }

    public int getTextHeight(Graphics g) {
        return getFontHeight(g);
    }

    public int getTableRowHeight(Graphics g, TableInfo table, int row) {
        // A row is as tall as its tallest cell, one font height per line.
        return getFontHeight(g) * table.getRow(row).getLineCount();
    }
    
    public int getTableTitleHeight(Graphics g, TableInfo table) {
    	DataElement title = table.getTitle();
    	// An empty or null title takes no space; otherwise 4 pixels of padding are added.
    	if (title.getText() == null || title.getText().length() == 0)
    		return 0;
    	return getFontHeight(g) * title.getLineCount() + 4;
    }

    public int getTableHeaderHeight(Graphics g, TableInfo table) {
        // An invisible header still takes one pixel; a visible one gets 6 pixels of padding that
        // renderTableHeader subtracts again to find the caption block height.
        if (table.getHeaderStyle() == HeaderStyle.INVISIBLE)
            return 1;
        return getFontHeight(g) * table.getHeaderLineCount() + 6;
    }

    public int getRowsHeight(Graphics g, TableInfo table, int start_row, int row_num) {
    	// Sums the heights of rows start_row up to, but not including, start_row + row_num; the
    	// result is zero when row_num is 0 or negative.
    	int heigh = 0;
    	int end_row = start_row + row_num;
    	for (int row = start_row; row < end_row; row++) {
			heigh += getTableRowHeight(g, table, row);
		}
    	return heigh;
    }

    public int getTextWidth(Graphics g, String sText) {
    	return getFontMetrics(g).stringWidth(sText) + 4; // 4 is adding width for printing string correctly
    }

    public int getMaximumCharacterWidth(Graphics g) {
        return getFontMetrics(g).getMaxAdvance();
    }

    // ----------------- functionality ---------------------
    private static String getTextForPrint(FontMetrics fm, String text, int width) {
        // Null or empty text becomes a single space, so measuring and drawing always get a
        // non-empty string.
        if (text == null || text.length() == 0)
            text = " ";
        
        // if the string fits, return it as is
        if (fm.stringWidth(text) <= width)
        	return text;
        
        // Finds the longest prefix that still fits with ".." appended; e.g. width 50 and ".."
        // measuring 6 keeps the longest prefix no wider than 44. If no prefix fits, len reaches 0
        // and only ".." is returned.
        int endchars_len = fm.stringWidth("..");
        
        int len;
        for (len = text.length(); len > 0; len--)
            if (width - endchars_len >= fm.stringWidth(text.substring(0, len)))
                break;
        return text.substring(0, len) + "..";
    }

    //  Print one element
    private void printColumnText(Graphics2D g2d, TableColumnInfo column, List<String> lines,
        int x_pos, int y_pos) {

        int field_width = column.getPixelWidth();
        FontMetrics fm = getFontMetrics(g2d);
        // Converts the row top to a text baseline: one font height down, minus the descent.
        y_pos += fm.getHeight() - fm.getDescent();
        for (String text: lines) {
            // Truncates to the width minus 4, so the 2-pixel margin on each side used by
            // getColumnTextOffset stays clear.
            text = getTextForPrint(fm, text, field_width - 4);
            int string_width = Math.min((int)fm.getStringBounds(text, g2d).getWidth(), field_width);
            int x_offset = getColumnTextOffset(column, string_width);
            drawString(g2d, text, x_pos + x_offset, y_pos); // x_pos added to correctly print multiline strings
            y_pos += fm.getHeight();
        }
    }

    /**
     * Horizontal start of the text inside its column. With a width of 100 and text 40 wide, LEFT
     * gives 2, RIGHT gives 58 and CENTER gives 30.
     */
    private int getColumnTextOffset(TableColumnInfo column, int string_width) {
        int field_width = column.getPixelWidth();
        if (column.getStyle() == ColumnStyle.LEFT)
            return 2;
        else if (column.getStyle() == ColumnStyle.RIGHT)
            return field_width - string_width - 2;
        else if (column.getStyle() == ColumnStyle.CENTER)
            return (field_width - string_width) / 2;
        else
            return 2;   // if unknown same as left
    }
    
    private void printTitleText(Graphics2D g2d, List<String> lines) {
        // Title lines are fitted to the current clip width, which renderTableHeader has just set
        // to the full table width, and drawn 3 pixels in from the left.
        int field_width = g2d.getClipBounds().width;
        FontMetrics fm = getFontMetrics(g2d);
        int y_pos = fm.getHeight() - fm.getDescent();
        for (String text: lines) {
			text = getTextForPrint(fm, text, field_width);
			drawString(g2d, text, 3, y_pos);
			y_pos += fm.getHeight();
		}
    }

    private void printPageHeader(Graphics g, Rectangle r, String page_title) {
        int font_height = getFontMetrics(g).getHeight();
        // The separator sits one font height below the top, and the title baseline is placed just
        // above it.
        g.drawLine(r.x, r.y + font_height, r.x + r.width, r.y + font_height);

        drawString(g, page_title, r.x, r.y + font_height - getFontMetrics(g).getDescent());
    }

    private void printPageFooter(Graphics g, Rectangle r, int page_no, int page_count) {
        // page_no is zero-based, so the first page prints as 1.
        String pageFooterMsg = String.format(PAGE_FOOTER_MSG, page_no + 1, page_count, dtf.format(new Date()));

        int font_height = getFontMetrics(g).getHeight();
        // The rule sits 3 pixels above the footer text block, and the text baseline is 3 pixels
        // above the bottom edge.
        g.drawLine(r.x, r.y + r.height - font_height - 3, r.x + r.width, r.y + r.height - font_height - 3);

        drawString(g, pageFooterMsg, r.x, r.y + r.height - 3);
    }

    private void renderTableHeader(Graphics2D g, Rectangle view, TableRecord table_record) {
        TableInfo table_info = table_record.getTableInfo();
        g.setClip(0, 0, view.width, view.height);
        Color color_to_restore = g.getColor();
        g.setColor(DRAW_COLOR);
        FontMetrics fm = getFontMetrics(g);

        int cc = table_info.getColumnCount();
        // Header height without its 6-pixel padding, i.e. the height of the caption lines.
        int hh = getTableHeaderHeight(g, table_info) - 6;
        
        // The title is drawn only for the slice that starts at row 0, so a table split across
        // pages shows its title once but its visible captions on every slice.
        int title_height = table_record.getBeginIndex() == 0 ? getTableTitleHeight(g, table_record.getTableInfo()) : 0;
        if (title_height != 0)
        	printTitleText(g, table_info.getTitle().getMultilineText());
        
        if (table_info.getHeaderStyle() != HeaderStyle.INVISIBLE) {
	        if (cc != 0)
	            g.drawLine(0, title_height, view.width - 1, title_height);
	
	        int x_offset = 0;
	        for (int i = 0; i < cc; i++) {
	            TableColumnInfo column = table_info.getColumn(i);
	            int field_width = column.getPixelWidth();
	            if (field_width == 0)  // skip invisible columns
	                continue;
	            // Each caption is clipped to its own column so long text cannot spill into the
	            // neighbouring column.
	            g.setClip(x_offset, view.y, field_width, view.height);
	            int y_pos = title_height + 3;
	            printColumnText(g, column, column.getMultilineText(), x_offset, y_pos);
	            x_offset += field_width;
	        }
	        // Restores the full-table clip before drawing the bottom rule across all columns.
	        g.setClip(0, 0, view.width, view.height);
	        if (cc != 0)
	            g.drawLine(1, title_height + hh + 3 + fm.getDescent(), view.width - 1,
	            		               title_height + hh + 3 + fm.getDescent());
        }
        g.setColor(color_to_restore);
    }

    private int printPlainText(Graphics g, Rectangle r, List<String> textLines) {
    	int height = 0;
    	int insetBetweenLines = 1;
        for (String line: textLines) {
        	// Each line advances by font height minus descent, plus a one-pixel gap when there is
        	// more than one line; the returned total tells renderPage how far to move down.
        	height += getFontMetrics(g).getHeight() - getFontMetrics(g).getDescent();
        	drawString(g, line, r.x, r.y + height);
        	if (textLines.size() > 1)
        		height += insetBetweenLines;
        }
        return height;
    }

    private void renderTableColumn(Graphics2D g, TableRecord table_record, int column_index) {
        TableInfo table_info = table_record.getTableInfo();
        Color color_to_restore = g.getColor();
        TableColumnInfo column = table_info.getColumn(column_index);

        g.setFont(font);
        g.setColor(DRAW_COLOR);

        // Saved so the narrowed column clip can be undone before the next column is drawn.
        Shape clip = g.getClip();
        // Clip column using clip area for current field and set clip from table possition
        int field_width = column.getPixelWidth();
        int first_row = table_record.getBeginIndex();
        int row_count = table_record.getEndIndex() - first_row;
        Rectangle2D r2d = clip.getBounds2D();
		int rows_height = getRowsHeight(g, table_info, first_row, row_count);

		// Limits drawing to this column's width and to the combined height of this slice's rows,
		// intersected with the caller's clip.
		r2d = r2d.createIntersection(new Rectangle(0, 0, field_width, rows_height));
        g.setClip(r2d);

        int y_pos = 0;
        for (int row_num = first_row; row_num < first_row + row_count; row_num++) {
            TableCellInfo current_cell = table_info.getValueAt(row_num, column_index);
            int row_height = getTableRowHeight(g, table_info, row_num);
            // Either a marked row or a marked cell gets the gray background, filled across the
            // full column width and row height before the text is drawn.
            if (table_info.getRow(row_num).getRowStyle().isMarked() || current_cell.getCellStyle().isMarked()) {
                g.setColor(EVEN_BACK_COLOR);
                g.fillRect(0, y_pos, field_width, row_height);
                g.setColor(DRAW_COLOR);
            }
            printColumnText(g, column, current_cell.getMultilineText(), 0, y_pos);
            y_pos += row_height;
        }
        g.setClip(clip);
        g.setColor(color_to_restore);
    }

    private void renderTable(Graphics2D g, Rectangle table_rect, TableRecord table_record) {
        int whole_pixel_width = table_rect.width;
        // From here the origin is the table's top-left corner; the matching negative translate at
        // the end restores it.
        g.translate(table_rect.x, table_rect.y);  // to calulate coordinates in table corrdinates

        TableInfo table_info = table_record.getTableInfo();
        Rectangle r = new Rectangle(0, 0, whole_pixel_width, table_rect.height);

        int cc = table_info.getColumnCount();

        int title_height = table_record.getBeginIndex() == 0 ? getTableTitleHeight(g, table_record.getTableInfo()) : 0;
        int hh = getTableHeaderHeight(g, table_info);

        Shape clip = g.getClip();
        g.setClip(0, 0, whole_pixel_width, table_rect.height);

        // Render title header
        if (hh + title_height != 0) {
	        renderTableHeader(g, r, table_record);
	        // Columns are drawn below the title and captions by shifting the origin down by their
	        // combined height.
	        g.translate(0, title_height + hh);
        }
        int trans_x = 0;
        // Render columns
        for (int i = 0; i < cc; i++) {
            if (table_info.getColumn(i).getPixelWidth() == 0)  // skip invisible columns
                continue;
            // trans_x accumulates the widths of visible columns only, so each column starts where
            // the previous visible one ended.
            g.translate(trans_x, 0);
            renderTableColumn(g, table_record, i);
            g.translate(-trans_x, 0);
            trans_x += table_info.getColumn(i).getPixelWidth();
        }
        if (title_height + hh != 0 )
        	g.translate(0, -(title_height + hh));

        g.translate(-table_rect.x, -table_rect.y);  // return to global coordinates
        g.setClip(clip);
    }

    public void renderPage(Graphics2D g, Rectangle view_rect, String page_title,
    					Collection<Record> page_records,  int page_no, int page_count, boolean is_preview_mode) {

        // Stored in a field because drawString, which every text path goes through, reads it.
        this.is_preview_mode = is_preview_mode;
        g.setFont(font);
        Color prev_color = g.getColor();
        g.setColor(Color.white);
        g.translate(view_rect.x, view_rect.y);
        // create new rect to remove bounding
        Rectangle r = new Rectangle(0, 0, view_rect.width, view_rect.height);
        // Clip and coordinates are now relative to the view's top-left corner, so everything below
        // draws from (0,0).
        g.setClip(0, 0, r.width, r.height);
        g.setColor(Color.black);
        printPageHeader(g, r, page_title);
        g.translate(0, getPageHeaderHeight(g));
        int summary_height = 0;
        // Records are stacked vertically by translating down by each record's height, and
        // summary_height keeps the total so the shift can be undone before the footer. Records of
        // any other type are skipped.
        for (Record page_record: page_records) {
            if (page_record instanceof TableRecord) {
                TableRecord table_record = (TableRecord)page_record;

                // The height comes precomputed with the record and is not measured again here.
                int table_height = table_record.getTableHeight();


                // create new rect to remove bounding
                Rectangle table_rect = new Rectangle(0, 0, r.width, table_height);
                renderTable(g, table_rect, table_record);
                g.translate(0, table_height);
                summary_height += table_height;
            } else if (page_record instanceof PlainTextRecord) {
            	PlainTextRecord record = (PlainTextRecord)page_record;
            	Rectangle rect = new Rectangle(0, 0, r.width, 0);
            	int height = printPlainText(g, rect, record.getText());
            	g.translate(0, height);
            	summary_height += height;
            }
        }
        // Undoes the body and header shifts so the footer is positioned against the full page
        // rectangle.
        g.translate(0, -summary_height);
        g.translate(0, -getPageHeaderHeight(g));

        // Print footer
        printPageFooter(g, r, page_no, page_count);
        g.translate(-view_rect.x, -view_rect.y);
        g.setColor(prev_color);
    }

    // Draws a string; in preview mode uses draw() from TextLayout
    private void drawString(Graphics g, String str, int x, int y) {
        // TextLayout cannot be built from an empty string, so empty strings go to
        // Graphics.drawString even in preview mode.
        if (is_preview_mode && !str.isEmpty()) {
            Graphics2D g2 = (Graphics2D) g;

            TextLayout tl = new TextLayout(str, g2.getFont(), g2.getFontRenderContext());
            tl.draw(g2, x, y);
        } else
            g.drawString(str, x, y);
    }
}
