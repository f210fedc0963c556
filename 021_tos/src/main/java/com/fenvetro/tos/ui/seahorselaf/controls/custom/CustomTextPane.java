/*
 * A styled Swing text pane with the same bound styling properties as the custom text field and
 * area, plus two helpers that add hyperlink CSS rules to an HTML document's style sheet. Setters
 * store the new value and fire a property change only when it differs. The link helpers act on the
 * current document at once, so they must run after the content type is set to HTML. They must run
 * again after any later content type change, because that installs a new editor kit and a new
 * document.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;
import com.fenvetro.tos.ui.util.ColorUtil;

import java.awt.Color;
import java.util.Objects;

import javax.swing.JTextPane;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLDocument;

import lombok.Getter;

/**
 * @see TextInputColorScheme
 * @see TextInputSizeScheme
 * @see FontSettings
 */
public class CustomTextPane extends JTextPane implements LayoutSizeAdjustable, PlaceholderOwner, ErrorProne {

    /**
     * Passing this to setContentType installs the HTML editor kit, whose document is an
     * HTMLDocument, which both link helpers cast to.
     */
    public static final String HTML_CONTENT_TYPE = "text/html";

    /**
     * Filled with a '#'-prefixed hex color; for example, hex "1A2B3C" gives the rule "a {color:
     * #1A2B3C}".
     */
    private static final String LINK_CSS_FORMAT = "a {color: %s}";
    private static final String NO_DECORATION_LINK_CSS_FORMAT = "a {text-decoration: none}";

    @Getter
    private FontSettings fontSettings;

    private ResourceGetter<? extends TextInputColorScheme> colorSchemeGetter;

    @Getter
    private ResourceGetter<TextInputSizeScheme> sizeSchemeGetter;

    @Getter
    private ResourceGetter<LayoutSizeScheme> layoutSizeSchemeGetter;

    @Getter
    private String placeholderText;

    private boolean errorState;

    /**
     * Runs JTextPane's default constructor, which starts with a plain styled document, not HTML.
     */
    public CustomTextPane() {

    }

    public CustomTextPane(StyledDocument doc) {
        super(doc);
    }

    public void setFontSettings(FontSettings fontSettings) {
        if (this.fontSettings == fontSettings) {
            return;
        }

        FontSettings oldOne = this.fontSettings;
        this.fontSettings = fontSettings;
        firePropertyChange("fontScheme", oldOne, fontSettings);
    }

    public ResourceGetter<? extends TextInputColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    /**
     * Accepts a getter of any subtype of TextInputColorScheme and returns early on the same
     * instance.
     */
    public void setColorSchemeGetter(ResourceGetter<? extends TextInputColorScheme> colorSchemeGetter) {
        if (this.colorSchemeGetter == colorSchemeGetter) {
            return;
        }

        ResourceGetter<? extends TextInputColorScheme> oldOne = this.colorSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
    }

    public void setSizeSchemeGetter(ResourceGetter<TextInputSizeScheme> sizeSchemeGetter) {
        if (this.sizeSchemeGetter == sizeSchemeGetter) {
            return;
        }

        ResourceGetter<TextInputSizeScheme> oldOne = this.sizeSchemeGetter;
        this.sizeSchemeGetter = sizeSchemeGetter;
        firePropertyChange("sizeSchemeGetter", oldOne, sizeSchemeGetter);
    }

    /**
     * This method must not be called, if the content type of this
     * component's document isn't {@code text/html}.
     */
    public void setLinkColor(ResourceGetter<? extends ComponentColorScheme> colorGetter) {
        // Resolves the getter against the value LAFUtil.getCurrent gives for this pane, then casts
        // the result. A result that is not a ComponentColorScheme fails here with
        // ClassCastException.
        ComponentColorScheme editorColorScheme =
                (ComponentColorScheme) LAFUtil.resolve(LAFUtil.getCurrent(this), colorGetter);
        Color linkColor = editorColorScheme.getForegroundColor();
        // A scheme with no foreground color leaves the style sheet untouched.
        if (linkColor != null) {
            // Adding the char '#' to a String concatenates, which produces the leading hash of the
            // CSS color.
            String cssRule = String.format(LINK_CSS_FORMAT, '#' + ColorUtil.getRGBHex(linkColor));
            // In a pane whose document is not HTML, this cast throws ClassCastException.
            HTMLDocument document = (HTMLDocument) this.getStyledDocument();
            // Each call adds another rule to the sheet, and earlier rules are not removed.
            document.getStyleSheet().addRule(cssRule);
        }
    }

    /**
     * This method must not be called, if the content type of this
     * component's document isn't {@code text/html}.
     */
    public void setLinkDecorationNone() {
        // Same cast as in setLinkColor, so this also fails on a non-HTML document. The rule
        // removes underlines from every anchor in this document.
        HTMLDocument document = (HTMLDocument) this.getStyledDocument();
        document.getStyleSheet().addRule(NO_DECORATION_LINK_CSS_FORMAT);
    }

    public void setPlaceholderText(String placeholderText) {
        if (Objects.equals(this.placeholderText, placeholderText))
            return;

        String oldOne = this.placeholderText;
        this.placeholderText = placeholderText;
        firePropertyChange("placeholderText", oldOne, placeholderText);
    }

    @Override
    public ResourceGetter<LayoutSizeScheme> getLayoutSizeSchemeGetter() {
        return layoutSizeSchemeGetter;
    }

    @Override
    public void setLayoutSizeSchemeGetter(ResourceGetter<LayoutSizeScheme> layoutSizeSchemeGetter) {
        if (this.layoutSizeSchemeGetter == layoutSizeSchemeGetter) {
            return;
        }

        ResourceGetter<LayoutSizeScheme> oldScheme = this.layoutSizeSchemeGetter;
        this.layoutSizeSchemeGetter = layoutSizeSchemeGetter;
        firePropertyChange("layoutSizeSchemeGetter", oldScheme, layoutSizeSchemeGetter);
    }

    @Override
    public boolean isErrorState() {
        return errorState;
    }

    /**
     * Fires under "textEditorTextValid", a different name from the text field and area, so
     * listeners bound to their name do not see this pane's changes.
     */
    @Override
    public void setErrorState(boolean errorState) {
        boolean oldOne = this.errorState;
        this.errorState = errorState;
        firePropertyChange("textEditorTextValid", oldOne, this.errorState);
    }
}
