/*
 * Shows one message's body as HTML with clickable links, next to a label with the message's
 * account code, and serves as a table's active component. fill stores the context, then updates
 * the account label, the text and the colours, in that order. The HTML is rebuilt only when the
 * resolved body changes, and each shared-configuration link then gets a share icon after it. With
 * fixedSize the account label sits on the east side, and its width is taken from the text width,
 * which is then pinned; otherwise the label goes below the text.
 */
package com.fenvetro.tos.ui.user.tface.mcenter;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.label.SeahorseLabelDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseSVGIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SVGGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.sharedconfiguration.ShareConfigUtil;
import com.fenvetro.tos.ui.sharedconfiguration.view.ViewSharedConfigItemDialog;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageInfoLine;
import com.fenvetro.tos.ui.user.tables.ActiveComponentTable;
import com.fenvetro.tos.ui.user.tface.mcenter.sizes.MessageCenterPopupSizeScheme;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.html.HTMLUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.jetbrains.annotations.NotNull;

class MessageBodyComponent extends JPanel implements ActiveComponentTable.ActiveComponentContainer {
    /**
     * Shared by all instances and built once: the icon attribute makes each inserted share marker
     * show as the small share icon instead of its text.
     */
    private static final SimpleAttributeSet SHARE_LINK_ATTRIBUTES;
    /**
     * A one-character marker; addSharingIcons relies on each insertion adding exactly one
     * character to the document.
     */
    private static final String SHARE_ICON_TEXT = "#";

    static {
        SHARE_LINK_ATTRIBUTES = new SimpleAttributeSet();
        final SVGGetter svgGetter = new SVGGetter("icon_small_share");
        Icon smallShare = new SeahorseSVGIcon(svgGetter, 1, 1);
        StyleConstants.setIcon(SHARE_LINK_ATTRIBUTES, smallShare);
    }

    protected final MultilineLabelPane textComponent;
    protected final CustomLabel accountComponent;
    protected final MessageLAF messageLaf;
    private final boolean fixedSize;
    /**
     * Set by fill and null before the first call; while null, every activated link goes to the
     * browser.
     */
    private ContextDescriptor cd;
    /**
     * Last body passed to setText, so an unchanged body skips re-parsing the HTML; null until the
     * first fill.
     */
    private String entityBody;

    public MessageBodyComponent(MessageLAF messageLaf, boolean fixedSize) {
        super(new BorderLayout());
        this.messageLaf = messageLaf;
        this.fixedSize = fixedSize;
        textComponent = createTextComponent();
        add(textComponent, BorderLayout.CENTER);
        accountComponent = createAccountComponent();
        // In fixed mode the label shares the row with the text, and its width is later subtracted
        // from the text width.
        if (fixedSize) {
            // Wrapper keeps the account label at the top of the east side
            JPanel wrapper = UIName.set(new JPanel(new BorderLayout()), "MessageBodyComponent.2");
            wrapper.add(accountComponent, BorderLayout.NORTH);
            add(wrapper, BorderLayout.EAST);
        } else {
            add(accountComponent, BorderLayout.SOUTH);
        }

        setOpaque(false);
    }

    /**
     * The account label is updated before the text because in fixed mode updateTextComponent reads
     * the label's preferred width, which depends on its new text.
     */
    public void fill(ContextDescriptor cd, MessageInfoLine entity, int width, boolean preferOriginalText) {
        this.cd = cd;
        updateAccountComponent(cd, entity);
        updateTextComponent(entity, width, preferOriginalText);
        updateColors(entity);
    }

    protected void updateColors(MessageInfoLine entity) {
        // The body scheme is adapted so the text pane is coloured like a label, while the account
        // label takes its scheme directly.
        textComponent.setColorSchemeGetter(SeahorseLabelDefaults.asLabelLikeTextInputColorSchemeGetter(messageLaf.resolveBodyColorScheme(entity)));
        accountComponent.setColorSchemeGetter(messageLaf.resolveAccountColorScheme(entity));
    }

    private MultilineLabelPane createTextComponent() {
        MultilineLabelPane textComponent = UIName.set(new MultilineLabelPane(true), "MessageBodyComponent.4");
        // Only ACTIVATED events act: shared-configuration URLs open a dialog owned by the
        // context's detached-frame component, and any other URL, or any link before fill, opens in
        // the browser.
        textComponent.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                if (cd != null && ShareConfigUtil.isSharedConfigurationItemUrl(e.getURL())) {
                    UIName.set(
                            new ViewSharedConfigItemDialog(
                                    (Component) DetachedFrame.KEY.getValue(cd),
                                    cd, e.getURL()), "MessageBodyComponent.3"
                    ).showDialog();
                } else {
                    Browser.openURL(e.getURL().toString());
                }
            }
        });
        HTMLEditorKit kit = new HTMLEditorKit();
        kit.setLinkCursor(CursorInfo.OPEN_URL.getCursor());
        // setEditorKit installs the kit's own default document, so the custom document is set
        // afterwards or it would be replaced.
        textComponent.setEditorKit(kit);
        // A fresh style sheet holds the underline rule for links in this pane.
        StyleSheet styleSheet = new StyleSheet();
        styleSheet.addRule("a {text-decoration: underline;}");
        textComponent.setDocument(new HTMLDocument(styleSheet));
        textComponent.setMargin(new Insets(0, 0, 0, 0));
        return textComponent;
    }

    /**
     * Width example: width 300 with left and right insets of 5 gives 290; in fixed mode, an
     * account label 40 wide leaves 250.
     */
    private void updateTextComponent(MessageInfoLine entity, int width, boolean preferOriginalText) {
        Insets insets = getInsets();
        int textWidth = width - insets.left - insets.right;
        if (fixedSize) {
            textWidth -= accountComponent.getPreferredSize().width;
        }
        // The huge height lets the pane lay out and wrap against textWidth alone, so its preferred
        // height follows the wrapped text.
        textComponent.setSize(textWidth, Short.MAX_VALUE);
        String entityBody = resolveBody(entity, preferOriginalText);
        // Compared with the last body set by TosMath.equals; the field is updated only after the
        // text and icons are in place.
        if (!TosMath.equals(entityBody, this.entityBody)) {
            textComponent.setText(wrapText(entityBody));
            addSharingIcons(textComponent);
            this.entityBody = entityBody;
        }
        if (fixedSize) {
            // Clearing the preferred size makes the pane compute it from its content at the
            // current width; the width is then pinned to textWidth and the computed height kept.
            textComponent.setPreferredSize(null);
            textComponent.setPreferredSize(new Dimension(
                    textWidth,
                    textComponent.getPreferredSize().height));
        }
    }

    /**
     * Offsets are collected first and inserted afterwards so the link iterator is not run over a
     * document being changed. Each earlier marker shifts later offsets by one, hence the added
     * list size: links ending at 10 and 25 get markers at 10 and 26.
     */
    private static void addSharingIcons(MultilineLabelPane textComponent) {
        HTMLDocument doc = (HTMLDocument) textComponent.getDocument();
        List<Integer> offsets = new ArrayList<>();
        HTMLDocument.Iterator iterator = doc.getIterator(HTML.Tag.A);
        while (iterator.isValid()) {
            AttributeSet attributes = iterator.getAttributes();
            String srcString = (String) attributes.getAttribute(HTML.Attribute.HREF);
            if (ShareConfigUtil.isSharedConfigurationItemUrl(srcString)) {
                offsets.add(iterator.getEndOffset() + offsets.size());
            }
            iterator.next();
        }
        for (int offset : offsets) {
            try {
                doc.insertString(offset, SHARE_ICON_TEXT, SHARE_LINK_ATTRIBUTES);
            } catch (BadLocationException e) {
                // The offsets come from the document itself, so a bad location is turned into an
                // unchecked exception.
                throw new RuntimeException("Unexpected exception when adding sharing icon", e);
            }
        }
    }

    private static String wrapText(String text) {
        // A missing body becomes empty text.
        if (text == null) {
            return "";
        }
        return HTMLUtil.wrapLinksAndPrepareWordBreaks(text);
    }

    /**
     * The left gap is read from the popup size scheme of whatever look and feel resolves the
     * scheme. Top and trailing alignment keep the label in the upper corner next to the text.
     */
    private static CustomLabel createAccountComponent() {
        CustomLabel accountComponent = UIName.set(new CustomLabel(), "MessageBodyComponent.1");
        accountComponent.setSizeSchemeGetter(
                new SingleResourceGetter<>(laf ->
                        new LabelSizeSchemeImpl() {
                            @Override
                            public Float getLabelLeftGap() {
                                return ((MessageCenterPopupSizeScheme) LAFUtil.resolve(laf,
                                        MessageCenterPopupPanel.MESSAGE_CENTRE_POPUP_SIZE_SCHEME_GETTER)).getBodyAccountGap();
                            }
                        }
                )
        );
        accountComponent.setVerticalAlignment(SwingConstants.TOP);
        accountComponent.setHorizontalAlignment(SwingConstants.TRAILING);
        return accountComponent;
    }

    private void updateAccountComponent(ContextDescriptor cd, MessageInfoLine entity) {
        String accountCode = InfoLineEntityColumn.getAccountCode(cd, entity);
        // The label is hidden for a null or empty code; its text is still set either way.
        boolean hasAccount = accountCode != null && !accountCode.isEmpty();
        accountComponent.setVisible(hasAccount);
        accountComponent.setText(accountCode);
    }

    @Override
    public MultilineLabelPane getActiveComponent() {
        return textComponent;
    }

    private static String resolveBody(@NotNull MessageInfoLine entity, boolean preferOriginalText) {
        // The original body is used when the caller asks for it or when MessageTextManager reports
        // that only the original text applies; otherwise getBody is used.
        return (preferOriginalText || MessageTextManager.onlyOriginalText(entity)) ? entity.getOriginalBody() : entity.getBody();
    }

}
