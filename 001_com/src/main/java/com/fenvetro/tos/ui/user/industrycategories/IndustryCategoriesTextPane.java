/*
 * Read-only, transparent HTML pane that shows one range of the categories content and restyles
 * itself when the look and feel changes. A hover listener, given the span class names in
 * STYLES_SET, is refreshed after each content change. On a look-and-feel update, the current HTML
 * is written out and read into a fresh document. That document's style sheet then receives rules
 * whose font sizes and colors come from the new look and feel.
 */
package com.fenvetro.tos.ui.user.industrycategories;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.user.util.html.HtmlColorGetter;
import com.fenvetro.tos.ui.user.util.html.HyperlinkHoverStyleListener;

import java.awt.Color;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.jetbrains.annotations.NonNls;

import static java.lang.String.format;

@NonNls
class IndustryCategoriesTextPane extends MultilineLabelPane implements LAFAware {
    /**
     * Span classes handed to the hover listener; these are the same four class names used by the
     * span rules below.
     */
    private static final Set<String> STYLES_SET = new HashSet<>(Arrays.asList("highlighted_caption",
        "symbol_caption", "subcategories_list", "symbol_description"));

    /**
     * Templates for span.<class> rules: the two caption templates take a font size, a top margin
     * in points and a color, and the other two take only a color.
     */
    private static final String CSS_SPAN_HIGHLIGHTED_CAPTION = getSpanStyle("highlighted_caption") +
        " {font-size: %d pt; font-weight: bold; font-family: 'Open Sans CJK Emoji'; margin-top: %d pt; color: %s;}";

    private static final String CSS_SPAN_SYMBOL_CAPTION = getSpanStyle("symbol_caption") +
        " {font-size: %d pt; font-weight: bold; font-family: 'Open Sans CJK Emoji'; margin-top: %d pt; color: %s;}";

    private static final String CSS_SPAN_SUBCATEGORIES_LIST = getSpanStyle("subcategories_list") +
        " {color: %s}";

    private static final String CSS_SPAN_SYMBOL_DESCRIPTION = getSpanStyle("symbol_description") +
        " {color: %s}";

    /**
     * These color getters are resolved against the current look and feel each time the CSS is
     * applied.
     */
    private static final ResourceGetter<Color> LINK_HOVER_COLOR = new SimpleColorGetter(ColorKey.D_111, ColorKey.B_211);

    private static final ResourceGetter<String> CAPTION_TEXT_HTML_COLOR = new HtmlColorGetter(ColorKey.D_102, ColorKey.B_202);
    private static final ResourceGetter<String> SUBCATEGORIES_LIST_TEXT_HTML_COLOR = new HtmlColorGetter(ColorKey.D_140, ColorKey.B_203);

    private final HyperlinkHoverStyleListener cssStyleListener;
    /**
     * Bounds of this pane's share of the content, read back by the panel when rendering.
     */
    private final double start;
    private final double end;

    public IndustryCategoriesTextPane(double start, double end) {
        this.start = start;
        this.end = end;
        setOpaque(false);
        setEditable(false);
        setEditorKit(new HTMLEditorKit());

        cssStyleListener = new HyperlinkHoverStyleListener(this, LINK_HOVER_COLOR, STYLES_SET);
        addMouseMotionListener(cssStyleListener);
        addMouseListener(cssStyleListener);
    }

    private static String getSpanStyle(String spanStyleName) {
        // HTML.Tag prints as its tag name, so this yields a selector such as span.symbol_caption.
        return HTML.Tag.SPAN + "." + spanStyleName;
    }

    public double getEnd() {
        return end;
    }

    public double getStart() {
        return start;
    }

    public void updateHtml(String htmlText) {
        setText(htmlText);
        // Resets the caret to the start of the new text, then refreshes the hover listener for the
        // new content.
        setCaretPosition(0);
        cssStyleListener.refresh();
    }

    private static void setCss(StyleSheet styleSheet, SeahorseLookAndFeel laf) {
        String subcatListTextHtmlColor = SUBCATEGORIES_LIST_TEXT_HTML_COLOR.resolveResource(laf);
        // BODY and the two plain span classes share one color; P and A get the regular font size,
        // with no top margin on paragraphs and no underline on links.
        styleSheet.addRule(format("BODY {color: %s;}", subcatListTextHtmlColor));
        styleSheet.addRule(getSpanSymbolCaption(laf));
        styleSheet.addRule(getSpanHighlightedCaption(laf));

        styleSheet.addRule(format(CSS_SPAN_SUBCATEGORIES_LIST, subcatListTextHtmlColor));
        styleSheet.addRule(format(CSS_SPAN_SYMBOL_DESCRIPTION, subcatListTextHtmlColor));
        styleSheet.addRule(format("P {font-size: %d pt; font-weight: normal; font-family: 'Open Sans CJK Emoji'; margin-top: 0pt; }", getFontSize(laf)));
        styleSheet.addRule(format("A {font-size: %d pt; font-weight: normal; font-family: 'Open Sans CJK Emoji'; text-decoration: none; }", getFontSize(laf)));
    }

    private static String getSpanSymbolCaption(SeahorseLookAndFeel laf) {
        int fontSize = getFontSize(laf);
        // The top margin is twice the regular size; for example, a size of 12 gives 24 pt.
        int margin = 2 * fontSize;
        String htmlColor = CAPTION_TEXT_HTML_COLOR.resolveResource(laf);
        return format(CSS_SPAN_SYMBOL_CAPTION, fontSize, margin, htmlColor);
    }

    private static int getFontSize(SeahorseLookAndFeel laf) {
        return getFontSize(laf, FontSize.REGULAR);
    }

    private static int getFontSize(SeahorseLookAndFeel laf, FontSize fontSize) {
        // Cast to int for use in the %d format specifiers of the rule templates.
        return (int) laf.getFontSizeResolver().getFontSizeValue(fontSize);
    }

    private static String getSpanHighlightedCaption(SeahorseLookAndFeel laf) {
        // Uses the BIG size for the text but the REGULAR size for the margin, so both caption
        // kinds get the same top gap.
        int fontSize = getFontSize(laf, FontSize.BIG);
        int margin = 2 * getFontSize(laf, FontSize.REGULAR);
        String htmlColor = CAPTION_TEXT_HTML_COLOR.resolveResource(laf);
        return format(CSS_SPAN_HIGHLIGHTED_CAPTION, fontSize, margin, htmlColor);
    }

    private void applyCSS(SeahorseLookAndFeel laf) {
        try {
            Document oldDocument = getDocument();
            // A new HTMLDocument starts with its own empty style sheet, so rules from an earlier
            // look and feel are not carried over.
            HTMLDocument newDocument = new HTMLDocument();
            // copy the current content into a fresh document that gets the new style rules
            if (oldDocument instanceof HTMLDocument) {
                HTMLDocument oldHtmlDocument = (HTMLDocument) oldDocument;
                StringWriter writer =new StringWriter();
                // The whole current content is serialized to HTML text before the documents are
                // swapped, since after setDocument the old content is no longer shown.
                getEditorKit().write(writer, oldHtmlDocument, 0, oldHtmlDocument.getLength());
                String text = writer.toString();
                setDocument(newDocument);
                Reader reader = new StringReader(text);
                getEditorKit().read(reader, newDocument, 0);
            }
            // The rules go only to the new document's style sheet.
            setCss(newDocument.getStyleSheet(), laf);
        } catch (BadLocationException | IOException e) {
        }
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        applyCSS(laf);
    }
}
