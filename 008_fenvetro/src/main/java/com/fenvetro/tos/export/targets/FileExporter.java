package com.fenvetro.tos.export.targets;

import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.ui.user.util.FileExtensionFilter;
import com.fenvetro.tos.util.unicode.UnicodeOutputStream;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NonNls;

/**
 * Exports data to a file.
 * Derive concrete exporter from this class.
 */
public class FileExporter extends Exporter {

    /**
     * Prototype instances. Callers get a working exporter from newInstance, not by writing with
     * these.
     */
    public final static FileExporter[] EXPORTERS = {
        new CSVExporter(),
        new HTMLExporter(), };

    /**
     * Used both to encode the document bytes and to open the output stream in writeTo.
     */
    @NonNls
    private String charsetName = "UTF-8";

    /**
     * Gets the file extension (e.g. ".html", ".csv", ".txt").
     * @return The extension.
     */
    @NonNls
    public String getExtension() {
        // Placeholder. Subclasses that keep the base toExtentionFilter must override this.
        return ".null";
    }

    /**
     * Gets exporting profile description for using at file type filtering.
     * @return The description.
     */
    public String getDescription() {
        return "null";
    }

    /**
     * Initializes new instance of file exporter.
     * @param title optional header mark or {@code null}
     * @param isPaperMoney to mark document as PaperMoney
     * @return new exporter
     */
    public FileExporter newInstance(String title, boolean isPaperMoney) {
        // The base exporter writes nothing, because writeContentTo is empty here.
        return new FileExporter();
    }

    /**
     * Writes exported data to specified stream.
     * @param os Stream to receive data.
     * @throws IOException An error has occurred
     */
    public void writeTo(OutputStream os) throws IOException {
        // The content is written through a stream opened with the same charset that encodes the
        // bytes.
        UnicodeOutputStream uos = new UnicodeOutputStream(os, getCharsetName());
        writeContentTo(uos);
    }

    /**
     * Converts exporter to the appropriate instance of {@link FileExtensionFilter}
     * @return the instance
     */
    public FileExtensionFilter toExtentionFilter() {
        String extension = getExtension();
        String description = getDescription();
        // An empty extension throws StringIndexOutOfBoundsException here.
        boolean isFullExtension = extension.charAt(0) == '*';
        boolean isBeginsFullStop = extension.charAt(0) == '.';
        // "csv" becomes "*.csv", ".html" becomes "*.html", and "*.txt" is kept as is.
        if (!isFullExtension) {
            if (isBeginsFullStop) {
                extension = "*" + extension;
            } else {
                extension = "*." + extension;
            }
        }
        return new FileExtensionFilter(description, extension);
    }

    /**
     * Writes exported data to specified output stream.<br>
     * <b>Note:</b> Subclasses should override this method; this one writes nothing.
     * @param os Stream to receive data.
     * @throws IOException An error has occurred
     */
    protected void writeContentTo(OutputStream os) throws IOException {}

    /**
     * Gets a character encoding.<br>
     * <ul>
     * <li>US-ASCII<br>Seven-bit ASCII, a.k.a. ISO646-US, a.k.a. the Basic Latin block of the Unicode character set</li>
     * <li>ISO-8859-1<br>ISO Latin Alphabet No. 1, a.k.a. ISO-LATIN-1</li>
     * <li>UTF-8<br>Eight-bit UCS Transformation Format</li>
     * <li>UTF-16BE<br>Sixteen-bit UCS Transformation Format, big-endian byte order</li>
     * <li>UTF-16LE<br>Sixteen-bit UCS Transformation Format, little-endian byte order</li>
     * <li>UTF-16<br>Sixteen-bit UCS Transformation Format, byte order identified by an optional byte-order mark</li>
     * </ul>
     * @return the charset name
     */
    public String getCharsetName() {
        return charsetName;
    }

}
