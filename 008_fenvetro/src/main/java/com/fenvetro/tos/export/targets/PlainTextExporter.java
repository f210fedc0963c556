package com.fenvetro.tos.export.targets;

import com.fenvetro.tos.export.DateStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.StyleFormatter;
import com.fenvetro.tos.qdext.DoubleFormat;

/**
 * <b>Note:</b> Do not consider this implementation as 'complete' or 'strictly-compatible'.
 */
public abstract class PlainTextExporter extends FileExporter {

    /**
     * document_sb holds finished output. value_sb holds the value being built until a subclass
     * copyValue moves it across.
     */
    protected StringBuilder document_sb = new StringBuilder();
    protected StringBuilder value_sb = new StringBuilder();

    /**
     * Adds a text value.<br>
     * @param text String
     * @return this
     */
    @Override
    public Exporter addText(String text) {
        super.addText(text);
        formatText(text);
        return this;
    }

    /**
     * Adds a text value displayed without emphasizing.<br>
     * @param text String
     * @return this
     */
    @Override
    public Exporter addPlainText(String text) {
        super.addPlainText(text);
        formatText(text);
        return this;
    }

    /**
     * Adds a text line.<br>
     * @param text String
     * @return this
     */
    @Override
    public Exporter addTextLine(String text) {
        // The line breaks on both sides give the text a line of its own; in CSV it becomes a
        // one-field record.
        newLine();
        addPlainText(text);
        copyValue();
        newLine();
        return this;
    }

    @Override
    public Exporter addNumber(double number, DoubleFormat format) {
        super.addNumber(number, format);
        formatNumber(number, format);
        return this;
    }

    @Override
    public Exporter addDate(long date, DateStyle style) {
        super.addDate(date, style);
        formatDate(date, style);
        return this;
    }

    protected abstract void copyValue();

    protected void formatText(String text) {
        value_sb.append(text);
    }

    protected String getNonBreakableSpace() {
        // Default is a plain space, so formatNumber leaves the text unchanged unless a subclass
        // overrides this.
        return " ";
    }

    /**
     * Appends an appropriate text for a number.<br>
     * It uses simple double formatting with replacing simple spaces with
     * {@link #getNonBreakableSpace() non-breakable spaces}.
     */
    protected void formatNumber(double number, DoubleFormat format) {
        String formatted_number = format.format(number);
        // Only ASCII spaces are replaced: "1 234 567" becomes "1", space, "234", space, "567" with
        // each space from getNonBreakableSpace.
        for (int i = formatted_number.indexOf(' '); i >= 0; i = formatted_number.indexOf(' ')) {
            value_sb.append(formatted_number.substring(0, i)).append(getNonBreakableSpace());
            formatted_number = formatted_number.substring(i + 1);
        }
        value_sb.append(formatted_number);
    }

    protected void formatDate(long date, DateStyle style) {
        value_sb.append(StyleFormatter.formatDate(date, style));
    }

    protected abstract void newLine();

}
