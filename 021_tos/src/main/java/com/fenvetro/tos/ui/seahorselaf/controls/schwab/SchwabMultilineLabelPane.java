/*
 * Multiline label pane that renders HTML through SchwabHTMLEditorKit with Schwab label fonts and
 * colors, and opens clicked hyperlinks through an OpenUrlHyperlinkListener. The shorter
 * constructors chain to the full one, defaulting to empty text, not selectable, and a line spacing
 * ratio of 0.25.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.schwab;

import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabLabelDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.OpenUrlHyperlinkListener;

/**
 * Implementation of {@link MultilineLabelPane} in the Schwab-style
 *
 * @see SchwabHTMLEditorKit
 */
public class SchwabMultilineLabelPane extends MultilineLabelPane {

    public SchwabMultilineLabelPane() {
        this("");
    }

    public SchwabMultilineLabelPane(String text) {
        this(text, false);
    }

    public SchwabMultilineLabelPane(boolean selectable) {
        this("", selectable);
    }

    public SchwabMultilineLabelPane(String text, boolean selectable) {
        this(text, selectable, 0.25f);
    }

    public SchwabMultilineLabelPane(String text, boolean selectable, float lineSpacingRatio) {
        super(selectable);
        setFontSettings(SchwabLabelDefaults.FONT_SETTINGS);
        setComponentColorSchemeGetter(SchwabLabelDefaults.COLOR_SCHEME_GETTER);

        // The text is set only after the custom kit is installed, because setEditorKit gives the
        // pane a new document from the kit and would drop earlier content.
        setContentType("text/html");
        setEditorKit(new SchwabHTMLEditorKit(lineSpacingRatio));
        setText(text);

        // Links get the Schwab link color and no text decoration.
        setLinkColor(SchwabLabelDefaults.LINK_COLOR_SCHEME_GETTER);
        setLinkDecorationNone();
        addHyperlinkListener(new OpenUrlHyperlinkListener());
    }
}
