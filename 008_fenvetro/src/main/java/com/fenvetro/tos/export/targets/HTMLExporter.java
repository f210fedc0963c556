/*
 * Builds an HTML page as text: tags and escaped values are first appended to value_sb, and
 * copyValue moves the pending text into document_sb. newInstance writes the doctype, html start,
 * an optional head with content type, title and CSS rules, an optional marking, and the body with
 * an optional h1. The table callbacks then add table, caption, header, column and row tags, and
 * map row and cell styles to the CSS classes defined in the head. writeContentTo writes
 * document_sb followed by a fixed closing body and html footer.
 */
package com.fenvetro.tos.export.targets;

import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.UIManager;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import org.jetbrains.annotations.NonNls;

/**
 * <b>Note:</b> Do not consider this implementation as 'standard-compatible'.
 */
public class HTMLExporter extends PlainTextExporter {

    /**
     * Marking text, escaped by formatText like any other text and placed before the body tag when
     * the instance is marked.
     */
    public final static String UNIQUE_MARKING = LocalizerHook.getString_u(
        "clientbase.export.targets.HTMLExporter.UniqueMarking",
        "This document was exported from the paperMoney\u00ae platform, which provides a simulated trading environment. All data contained herein is for educational and entertainment purposes only. TD Ameritrade, its subsidiaries and/or affiliates are not responsible for the accuracy of any of these exported data.");

    // ========== Constants ==========

    private final static String WEB_PAGE = LocalizerHook.getString_u("clientbase.export.targets.HTMLExporter.WebPage",
        "WEB page");

    /**
     * Values for the align attribute that beginColumn puts on the COLGROUP tag.
     */
    @NonNls
    private final static String CENTER = "center";
    @NonNls
    private final static String LEFT = "left";
    @NonNls
    private final static String RIGHT = "right";
    /**
     * Class names shared by addStyles, which defines rules for td.up, td.down and tr.marked, and
     * by beginCell and beginRow, which put them in class attributes.
     */
    @NonNls
    private final static String UP_CLASS = "up";
    @NonNls
    private final static String DOWN_CLASS = "down";
    @NonNls
    private final static String MARKED_CLASS = "marked";

    // ========== Overrides of FileExporter ==========

    @Override
    public String getExtension() {
        // FileExporter.toExtentionFilter turns this into the pattern "*.html".
        return ".html";
    }

    @Override
    public String getDescription() {
        return WEB_PAGE;
    }

    @Override
    public FileExporter newInstance(String title, boolean isPaperMoney) {
        // Everything below goes into value_sb; it only reaches document_sb through the copyValue
        // at the end, so the whole preamble is moved in one step.
        HTMLExporter instance = new HTMLExporter();
        // The tag id holds the full doctype text, so addTag prints it inside angle brackets as a
        // single declaration.
        instance.addTag(Tag.STRICT_DOCTYPE);
        instance.addLineBreak();
        instance.addTag(Tag.HTML);
        // The head, with its meta content type and style rules, is written only for a non-empty
        // title.
        if (title != null && title.length() > 0) {
            instance.addStartTag(Tag.HEAD);
            instance.addMetaContentType();
            instance.addLineBreak();
            instance.addStartTag(Tag.TITLE);
            instance.formatText(title);
            instance.addEndTag(Tag.TITLE);
            instance.addLineBreak();
            instance.addStyles();
            instance.addEndTag(Tag.HEAD);
        }
        instance.addLineBreak();
        if (isPaperMoney) {
            instance.addLineBreak();
            instance.formatText(UNIQUE_MARKING);
            instance.addLineBreak();
        }
        instance.addTag(Tag.BODY);
        if (title != null && title.length() > 0) {
            instance.addStartTag(Tag.H1);
            instance.formatText(title);
            instance.addEndTag(Tag.H1);
            // newLine here appends a BR tag, not a line feed.
            instance.newLine();
        }
        instance.addLineBreak();
        instance.copyValue();
        return instance;
    }

    /**
     * HTML.Tag's constructors are protected, so this subclass is needed to add the doctype and
     * COLGROUP; the one-argument constructor marks both as neither breaking nor block tags.
     */
    private static class Tag extends HTML.Tag {
        @NonNls
        public static final Tag STRICT_DOCTYPE = new Tag("!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\"");

        @NonNls
        public static final Tag COLGROUP = new Tag("COLGROUP");

        protected Tag(String id) {
            this(id, false, false);
        }

        protected Tag(String id, boolean causesBreak, boolean isBlock) {
            super(id, causesBreak, isBlock);
        }
    }

    // ========== Internals ==========

    private void addTag(HTML.Tag tag) {
        // Used for tags whose end tag is not written by this class.
        addStartTag(tag);
    }

    private void addStartTag(HTML.Tag tag) {
        addStartTag(value_sb, tag);
    }

    private void addStartTag(StringBuilder sb, HTML.Tag tag) {
        // HTML.Tag prints as its name, so Tag.TR gives "<tr>".
        sb.append("<").append(tag).append(">");
    }

    private void addStartTag(HTML.Tag tag, HashMap<Object, String> properties) {
        addStartTag(value_sb, tag, properties);
    }

    /**
     * Attribute order follows HashMap iteration, so it is not fixed; keys print through the
     * toString of the HTML or CSS attribute objects.
     */
    private void addStartTag(StringBuilder sb, HTML.Tag tag, HashMap<Object, String> properties) {
        sb.append("<").append(tag);
        for (Map.Entry<Object, String> entry : properties.entrySet())
            sb.append(" ").append(entry.getKey()).append("=\"").append(entry.getValue()).append("\"");
        sb.append(">");
    }

    private void addEndTag(HTML.Tag tag) {
        addEndTag(value_sb, tag);
    }

    private void addEndTag(StringBuilder sb, HTML.Tag tag) {
        sb.append("</").append(tag).append(">");
    }

    private void addLineBreak() {
        // A plain line feed only acts as whitespace in HTML; a visible break needs newLine, which
        // writes a BR tag.
        value_sb.append('\n');
    }

    @Override
    protected void writeContentTo(OutputStream os) throws IOException {
        // newInstance always copies a preamble into document_sb, so a fresh instance already
        // passes this check and gets the footer.
        if (document_sb.length() > 0) {
            os.write(document_sb.toString().getBytes(getCharsetName()));
            os.write(getHTMLFooter().toString().getBytes(getCharsetName()));
        }
    }

    @NonNls
    private StringBuilder getHTMLFooter() {
        return new StringBuilder("</body></html>\n");
    }

    private void addMetaContentType() {
        @NonNls
        HashMap<Object, String> properties = new HashMap<Object, String>();
        // Gives a tag such as <meta http-equiv="Content-Type" content="text/html; charset=UTF-8">,
        // with the attribute order not fixed.
        properties.put(HTML.Attribute.HTTPEQUIV, "Content-Type");
        properties.put(HTML.Attribute.CONTENT, getContentType() + "; charset=" + getCharsetName());
        addStartTag(Tag.META, properties);
    }

    @NonNls
    private String getContentType() {
        return "text/html";
    }

    private void addStyles() {
        @NonNls
        HashMap<Object, String> properties = new HashMap<Object, String>();
        properties.put(HTML.Attribute.TYPE, "text/css");
        addStartTag(Tag.STYLE, properties);
        // The map is cleared between rules so each rule holds only its own declarations; if
        // UIManager has no such color, the rule is written with empty braces.
        properties.clear();
        Color foreground = UIManager.getColor("FullQuote.UpForeground");
        if (foreground != null)
            properties.put(CSS.Attribute.COLOR, getHTMLColorString(foreground));
        addStyle(Tag.TD + "." + UP_CLASS, properties);
        properties.clear();
        foreground = UIManager.getColor("FullQuote.DownForeground");
        if (foreground != null)
            properties.put(CSS.Attribute.COLOR, getHTMLColorString(foreground));
        addStyle(Tag.TD + "." + DOWN_CLASS, properties);
        properties.clear();
        // LIGHT_GRAY is RGB 192,192,192, which gives "#c0c0c0".
        properties.put(CSS.Attribute.BACKGROUND_COLOR, getHTMLColorString(Color.LIGHT_GRAY));
        addStyle(Tag.TR + "." + MARKED_CLASS, properties);
        addEndTag(Tag.STYLE);
    }

    private void addStyle(String name, HashMap<Object, String> properties) {
        value_sb.append(name).append(" {");
        // Declarations are separated by "; " with none after the last, for example "td.up {color:
        // #00ff00}".
        for (Iterator<Map.Entry<Object, String>> iterator = properties.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<Object, String> entry = iterator.next();
            value_sb.append(entry.getKey()).append(": ").append(entry.getValue());
            if (iterator.hasNext())
                value_sb.append("; ");
        }
        value_sb.append("}\n");
    }

    @Override
    protected void newLine() {
        // The BR stays pending in value_sb until the next copyValue.
        addTag(Tag.BR);
    }

    @Override
    protected void copyValue() {
        // Unlike CSV, this adds no separator or quoting; it only moves pending text.
        if (value_sb.length() > 0) {
            document_sb.append(value_sb);
            value_sb.setLength(0);
        }
    }

    /**
     * Matched by index: '<' becomes "&lt;", '>' becomes "&gt;", and '&' becomes "&amp;".
     */
    private final static String CHARACTERS_TO_BE_REPLACED = "<>&";
    @NonNls
    private final static String[] REPLACING_STRINGS = { "&lt;", "&gt;", "&amp;" };

    @Override
    protected void formatText(String text) {
        for (int i = 0; i < text.length(); i++) {
            char next_character = text.charAt(i);
            int index = CHARACTERS_TO_BE_REPLACED.indexOf(next_character);
            if (index < 0) {
                value_sb.append(next_character);
            } else {
                value_sb.append(REPLACING_STRINGS[index]);
            }
        }
    }

    @Override
    @NonNls
    protected String getNonBreakableSpace() {
        // formatNumber uses this, so "1 000" becomes "1&nbsp;000".
        return "&nbsp;";
    }

    @Override
    public Exporter beginTable(TableStyle style, String title) {
        super.beginTable(style, title);
        // The paragraph, table start and optional caption are copied to document_sb at once,
        // before any header or row.
        addTag(Tag.P);
        HashMap<Object, String> properties = new HashMap<Object, String>();
        properties.put(HTML.Attribute.BORDER, "1");
        addStartTag(Tag.TABLE, properties);
        if (title != null && title.length() > 0) {
            addStartTag(Tag.CAPTION);
            formatText(title);
            addEndTag(Tag.CAPTION);
        }
        addLineBreak();
        copyValue();
        return this;
    }

    @Override
    public Exporter endTable() {
        addEndTag(Tag.TABLE);
        addLineBreak();
        copyValue();
        return super.endTable();
    }

    @Override
    public Exporter beginHeader(HeaderStyle style) {
        super.beginHeader(style);
        // The tr start and end tags are written only for visible headers.
        if (header_style != HeaderStyle.INVISIBLE)
            addStartTag(Tag.TR);
        return this;
    }

    @Override
    public Exporter endHeader() {
        // A visible header row is copied to document_sb here as one piece.
        if (header_style != HeaderStyle.INVISIBLE) {
            addEndTag(Tag.TR);
            addLineBreak();
            copyValue();
        }
        return super.endHeader();
    }

    @Override
    public Exporter beginColumn(ColumnStyle style, ColumnHint column_hint) {
        super.beginColumn(style, column_hint);
        // The COLGROUP tag is appended directly to document_sb, while the TH start tag stays
        // pending in value_sb until endHeader copies it.
        addStartTag(Tag.TH);
        HashMap<Object, String> tag_properties = new HashMap<Object, String>();
        String align = null;
        // Any other column style gives a COLGROUP with no align attribute.
        if (style == ColumnStyle.CENTER) {
            align = CENTER;
        } else if (style == ColumnStyle.LEFT) {
            align = LEFT;
        } else if (style == ColumnStyle.RIGHT) {
            align = RIGHT;
        }
        if (align != null)
            tag_properties.put(HTML.Attribute.ALIGN, align);
        addStartTag(document_sb, Tag.COLGROUP, tag_properties);
        return this;
    }

    @Override
    public Exporter endColumn() {
        addEndTag(Tag.TH);
        return super.endColumn();
    }

    @Override
    public Exporter beginRow(RowStyle style) {
        super.beginRow(style);
        HashMap<Object, String> properties = new HashMap<Object, String>();
        // row_style was just set by super.beginRow.
        if (row_style.isMarked())
            properties.put(HTML.Attribute.CLASS, MARKED_CLASS);
        addStartTag(Tag.TR, properties);
        return this;
    }

    @Override
    public Exporter endRow() {
        // The end tag and line feed stay pending in value_sb until the next copyValue, such as the
        // next endCell or endTable.
        addEndTag(Tag.TR);
        addLineBreak();
        return super.endRow();
    }

    @Override
    public Exporter beginCell(CellStyle style) {
        super.beginCell(style);
        String class_name = null;
        // Only UP and DOWN map to classes; other styles give a plain td.
        if (style == CellStyle.UP) {
            class_name = UP_CLASS;
        } else if (style == CellStyle.DOWN) {
            class_name = DOWN_CLASS;
        }
        HashMap<Object, String> properties = new HashMap<Object, String>();
        if (class_name != null)
            properties.put(HTML.Attribute.CLASS, class_name);
        addStartTag(Tag.TD, properties);
        return this;
    }

    private String getHTMLColorString(Color color) {
        StringBuilder sb = new StringBuilder(7);
        sb.append('#');
        // getRGB carries alpha in its top byte, so the mask keeps the 24 RGB bits. toHexString
        // drops leading zeros, so the loop pads to six digits; for example, RGB 0,0,255 gives
        // "ff", which becomes "#0000ff".
        String hex = Integer.toHexString(color.getRGB() & 0xFFFFFF);
        for (int i = 0; i < 6 - hex.length(); i++)
            sb.append('0');
        sb.append(hex);
        return sb.toString();
    }

    @Override
    public Exporter endCell() {
        // Flushes the pending tr and td tags together with the cell text.
        copyValue();
        return super.endCell();
    }

}
