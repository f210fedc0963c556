/*
 * Shows centred, read-only HTML text whose links react to hover and clicks, and restyles it for
 * the current look and feel. The constructor sets up a transparent pane with an HTML editor kit
 * and a hover listener that handles both mouse and mouse-motion events. Each text change goes
 * through updateContent, which sets the text and refreshes the hover listener. lookAndFeelUpdated
 * does the same and then adds CSS rules for the body colour and the link font and colour, resolved
 * from the current scheme.
 */
package com.fenvetro.tos.ui.controls.emptystate;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.util.html.HtmlColorGetter;
import com.fenvetro.tos.ui.user.util.html.HyperlinkHoverStyleListener;

import java.awt.Color;
import java.util.Collections;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class MultilineLabelWithLink extends MultilineLabelPane implements LAFAware {

    /**
     * Colour getters resolved per look and feel; the two HtmlColorGetters produce strings that go
     * straight into CSS, while the hover colour is a Color for the hover listener.
     */
    private static final ResourceGetter<String> DEFAULT_TEXT_COLOR_SCHEME_GETTER =
            new HtmlColorGetter(ColorKey.D_126, ColorKey.B_208);
    private static final ResourceGetter<Color> LINK_HOVER_COLOR = new SimpleColorGetter(ColorKey.D_111,
            ColorKey.B_234);
    private static final ResourceGetter<String> LINK_COLOR = new HtmlColorGetter(ColorKey.D_148, ColorKey.B_210);

    /**
     * %1$d takes the point size as an integer and %2$s takes the link colour string.
     */
    private static final String CSS_A = "A {font-size: %1$d pt; color: %2$s; font-weight: normal; " +
            "font-family: 'Open Sans CJK Emoji'; text-decoration: none; }";

    private static final String BODY_CSS_STYLE = "BODY {color: %s; text-align: center;}";

    private ResourceGetter<String> textColorSchemeGetter = DEFAULT_TEXT_COLOR_SCHEME_GETTER;

    private final HyperlinkHoverStyleListener cssStyleListener;
    private String htmlText;

    /**
     * The HTML editor kit is set before any text, which is what makes the HTMLDocument cast in
     * lookAndFeelUpdated hold.
     */
    public MultilineLabelWithLink() {
        setOpaque(false);
        setEditable(false);
        setEditorKit(new HTMLEditorKit());
        cssStyleListener = new HyperlinkHoverStyleListener(this, LINK_HOVER_COLOR,
                Collections.emptySet());
        addMouseMotionListener(cssStyleListener);
        addMouseListener(cssStyleListener);
    }

    /**
     * Reapplies styling at once with the look and feel currently in effect for this pane, so the
     * new colour shows without waiting for the next theme change.
     */
    public void setTextColorSchemeGetter(ResourceGetter<String> textColorSchemeGetter) {
        this.textColorSchemeGetter = textColorSchemeGetter;
        lookAndFeelUpdated(LAFUtil.getCurrent(this));
    }

    public void setHtmlText(String htmlText) {
        this.htmlText = htmlText;
        updateContent();
    }

    /**
     * Only ACTIVATED events reach the caller's listener; hover enter and exit events are filtered
     * out.
     */
    public void addLinkListener(HyperlinkListener listener) {
        addHyperlinkListener(e -> {
            if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                listener.hyperlinkUpdate(e);
        });
    }

    private void updateContent() {
        setText(htmlText);
        // The hover listener is refreshed after each text replacement so it works against the new
        // content.
        cssStyleListener.refresh();
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Content is reset first, then the rules are added to that document's style sheet.
        updateContent();
        HTMLDocument document = (HTMLDocument) getDocument();

        String textColor = textColorSchemeGetter.resolveResource(laf);
        document.getStyleSheet().addRule(String.format(BODY_CSS_STYLE, textColor));

        // The font size is truncated to an int for the %d slot, so a resolved 13.7 becomes 13 pt.
        int fontSizeValue = (int) laf.getFontSizeResolver().getFontSizeValue(FontSize.REGULAR);

        String linkColor = LINK_COLOR.resolveResource(laf);
        document.getStyleSheet().addRule(String.format(CSS_A, fontSizeValue, linkColor));
    }

}
