/*
 * Renders one message as a panel with a bold subject, an HH:mm timestamp to its right, and an HTML
 * body below, all on a background chosen by highlight state and message source. setMessage turns
 * the message into subject and body HTML. updateContent then wraps each in a generated stylesheet
 * and pushes it into the text panes. The interface type picks the interaction model. In ADMIN mode
 * the text panes forward mouse events to this panel, which selects itself in the container and
 * offers local actions. In GADGET mode the body pane handles symbol, share and plain links
 * directly, with hover colouring, tooltips, cursors and symbol dragging.
 */
package com.fenvetro.tos.ui.user.thinkstuff;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.messages.ThinkStuffMessage;
import com.fenvetro.tos.ui.controls.editorkit.TosHTMLEditorKit;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.LabelColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ThinkStuffMessageColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionController;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionProvider;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.actions.ThinkStuffActionItem;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.dnd.SymbolDropTarget;
import com.fenvetro.tos.util.SymbolUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class MessageControl extends JPanel {

    /**
     * Gap and inset sizes are in font-size units; updateWidth converts the subject–timestamp gap
     * to pixels with convertFontSizeToPixels, and the Seahorse borders and layouts receive the
     * others.
     */
    private static final float SUBJECT_TIMESTAMP_GAP_FS = 1.f;
    private static final float SUBJECT_BODY_GAP_FS = 0.1f;

    private static final float INSET_FS = 0.3f;
    private static final float LEFT_INSET_FS = 0.6f;

    private static final int SELECTION_BORDER_THICKNESS_PX = 1;

    /**
     * Span class values in the body HTML that the pointer lookups and the stylesheet selectors
     * match on.
     */
    @NonNls
    static final String SYMBOL_LINK_CLASS = "symbol-link";
    @NonNls
    static final String SHARE_LINK_CLASS = "share-link";
    @NonNls
    static final String OTHER_LINK_CLASS = "other-link";
    @NonNls
    static final String TRADE_CONDITIONS_LINK_CLASS = "trade-conditions";

    private static final DateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("HH:mm");

    /**
     * First placeholder takes the CSS rules, second the subject or body markup.
     */
    @NonNls
    private static final String HTML_TEMPLATE = "<html><head><style>%s</style></head><body>%s</body></html>";

    private final ContextDescriptor cd;
    private final ThinkStuffInterfaceType type;
    private final FullQuoteAgent fqAgent;

    private final ThinkStuffTab container;

    private MultilineLabelPane subjectPane;
    private CustomLabel timestampLabel;
    private MultilineLabelPane bodyPane;
    private JPanel contentPane;

    private ThinkStuffMessage message;

    private String subject;
    private String timestamp;
    private String body;

    private boolean selected;
    private boolean highlighted;

    /**
     * Stays false while JPanel's own constructor runs, so an early updateUI call skips content and
     * border updates before the panes exist.
     */
    private final boolean layoutInitialized;

    private ThinkStuffMessageColorScheme colorScheme;

    public MessageControl(ContextDescriptor cd, ThinkStuffMessage message, ThinkStuffTab container,
                          ThinkStuffInterfaceType type, FullQuoteAgent fqAgent) {

        this.cd = cd;
        this.type = type;
        this.container = container;
        this.fqAgent = fqAgent;
        // Layout must exist before setMessage, because updateContent writes into subjectPane,
        // bodyPane and contentPane.
        layoutInitialized = initLayout();
        setMessage(message);
    }

    public void setColorScheme(ThinkStuffMessageColorScheme colorScheme) {
        this.colorScheme = colorScheme;
    }

    /**
     * Key under which the look-and-feel resolves the UI delegate for this panel.
     */
    @Override
    @NonNls
    public String getUIClassID() {
        return "MessageControl";
    }

    public void setSelected(boolean selected) {

        // Repeating the current value returns early, so the border is not rebuilt.
        if (this.selected == selected) {
            return;
        }

        this.selected = selected;
        updateContentBorder();
    }

    /**
     * Only ADMIN panels show selection; other types get the inset border alone, so setSelected has
     * no visible effect there.
     */
    private void updateContentBorder() {

        Border insetBorder = new SeahorseEmptyBorder(INSET_FS, LEFT_INSET_FS, INSET_FS, INSET_FS);

        if (type == ThinkStuffInterfaceType.ADMIN) {

            // The unselected 1-pixel empty border matches the dashed border's thickness, so
            // toggling selection does not shift the content.
            Border selectionBorder = selected
                                     ? BorderFactory.createDashedBorder(colorScheme.getSelectionBorderColor(),
                                                                        SELECTION_BORDER_THICKNESS_PX,
                                                                        SELECTION_BORDER_THICKNESS_PX,
                                                                        SELECTION_BORDER_THICKNESS_PX,
                                                                        false)
                                     : BorderFactory.createEmptyBorder(1, 1, 1, 1);

            contentPane.setBorder(new SeahorseCompoundBorder(selectionBorder, insetBorder));

        } else {

            contentPane.setBorder(insetBorder);
        }
    }

    /**
     * Colours are baked into the generated CSS, so a highlight change must regenerate both panes'
     * HTML rather than just repaint.
     */
    public void setHighlighted(boolean highlighted) {

        if (this.highlighted == highlighted) {
            return;
        }

        this.highlighted = highlighted;
        updateContent();

        repaint();
    }

    public ThinkStuffMessage getMessage() {
        return message;
    }

    /**
     * The generator must run before its subject and body HTML are read; the timestamp keeps only
     * hours and minutes.
     */
    public void setMessage(ThinkStuffMessage message) {
        this.message = message;
        timestamp = TIMESTAMP_FORMAT.format(message.getMessageTime());
        ThinkStuffHtmlGenerator htmlGenerator = new ThinkStuffHtmlGenerator(message);
        htmlGenerator.run();
        subject = htmlGenerator.getSubjectHtml();
        body = htmlGenerator.getBodyHtml();
        updateContent();
    }

    private boolean initLayout() {

        subjectPane = createTextPane();

        timestampLabel = new CustomLabel();
        timestampLabel.setColorSchemeGetter(
            new SingleResourceGetter<>(laf ->
             new LabelColorSchemeAdapter(laf.getColorScheme()) {
                 @Override
                 public Color getForegroundColor() {
                     return MessageControl.this.colorScheme.getTimestampColor();
                 }
             })
        );

        bodyPane = createTextPane();
        ToolTipManager.sharedInstance().registerComponent(bodyPane);

        // Only gadget bodies react to links: the listener supplies action contexts on click,
        // tracks hover and cursor on movement, and starts symbol drags with copy semantics.
        if (type == ThinkStuffInterfaceType.GADGET) {

            InteractionListener interactionListener = new InteractionListener();

            ActionController.install(bodyPane, interactionListener, true, false);

            bodyPane.addMouseMotionListener(interactionListener);
            bodyPane.addMouseListener(interactionListener);

            DragSource.getDefaultDragSource()
                      .createDefaultDragGestureRecognizer(bodyPane, DnDConstants.ACTION_COPY, interactionListener);
        }

        SeahorseOneLineFlowLayout topLayout =
            new SeahorseOneLineFlowLayout(OneLineFlowLayout.Align.LEFT, SUBJECT_TIMESTAMP_GAP_FS, 0.f);

        topLayout.setAddContainerGaps(false);

        JPanel top = UIName.set(new JPanel(topLayout), "MessageControl.1");

        top.add(subjectPane);
        top.add(timestampLabel);

        contentPane = UIName.set(new JPanel(new SeahorseBorderLayout(0.f, SUBJECT_BODY_GAP_FS)), "MessageControl.2");

        contentPane.add(top, BorderLayout.NORTH);
        contentPane.add(bodyPane, BorderLayout.CENTER);

        updateContentBorder();

        // Admin actions are attached to the panel itself; they receive clicks over the text
        // because non-gadget panes forward their mouse events here.
        if (type == ThinkStuffInterfaceType.ADMIN) {
            ActionController.install(this, new AdminInteractionListener(), true, false);
        }

        setLayout(new BorderLayout());
        add(contentPane, BorderLayout.CENTER);

        return true;
    }

    /**
     * In non-gadget mode the pane passes every mouse and motion event to the enclosing panel
     * instead of handling it, so selection and admin actions work anywhere on the message.
     */
    private MultilineLabelPane createTextPane() {

        MultilineLabelPane textPane;

        if (type == ThinkStuffInterfaceType.GADGET) {

            textPane = new MultilineLabelPaneWithToolTip(true);

        } else {

            textPane = new MultilineLabelPaneWithToolTip(true) {
                @Override
                protected void processMouseEvent(MouseEvent e) {
                    MessageControl.this.dispatchEvent(e);
                }

                @Override
                protected void processMouseMotionEvent(MouseEvent e) {
                    MessageControl.this.dispatchEvent(e);
                }
            };
        }

        textPane.setMargin(new Insets(0, 0, 0, 0));
        textPane.setEditorKit(new TosHTMLEditorKit());
        return textPane;
    }

    /**
     * The subject gets what remains after the timestamp and the gap. Example: width 300, timestamp
     * preferred width 40, gap converting to 12 px gives a subject width of 248.
     */
    public void updateWidth(int width) {

        if (layoutInitialized) {

            updateTextPaneWidth(bodyPane, width);

            updateTextPaneWidth(subjectPane,
                                width - timestampLabel.getPreferredSize().width
                                        - LAFUtil.convertFontSizeToPixels(LAFUtil.getCurrent(this), SUBJECT_TIMESTAMP_GAP_FS));
        }
    }

    /**
     * A tall size at the target width lets the HTML view wrap to that width. Resetting the text
     * forces a relayout, and clearing the preferred size lets the pane report its natural wrapped
     * height. That height is then pinned together with the exact width.
     */
    private static void updateTextPaneWidth(MultilineLabelPane textPane, int width) {
        textPane.setSize(width, Short.MAX_VALUE);
        textPane.setText(textPane.getText());
        textPane.setPreferredSize(null);
        textPane.setPreferredSize(new Dimension(width, textPane.getPreferredSize().height));
    }

    @Override
    public void updateUI() {

        super.updateUI();

        if (layoutInitialized) {

            updateContent();
            updateContentBorder();
        }
    }

    /**
     * Rebuilds both panes from the stored HTML strings, so it picks up the current font, colour
     * scheme and highlight state.
     */
    private void updateContent() {

        updateSubjectPane();
        updateBodyPane();

        timestampLabel.setText(timestamp);

        contentPane.setBackground(getBackgroundColor());
    }

    private void updateSubjectPane() {

        // The subject body text is bold, and the pane font is also derived as bold.
        String style = makeSubjectStyle(
            "body",
            changeIfHighlighted(colorScheme.getForegroundColor()),
            getFont());

        setHtmlText(subjectPane, style, subject);
        subjectPane.setFont(getFont().deriveFont(Font.BOLD));
    }

    private void updateBodyPane() {

        // Body text is plain. Symbol links are bold without underline and follow the highlight
        // colour. Share and other links are bold and underlined in the regular symbol-link colour
        // even when highlighted.
        String style =
            makeBodyStyle("body", changeIfHighlighted(colorScheme.getForegroundColor()), getFont()) + " " +

                makeSubjectStyle(
                    "." + SYMBOL_LINK_CLASS,
                    changeIfHighlighted(colorScheme.getSymbolLinkColor()),
                    getFont()) + " " +

                makeShareLinkStyle(
                    "." + SHARE_LINK_CLASS,
                    colorScheme.getSymbolLinkColor(),
                    getFont()) +

                makeShareLinkStyle(
                    "." + OTHER_LINK_CLASS,
                    colorScheme.getSymbolLinkColor(),
                    getFont());

        setHtmlText(bodyPane, style, body);
    }

    private Color changeIfHighlighted(Color color) {
        return highlighted ? colorScheme.getHighlightedTextColor() : color;
    }

    /**
     * Highlight takes precedence over the execution-scanner tint, which in turn replaces the
     * ordinary background.
     */
    private Color getBackgroundColor() {

        if (highlighted) {

            return colorScheme.getHighlightBackgroundColor();

        } else if (message.getSource() == ThinkStuffMessage.Source.EXECUTION_SCANNER) {

            return colorScheme.getExecutionScannerBackgroundColor();

        } else {

            return colorScheme.getBackgroundColor();
        }
    }

    private static String makeSubjectStyle(@NonNls String selector, Color color, Font font) {
        return makeTextStyle(selector, color, font, true, false);
    }

    private static String makeShareLinkStyle(String selector, Color color, Font font) {
        return makeTextStyle(selector, color, font, true, true);
    }

    private static String makeBodyStyle(@NonNls String selector, Color color, Font font) {
        return makeTextStyle(selector, color, font, false, false);
    }

    /**
     * Example: selector "body", 12 pt Dialog, red, bold only gives "body { font-size: 12pt;
     * font-family: Dialog; font-weight: bold; color: ff0000; } ". The trailing space keeps
     * concatenated rules apart.
     */
    @NonNls
    private static String makeTextStyle(String selector, Color color, Font font, boolean bold, boolean underline) {
        return selector + " { " +
                "font-size: " + font.getSize() + "pt; " +
                "font-family: " + font.getFamily() + "; " +
                (bold ? "font-weight: bold; " : "") +
                "color: " + getHtmlColorCode(color) + "; " +
                (underline ? "text-decoration: underline; " : "") +
                "} ";
    }

    private static void setHtmlText(MultilineLabelPane textPane, String style, String text) {
        textPane.setText(String.format(HTML_TEMPLATE, style, text));
    }

    /**
     * Returns six lowercase hex digits with no '#', two per channel. Example: (10, 200, 5) gives
     * "0a", "c8", "05", so "0ac805".
     */
    private static String getHtmlColorCode(Color color) {
        return addLeadingZero(Integer.toHexString(color.getRed())) +
               addLeadingZero(Integer.toHexString(color.getGreen())) +
               addLeadingZero(Integer.toHexString(color.getBlue()));
    }

    private static String addLeadingZero(String hex) {
        return hex.length() < 2 ? "0" + hex : hex;
    }

    /**
     * Selects this message in the container before returning a LOCAL context. The context carries
     * this panel as data and the container as data container, which is what the edit and delete
     * items cast them to.
     */
    private class AdminInteractionListener implements ActionProvider {

        @Override
        @Nullable
        public ActionContext getActionContext(MouseEvent me, ActionReason reason) {

            container.select(me, MessageControl.this);

            return new ActionContext(cd, ActionGroup.LOCAL, null, MessageControl.this, container, me);
        }
    }

    /**
     * Swing's HTML document stores a span's attributes as a nested AttributeSet under the SPAN tag
     * key. When no span is present the result is null.
     */
    private static Object getClassAttributeForSpanTag(Element element) {

        Object spanAttrs = element.getAttributes().getAttribute(HTML.Tag.SPAN);

        return spanAttrs instanceof AttributeSet
               ? ((AttributeSet) spanAttrs).getAttribute(HTML.Attribute.CLASS)
               : null;
    }

    /**
     * Returns the characters covered by the element, or null when the offsets are invalid; callers
     * treat null as "no link here".
     */
    private String getElementText(Element element) {

        try {

            HTMLDocument document = (HTMLDocument) bodyPane.getDocument();

            return document.getText(element.getStartOffset(), element.getEndOffset() - element.getStartOffset());

        } catch (BadLocationException ignored) {
            return null;
        }
    }

    private String getPointedSymbol(Point p) {

        Element element = getPointedElement(p, bodyPane);

        if (element != null && isLinkOfType(SYMBOL_LINK_CLASS, element)) {
            return getElementText(element);
        }

        return null;
    }

    private String getPointedShareLink(Point p) {

        Element element = getPointedElement(p, bodyPane);

        if (element != null && isLinkOfType(SHARE_LINK_CLASS, element)) {
            return getElementText(element);
        }

        return null;
    }

    private String getPointedLink(Point p) {

        Element element = getPointedElement(p, bodyPane);

        if (element != null && isLinkOfType(OTHER_LINK_CLASS, element)) {

            Object linkAttrs = element.getAttributes().getAttribute(HTML.Tag.SPAN);

            return (String) (linkAttrs instanceof AttributeSet
                             ? ((AttributeSet) linkAttrs).getAttribute(HTML.Attribute.HREF)
                             : null);
        }

        return null;
    }

    /**
     * viewToModel yields a negative value when the point maps to no text. Otherwise the leaf
     * character element at that offset carries the span attributes.
     */
    private static Element getPointedElement(Point p, JTextComponent bodyPane) {

        int pos = bodyPane.viewToModel(p);

        if (pos < 0) {
            return null;
        }

        HTMLDocument document = (HTMLDocument) bodyPane.getDocument();

        return document.getCharacterElement(pos);
    }

    /**
     * Comparing from the constant side makes a missing class simply false.
     */
    private static boolean isLinkOfType(String type, Element element) {
        return type.equals(getClassAttributeForSpanTag(element));
    }

    private class InteractionListener extends MouseAdapter implements ActionProvider, DragGestureListener {

        private Element hoverElement;

        /**
         * Checks link kinds in order: symbol, then share link, then other link. A symbol returns a
         * trade-layout context for its quote. A share link returns an OPEN_LINK context with its
         * URL; if the URL is malformed, checking continues to the next kind. An other link is
         * opened in the browser right away, and no context is returned.
         */
        @Nullable
        @Override
        public ActionContext getActionContext(MouseEvent me, ActionReason reason) {

            String symbol = Util.canonizeSymbol(getPointedSymbol(me.getPoint()));

            if (symbol != null) {

                if (SymbolUtil.isOptionSymbol(symbol)) {

                    // switch to the underlying quote instead of an option

                    Instrument instrument = fqAgent.getFullQuote(symbol).getInstrument();

                    // Without an instrument for the option quote, the option symbol itself is
                    // kept.
                    if (instrument != null) {
                        symbol = instrument.getUnderlyingSymbol();
                    }
                }

                FullQuoteEntity fqEntity = new FullQuoteEntity(fqAgent.getFullQuote(symbol));

                return new ActionContext(cd, ActionGroup.SYMBOL, SymbolActionItem.TRADE_SHOW_LAYOUT, fqEntity, null, me);
            }

            String shareLink = getPointedShareLink(me.getPoint());

            if (shareLink != null) {

                try {

                    URL url = new URL(shareLink);

                    return new ActionContext(cd, ActionGroup.LOCAL, ThinkStuffActionItem.OPEN_LINK, url, MessageControl.this, me);

                } catch (MalformedURLException ignored) {}
            }

            String aLink = getPointedLink(me.getPoint());

            if (aLink != null && !aLink.isEmpty()) {
                Browser.openURL(aLink);
            }

            return null;
        }

        @Override
        public void dragGestureRecognized(DragGestureEvent dge) {

            // The dragged text is the raw span text, not passed through canonizeSymbol.
            String symbol = getPointedSymbol(dge.getDragOrigin());

            if (symbol == null) {
                return;
            }

            SymbolDropTarget.SymbolData data = new SymbolDropTarget.SymbolData(
                bodyPane,
                symbol,
                -1);

            dge.startDrag(null, new SymbolDropTarget.SymbolTransferable(data));
        }

        @Override
        public void mouseMoved(MouseEvent e) {

            Element element = getPointedElement(e.getPoint(), bodyPane);

            // Pointing at the same element again skips all updates, including tooltip and cursor.
            if (element == hoverElement) {
                return;
            }

            if (hoverElement != null) {
                setHover(hoverElement, false);
                hoverElement = null;
            }

            // Only symbol links get hover colouring; the previous one is restored first so at most
            // one is coloured.
            if (element != null && isLinkOfType(SYMBOL_LINK_CLASS, element)) {
                setHover(element, true);
                hoverElement = element;
            }

            if (element != null && isLinkOfType(OTHER_LINK_CLASS, element)) {
                bodyPane.setToolTipText(getPointedLink(e.getPoint()));
            } else {
                bodyPane.setToolTipText(null);
            }

            // Share and other links show the URL cursor; the default cursor is only reset when it
            // differs from the current one.
            if (element != null && (isLinkOfType(SHARE_LINK_CLASS, element) ||
                                    isLinkOfType(OTHER_LINK_CLASS, element))) {

                setCursor(CursorInfo.OPEN_URL.getCursor());

            } else if (!CursorInfo.DEFAULT.getCursor().equals(getCursor())) {

                setCursor(CursorInfo.DEFAULT.getCursor());
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {

            if (hoverElement != null) {

                setHover(hoverElement, false);
                hoverElement = null;
            }
        }

        /**
         * Merges just the foreground colour into the element's existing character attributes
         * (replace is false), keeping bold and other span styling.
         */
        private void setHover(Element element, boolean hover) {

            HTMLDocument localDocument = (HTMLDocument) element.getDocument();

            int start = element.getStartOffset();
            int end = element.getEndOffset();

            Style style = getColoredStyle(localDocument, hover);

            localDocument.setCharacterAttributes(start, end - start, style, false);
        }

        /**
         * One named style per state is reused per document. Its colour is rewritten on each call,
         * so it follows the current scheme and highlight.
         */
        private Style getColoredStyle(HTMLDocument document, boolean hover) {

            @NonNls String styleName = SYMBOL_LINK_CLASS + "-" + (hover ? "hover" : "regular");

            Color color = changeIfHighlighted(
                hover ? colorScheme.getSymbolLinkHoverColor() : colorScheme.getSymbolLinkColor());

            Style coloredStyle = document.getStyle(styleName);

            if (coloredStyle == null) {
                coloredStyle = document.addStyle(styleName, null);
            }

            coloredStyle.addAttribute(StyleConstants.Foreground, color);

            return coloredStyle;
        }
    }

    private static class MultilineLabelPaneWithToolTip extends MultilineLabelPane {

        public MultilineLabelPaneWithToolTip(boolean selectable) {
            super(selectable);
        }

        /**
         * Trade-conditions spans show their title attribute wrapped; a span element without nested
         * attributes gets an empty tooltip; everything else falls back to the pane's usual
         * tooltip.
         */
        @Override
        public String getToolTipText(MouseEvent event) {

            String toolTip = "";
            Element element = getPointedElement(event.getPoint(), this);

            if (element != null && isLinkOfType(TRADE_CONDITIONS_LINK_CLASS, element)) {

                Object attrs = element.getAttributes().getAttribute(HTML.Tag.SPAN);

                if (attrs instanceof AttributeSet) {
                    return wrapString((String) ((AttributeSet) attrs).getAttribute(HTML.Attribute.TITLE));
                }

                return toolTip;
            }

            return super.getToolTipText(event);
        }

        /**
         * stringLen sums the word lengths on the current line without the spaces between them.
         * Example: words of 50 and 40 characters. The first fits, since 0+50+1 < 80, and stringLen
         * becomes 50. The second does not, since 50+40+1 = 91. The trailing space is then dropped,
         * a newline added, and the new line starts with stringLen 40. Output keeps one trailing
         * space.
         */
        private static String wrapString(String stringToWrap) {

            int threshold = 80;
            StringBuilder sb = new StringBuilder(stringToWrap.length());
            int stringLen = 0;

            for (String word : stringToWrap.split(" ")) {
                if (stringLen + word.length() + 1 < threshold) {
                    sb.append(word).append(" ");
                    stringLen += word.length();
                } else {
                    sb.deleteCharAt(sb.length() - 1);
                    sb.append("\n");
                    sb.append(word).append(" ");
                    stringLen = word.length();
                }
            }
            return sb.toString();
        }
    }
}
