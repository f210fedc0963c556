/*
 * Editor pane UI delegate that paints the themed text-input background and placeholder, and
 * applies color, font and size schemes, reapplying them when the matching properties change. For
 * styled documents it walks the element tree and updates icons and embedded components against the
 * look and feel; a document listener repeats this for inserted text and is moved whenever the
 * document is replaced. Preferred, minimum and maximum sizes come from a layout size scheme
 * tracked per component, with the basic sizes as fallback. installUI runs the basic install first,
 * then the look-and-feel defaults, then registers the component with the properties tracker;
 * uninstallUI undoes these steps in reverse order.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.textpane;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.SeahorseBorders;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.listener.RepaintOnFocusListener;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabTextDefaults;
import com.fenvetro.tos.ui.seahorselaf.commonui.textinput.SeahorseTextFieldDefaults;
import com.fenvetro.tos.ui.seahorselaf.commonui.textinput.SeahorseTextInputUIUtil;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextPane;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabMultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.util.FontSizeDimensionUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.LookAndFeel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicEditorPaneUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.tree.TreeNode;

public class SeahorseEditorPaneUI extends BasicEditorPaneUI implements LafAwareUI {

    /**
     * Name of the bound property JTextComponent fires when setDocument replaces the model.
     */
    private static final String DOCUMENT_PROPERTY = "document";

    protected final SeahorseLookAndFeel laf;

    /**
     * Holds the listener for the current styled document, or null when the document is not styled
     * or the listener was removed.
     */
    private LafFixListener lafFixListener;
    private FocusListener focusListener;

    public SeahorseEditorPaneUI(SeahorseLookAndFeel laf) {
        this.laf = laf;
    }

    public static ComponentUI createUI(JComponent component) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(component);
        return new SeahorseEditorPaneUI(laf);
    }

    // paints without filling the opaque background first
    @Override
    public void update(Graphics g, JComponent c) {
        paint(g, c);
    }

    @Override
    protected void paintSafely(Graphics g) {
        // The basic paintSafely paints the background itself only for opaque components, so
        // non-opaque ones get the themed background here; in both cases it is drawn before the
        // text.
        if (!getComponent().isOpaque()) {
            paintBackground(g);
        }

        // Tuned before super paints the text, so the tuned settings cover the text drawing.
        SeahorseUIHints.tuneGraphics(g);

        super.paintSafely(g);

        // Painted after the text so the placeholder sits on top of the background; the utility
        // decides whether it actually shows.
        boolean showPlaceholder = SeahorseTextInputUIUtil.shouldTextInputShowPlaceholder(getComponent());
        SeahorseTextInputUIUtil.paintTextInputPlaceholderText(g, getComponent(), showPlaceholder, getVisibleEditorRect(), resolveColorScheme(getComponent()), 1);
    }

    @Override
    protected Rectangle getVisibleEditorRect() {
        Rectangle visibleEditorRect = super.getVisibleEditorRect();
        // The basic implementation returns null when the component has no positive width or
        // height; falling back to the bounds keeps placeholder painting supplied with a rectangle.
        if (visibleEditorRect == null) {
            visibleEditorRect = getComponent().getBounds();
        }
        return visibleEditorRect;
    }

    @Override
    protected void paintBackground(Graphics g) {
        JTextComponent editor = getComponent();
        SeahorseTextInputUIUtil.paintTextInputBackground(g, editor, laf.getFontSizeResolver(), resolveColorScheme(editor));
    }

    @Override
    public void installUI(JComponent component) {
        // Super runs installDefaults and installListeners first, so the look-and-feel defaults
        // below are applied on top of the basic ones.
        super.installUI(component);

        installSeahorseDefaults((JTextComponent) component);

        laf.getPropertiesTracker().install(component);
    }

    @Override
    public void uninstallUI(JComponent component) {
        // The forced-opaque marker set in installSeahorseDefaults is cleared before the basic
        // uninstall runs.
        AwrySwingUtil.clearForceFalseOpaque(component);

        laf.getPropertiesTracker().uninstall(component);

        super.uninstallUI(component);
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();

        // makes the pane use the component's font and foreground for its text
        getComponent().putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);

        // The schemes are applied right after the basic defaults, so the basic colors and font are
        // replaced.
        applyColorScheme(getComponent());
        applyFontSettings(getComponent());
    }

    @Override
    protected void uninstallDefaults() {
        // Setting the property to null removes it, undoing the change made in installDefaults.
        getComponent().putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, null);

        super.uninstallDefaults();
    }

    @Override
    protected void installListeners() {
        super.installListeners();

        JTextComponent component = getComponent();
        Document document = component.getDocument();
        // Does nothing for non-styled documents; for styled ones it updates the existing content
        // and starts listening.
        addLafFixListener(component, document);

        focusListener = new RepaintOnFocusListener(getComponent());
        getComponent().addFocusListener(focusListener);
    }

    @Override
    protected void uninstallListeners() {
        super.uninstallListeners();

        removeLafFixListener(getComponent().getDocument());
        getComponent().removeFocusListener(focusListener);
    }

    protected void installSeahorseDefaults(JTextComponent editor) {
        // installProperty changes autoscrolls only if the application has not set it explicitly.
        LookAndFeel.installProperty(editor, "autoscrolls", Boolean.FALSE);

        AwrySwingUtil.setForceFalseOpaque(editor);

        applyColorScheme(editor);

        applyFontSettings(editor);

        applySizeScheme(editor);
    }

    @Override
    protected void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);

        String prop = evt.getPropertyName();
        JEditorPane component = (JEditorPane) evt.getSource();

        // Editable or enabled changes only refresh the background; the full color scheme is not
        // reapplied.
        if ("editable".equals(prop) || "enabled".equals(prop)) {
            SeahorseTextInputUIUtil.updateTextInputBackground(component, resolveColorScheme(component));
        } else if ("fontScheme".equals(prop)) {
            applyFontSettings(component);
        } else if ("colorSchemeGetter".equals(prop) || "textEditorTextValid".equals(prop)) {
            applyColorScheme(component);
        } else if ("sizeSchemeGetter".equals(prop)) {
            applySizeScheme(component);
        } else if ("placeholderText".equals(prop)) {
            if (SeahorseTextInputUIUtil.shouldTextInputShowPlaceholder(component)) {
                getComponent().repaint();
            }
        } else if (DOCUMENT_PROPERTY.equals(prop)) {
            // The listener moves from the old document to the new one, and addLafFixListener walks
            // the new document's existing content once.
            removeLafFixListener((Document) evt.getOldValue());
            addLafFixListener(getComponent(), (Document) evt.getNewValue());
        }
    }

    protected void applyFontSettings(JComponent component) {
        FontSettings fontSettings = resolveFontSettings(component);
        SeahorseUIUtil.installFont(component, laf.getFontResolver().resolveFont(fontSettings));
    }

    protected void applyColorScheme(JTextComponent component) {
        TextInputColorScheme colorScheme = resolveColorScheme(component);
        SeahorseTextInputUIUtil.applyTextInputColorScheme(component, colorScheme, SeahorseBorders.createTextInputBorder(laf.getFontSizeResolver(), colorScheme));
    }

    protected void applySizeScheme(JTextComponent component) {
        TextInputSizeScheme sizeScheme = resolveSizeScheme(component);
        // The margin is computed from the size scheme through the font size resolver and installed
        // on the component.
        SeahorseUIUtil.installMargin(component, SeahorseTextInputUIUtil.createTextInputDefaultMargin(laf.getFontSizeResolver(), sizeScheme, true));
    }

    protected FontSettings resolveFontSettings(JComponent component) {
        FontSettings fontSettings = null;
        if (component instanceof CustomTextPane) {
            fontSettings = ((CustomTextPane) component).getFontSettings();
        }
        return fontSettings != null ? fontSettings : FontSettings.DEFAULT_FONT_SETTINGS;
    }

    /**
     * Precedence: error state first for any error-capable component, then a CustomTextPane getter,
     * then the look and feel's global text input scheme. For example, a CustomTextPane in error
     * state with its own getter still gets the error scheme.
     */
    protected TextInputColorScheme resolveColorScheme(JComponent component) {
        ResourceGetter<? extends TextInputColorScheme> getter = null;
        if (component instanceof ErrorProne && ((ErrorProne) component).isErrorState()) {
            getter = getErrorColorGetter(component);
        }
        if (getter == null && component instanceof CustomTextPane) {
            getter = ((CustomTextPane) component).getColorSchemeGetter();
        }
        return getter != null ? LAFUtil.resolve(laf, getter) : laf.getColorScheme().getTextInputColorScheme();
    }

    protected TextInputSizeScheme resolveSizeScheme(JComponent component) {
        ResourceGetter<TextInputSizeScheme> sizeSchemeGetter = null;
        if (component instanceof CustomTextPane) {
            sizeSchemeGetter = ((CustomTextPane) component).getSizeSchemeGetter();
        }
        if (sizeSchemeGetter == null) {
            // Shares the default text field size getter, so panes without their own getter get the
            // same margins as text fields.
            sizeSchemeGetter = SeahorseTextFieldDefaults.DEFAULT_SIZE_SCHEME_GETTER;
        }
        return LAFUtil.resolve(laf, sizeSchemeGetter);
    }

    protected ResourceGetter<TextInputColorScheme> getErrorColorGetter(JComponent component) {
        // Multiline label panes use their own error scheme; every other component gets the text
        // field error scheme.
        if (component instanceof SchwabMultilineLabelPane) {
            return SchwabTextDefaults.ERROR_COLOR_SCHEME_GETTER;
        }
        return SeahorseTextFieldDefaults.ERROR_TEXT_INPUT_COLOR_SCHEME_GETTER;
    }

    protected void fixLafAware(JTextComponent component) {
        // Starts the walk at the root element, so every element in the document is visited.
        if (component.getDocument() != null) {
            fixLafAware(component.getDocument().getDefaultRootElement());
        }
    }

    private void addLafFixListener(JTextComponent component, Document document) {
        if (document instanceof StyledDocument) {
            // The existing content is updated before the listener is added, and the listener is
            // stored in the field so removeLafFixListener can find it.
            fixLafAware(component);
            document.addDocumentListener(lafFixListener = new LafFixListener((StyledDocument) document));
        }
    }

    private void removeLafFixListener(Document document) {
        // The field is cleared after removal, so a second call without an add in between does
        // nothing.
        if (lafFixListener != null) {
            document.removeDocumentListener(lafFixListener);
            lafFixListener = null;
        }
    }

    /**
     * Depth-first recursive walk; on each element, any icon or embedded component found in its
     * attributes is updated against the look and feel.
     */
    private void fixLafAware(Element current) {
        if (current == null)
            return;

        AttributeSet attrSet = current.getAttributes();
        LAFAwareUtil.updateIfNeeded(StyleConstants.getIcon(attrSet), laf);
        LAFAwareUtil.updateIfNeeded(StyleConstants.getComponent(attrSet), laf);

        //Please note: it has been written oriented on StyledDocument
        Enumeration<?> children = ((TreeNode)current).children();

        if (children != null) {
            while (children.hasMoreElements()) {
                fixLafAware((Element) children.nextElement());
            }
        }
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        // If no size scheme is tracked for the component, or it defines no preferred dimension,
        // the basic preferred size is used unchanged.
        LayoutSizeScheme sizeScheme = laf.getPropertiesTracker().getLayoutSizeSchemeTracker().getLayoutSizeScheme(c);
        if (sizeScheme != null) {
            FontSizeDimension prefDim = sizeScheme.getPreferredFontSizeDimension();
            if (prefDim != null) {
                Dimension defaultDimension;
                // A fully defined dimension needs no fallback; otherwise the basic size is passed
                // along as the default dimension for the conversion.
                if (FontSizeDimensionUtil.isFullyDefined(prefDim)) {
                    defaultDimension = null;
                } else {
                    defaultDimension = super.getPreferredSize(c);
                }
                return FontSizeDimensionUtil.toDimension(prefDim, laf.getFontSizeResolver(), defaultDimension);
            }
        }

        return super.getPreferredSize(c);
    }

    @Override
    public Dimension getMinimumSize(JComponent c) {
        // Same pattern as getPreferredSize, using the scheme's minimum dimension.
        LayoutSizeScheme sizeScheme = laf.getPropertiesTracker().getLayoutSizeSchemeTracker().getLayoutSizeScheme(c);
        if (sizeScheme != null) {
            FontSizeDimension minDim = sizeScheme.getMinimumFontSizeDimension();
            if (minDim != null) {
                Dimension defaultDimension;
                if (FontSizeDimensionUtil.isFullyDefined(minDim)) {
                    defaultDimension = null;
                } else {
                    defaultDimension = super.getMinimumSize(c);
                }
                return FontSizeDimensionUtil.toDimension(minDim, laf.getFontSizeResolver(), defaultDimension);
            }
        }

        return super.getMinimumSize(c);
    }

    @Override
    public Dimension getMaximumSize(JComponent c) {
        // Same pattern as getPreferredSize, using the scheme's maximum dimension.
        LayoutSizeScheme sizeScheme = laf.getPropertiesTracker().getLayoutSizeSchemeTracker().getLayoutSizeScheme(c);
        if (sizeScheme != null) {
            FontSizeDimension maxDim = sizeScheme.getMaximumFontSizeDimension();
            if (maxDim != null) {
                Dimension defaultDimension;
                if (FontSizeDimensionUtil.isFullyDefined(maxDim)) {
                    defaultDimension = null;
                } else {
                    defaultDimension = super.getMaximumSize(c);
                }
                return FontSizeDimensionUtil.toDimension(maxDim, laf.getFontSizeResolver(), defaultDimension);
            }
        }

        return super.getMaximumSize(c);
    }

    @Override
    public SeahorseLookAndFeel getCurrentLaf() {
        return laf;
    }

    /**
     * Updates the look-and-feel state of elements that cover newly inserted text.
     */
    private class LafFixListener implements DocumentListener {
        private final StyledDocument document;

        LafFixListener(StyledDocument document) {
            this.document = document;
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            // Visits each character run that overlaps the inserted range. For example, an insert
            // at offset 10 of length 5 gives end 15; if the first run spans 8 to 12 and the next
            // spans 12 to 20, both runs are updated and the loop stops at 20.
            final int end = e.getOffset() + e.getLength();
            int pos = e.getOffset();

            while (pos < end) {
                Element element = document.getCharacterElement(pos);

                if (element == null) {
                    break;
                }

                fixLafAware(element);

                // The run contains pos, so its end offset is greater than pos and the loop always
                // moves forward.
                pos = element.getEndOffset();
            }
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
        }
    }
}
