/*
 * An HTML editor kit whose style sheet copies a MultilineLabelPane's foreground colour, font
 * family and font size into body and p rules, so HTML shown in the pane matches plain label text.
 * createFor installs the kit for text/html and switches the pane to that type. getStyleSheet
 * returns the per-instance sheet, with the default HTMLEditorKit sheet linked behind it.
 */
package com.fenvetro.tos.ui.user.traderlog;

import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;

import java.awt.Color;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.jetbrains.annotations.NonNls;

class TextStyleHTMLEditorKit extends HTMLEditorKit {

    @NonNls
    private final StyleSheet ss;

    /**
     * Setup styling to match basic label styles.
     */
    private TextStyleHTMLEditorKit(MultilineLabelPane text) {
        // default properties
        Color foreground = text.getForeground();
        String font_family = text.getFont().getFontName();
        int font_size = text.getFont().getSize();
        ss = new StyleSheet();
        // Loading empty rules for p and body creates those named styles, so getStyle below returns
        // styles that can be filled in.
        StringReader r = new StringReader("p {} body {}");
        try {
            ss.loadRules(r, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            r.close();
        }
        // now style the body
        Style bodyStyle = ss.getStyle("body");
        StyleConstants.setForeground(bodyStyle, foreground);
        StyleConstants.setFontFamily(bodyStyle, font_family);
        StyleConstants.setFontSize(bodyStyle, font_size);
        // now style the paragraph
        Style pStyle = ss.getStyle("p");
        StyleConstants.setFontFamily(pStyle, font_family);
        StyleConstants.setFontSize(pStyle, font_size);
        // Space above each paragraph equals the font size, e.g. a 12 point font gives 12 points
        // before each p.
        StyleConstants.setSpaceAbove(pStyle, font_size);
        // The default kit sheet is linked in, so rules not set here fall back to the standard HTML
        // styling.
        ss.addStyleSheet(super.getStyleSheet());
    }

    @Override
    public StyleSheet getStyleSheet() {
        return ss;
    }

    public static void createFor(MultilineLabelPane area) {
        // The kit is registered before the content type is set, so switching to text/html picks up
        // this kit.
        area.setEditorKitForContentType("text/html", new TextStyleHTMLEditorKit(area));
        area.setContentType("text/html");
    }

}
