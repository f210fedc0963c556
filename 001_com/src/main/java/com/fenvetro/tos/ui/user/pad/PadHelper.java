package com.fenvetro.tos.ui.user.pad;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.util.Base64;

import java.awt.Color;
import java.awt.Toolkit;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.StyleSheet;

import org.jetbrains.annotations.NonNls;

/**
 * Converts between the pad's styled documents and HTML, and puts styled text on the clipboard.
 * The instance methods share one reader and one builder, so they are called from the event thread.
 */
@NonNls
public class PadHelper {
    private static final Logging log = Logging.getLogging(PadHelper.class);

    public static final Color GREEN_COLOR = new Color(0x00, 0xB0, 0x00);
    public static final Color RED_COLOR = new Color(0xE0, 0x00, 0x00);
    public static final Color BLUE_COLOR = new Color(0x30, 0x70, 0xFF);

    private static final PadHelper INSTANCE = new PadHelper();
    private static final StyleSheet STYLE_SHEET = new StyleSheet();
    private static final Pattern ENCODED_IMAGE = Pattern.compile("<img\\s[^>]*src\\s*=\\s*[\"']?data:[^\"'>]*;base64,",
            Pattern.CASE_INSENSITIVE);

    private final HTMLReader reader = new HTMLReader();
    private final HTMLBuilder builder = new HTMLBuilder(true);

    private PadHelper() {
    }

    public static PadHelper getInstance() {
        return INSTANCE;
    }

    /**
     * A new empty document of the pad's own format, which the HTML is read into.
     */
    public static PadDocument createInnerFormatDocument() {
        return new PadDocument();
    }

    /**
     * The HTML of the whole document.
     */
    public String getHTML(StyledDocument document) {
        return builder.getHTML(document, 0, document.getLength());
    }

    /**
     * The HTML of len characters from pos.
     */
    public String getHTML(StyledDocument document, int pos, int len) {
        return builder.getHTML(document, pos, pos + len);
    }

    /**
     * Reads the HTML into the document at the position.
     */
    public void insertHTML(String html, StyledDocument document, int pos) {
        reader.insertHTML(html, document, pos, null);
    }

    /**
     * Reads the HTML onto the end of the document; the attributes apply where the HTML sets none.
     */
    public void appendHTML(String html, StyledDocument document, AttributeSet attributes) {
        reader.appendHTML(html, document, attributes);
    }

    /**
     * The text color of the current look and feel, which pad text has when no color is set.
     */
    public static Color getDefaultColor() {
        return LAFUtil.getCurrent().getColorScheme().getLabelColorScheme().getForegroundColor();
    }

    /**
     * Parses an HTML color: "#rrggbb", rgb(...) or a color name. Null when it is none of these.
     */
    public static Color stringToColor(String value) {
        return STYLE_SHEET.stringToColor(value);
    }

    /**
     * Turns a named color into the pad's: black and white into the default color, red, green and
     * blue into the pad's own shades. Other colors stay as they are.
     */
    public static Color adaptColor(Color color) {
        if (color == null || Color.BLACK.equals(color) || Color.WHITE.equals(color)) {
            return getDefaultColor();
        } else if (Color.RED.equals(color)) {
            return RED_COLOR;
        } else if (color.getRed() == 0 && color.getBlue() == 0 && color.getGreen() > 0) {
            return GREEN_COLOR;
        } else if (Color.BLUE.equals(color)) {
            return BLUE_COLOR;
        }
        return color;
    }

    /**
     * Example: red gives "#ff0000".
     */
    public static String colorToHexString(Color color) {
        return String.format("#%06x", color.getRGB() & 0xFFFFFF);
    }

    /**
     * The image as a data URL, e.g. "data:image/png;base64,iVBOR...".
     */
    public static String encodeImage(PadImage image) {
        return "data:image/" + image.getFormat() + ";base64," + Base64.DEFAULT.encode(image.getData());
    }

    /**
     * True when the HTML holds an image whose source is encoded in the HTML itself.
     */
    public static boolean containsEncodedImage(String html) {
        return html != null && ENCODED_IMAGE.matcher(html).find();
    }

    /**
     * Writes a start tag with the name-value pairs as attributes; null values give a bare tag.
     */
    public static void makeHTMLStartTag(StringBuilder out, String tagName, String[][] values) {
        out.append('<').append(tagName);
        if (values != null) {
            for (String[] value : values) {
                out.append(' ').append(value[0]).append("=\"").append(value[1]).append('"');
            }
        }
        out.append('>');
    }

    /**
     * Writes every character outside ASCII as a character reference, e.g. "é" as "&#233;".
     */
    public static String escapeNonASCIISymbols(String source) {
        StringBuilder out = new StringBuilder(source.length());
        source.codePoints().forEach(c -> {
            if (c > 127) {
                out.append("&#").append(c).append(';');
            } else {
                out.appendCodePoint(c);
            }
        });
        return out.toString();
    }

    /**
     * Turns the character references back into the characters.
     */
    public static String unescapeNonASCIISymbols(String source) {
        return new XmlSymbolsDecoder(source).decode();
    }

    /**
     * The form in which the scratch pad's HTML is stored in the settings.
     */
    public static String encodeXmlSymbols(String html) {
        return escapeNonASCIISymbols(html);
    }

    public static String decodeXmlSymbols(String html) {
        return unescapeNonASCIISymbols(html);
    }

    /**
     * Puts the text on the clipboard, as plain text and as HTML in the color.
     */
    public static void copyToClipboard(String text, Color color, boolean bold, boolean italic, boolean useFont) {
        copyToClipboard(new String[]{text}, new Color[]{color}, bold, italic, useFont);
    }

    /**
     * Puts the texts on the clipboard one per line, each in its color; a null color writes none.
     * Without useFont the HTML has no colors.
     */
    public static void copyToClipboard(String[] texts, Color[] colors, boolean bold, boolean italic, boolean useFont) {
        PadDocument document = createInnerFormatDocument();
        StringBuilder plainText = new StringBuilder();
        try {
            for (int i = 0; i < texts.length; i++) {
                String text = i < texts.length - 1 ? texts[i] + "\n" : texts[i];
                SimpleAttributeSet attributes = new SimpleAttributeSet();
                if (colors[i] != null) {
                    StyleConstants.setForeground(attributes, colors[i]);
                }
                StyleConstants.setBold(attributes, bold);
                StyleConstants.setItalic(attributes, italic);
                document.insertString(document.getLength(), text, attributes);
                plainText.append(text);
            }
        } catch (BadLocationException e) {
            log.error(e.getMessage(), e);
        }
        String html = new HTMLBuilder(useFont).getHTML(document, 0, document.getLength());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                new PadSelection(plainText.toString(), escapeNonASCIISymbols(html)), null);
    }
}
