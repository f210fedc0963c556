/*
 * Base content pane for disclosure dialogs that shows a document as HTML above an accept button
 * and a decline button, each wired to an abstract callback that subclasses implement.
 * formatContent builds the HTML from three parts: a prefix with the title in a large font and the
 * publishing date, the body with tags cleared and links wrapped, and a suffix that is empty unless
 * overridden. The large font size comes from the look and feel in lookAndFeelUpdated, so that call
 * has to come before formatContent for the title to get a real size. constructPane builds the HTML
 * pane that displays this text and handles clicked hyperlinks.
 */
package com.fenvetro.tos.ui.user.disclosures;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.disclosures.DisclosureDocument;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.controls.label.ReallyNeverUpdateCaret;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.OpenUrlHyperlinkListener;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.user.plaf.util.UIMetrics;
import com.fenvetro.tos.ui.user.util.html.HTMLUtil;

import java.awt.Dimension;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Base class for disclosure document view panels.
 */
public abstract class AbstractDisclosureViewPanel extends DialogContentPane implements LAFAware {

    /**
     * Formats publishing times in getContentPrefix in US English as full month name, unpadded day,
     * a comma and the four-digit year.
     */
    protected static final DateFormat DATE_FORMAT = new SimpleDateFormat("MMMMM d, yyyy", Locale.US);

    /**
     * Left and right inset of the description pane in font-size units, handed to
     * SeahorseEmptyBorder in constructPane.
     */
    private static final float H_INSET_FS = 1.5f;

    /**
     * Shared panel size in font-size units for subclasses to apply.
     */
    protected static final FontSizeDimension SIZE_FS = new FontSizeDimension(56f, 50f);

    protected final String mainTitle;

    private final String acceptButtonText;
    private final String declineButtonText;
    /**
     * Until the look and feel reports in, this stays 0, and a prefix built then carries font-size:
     * 0pt.
     */
    private int bigFontSize; // initialized in lookAndFeelUpdated()


    /**
     * Creates a new panel with the main title and accept/decline buttons' text displayed.
     */
    protected AbstractDisclosureViewPanel(String mainTitle, String acceptButtonText, String declineButtonText) {
        this.mainTitle = mainTitle;
        this.acceptButtonText = acceptButtonText;
        this.declineButtonText = declineButtonText;
    }

    static MultilineLabelPane constructPane() {
        MultilineLabelPane descriptionPane = UIName.set(new MultilineLabelPane(true), "AbstractDisclosureDocumentViewPanel.5");
        descriptionPane.setContentType("text/html");
        // The custom kit replaces the default HTML kit that setContentType installed just before.
        PadImgWithAlignKit editorKit = new PadImgWithAlignKit();
        descriptionPane.setEditorKit(editorKit);
        // The caret is moved to the start before the custom caret is installed.
        descriptionPane.setCaretPosition(0);
        descriptionPane.setCaret(new ReallyNeverUpdateCaret());
        descriptionPane.setBorder(BorderFactory.createEmptyBorder(0, 20, 15, 15));
        descriptionPane.addHyperlinkListener(new OpenUrlHyperlinkListener());

        // Horizontal insets scale with the font through H_INSET_FS, and there is no top or bottom
        // inset.
        descriptionPane.setBorder(new SeahorseEmptyBorder(0f, H_INSET_FS, 0f, H_INSET_FS));

        return descriptionPane;
    }

    @NonNls
    protected String formatContent(DisclosureDocument document) {
        // clearTags runs on the raw body first and wrapLinksUnsafely on its result, so the link
        // markup added by the second call is not removed by the first.
        String body = HTMLUtil.wrapLinksUnsafely(HTMLUtil.clearTags(document.getBody()));
        return getContentPrefix(document) + body + getContentSuffix(document);
    }

    @NonNls
    @NotNull
    protected String getContentPrefix(@NotNull DisclosureDocument document) {
        String title = document.getTitle();
        // getPublishingTime is taken as epoch milliseconds for java.util.Date.
        String date = DATE_FORMAT.format(new Date(document.getPublishingTime()));

        // Yields a bold title paragraph at bigFontSize points, a bold date paragraph and a line
        // break; for example, with bigFontSize 16 the title sits inside font-size: 16pt.
        return
            "<p>" +
                "<font style='font-size: " + bigFontSize + "pt'><b>" + title + "</b></font>" +
            "</p>" +
            "<p><b>" + date + "</b></p>" +
            "<br/>";
    }

    @NonNls
    @NotNull
    protected String getContentSuffix(@NotNull DisclosureDocument document) {
        // Empty by default; subclasses override it to append markup after the body.
        return "";
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Rounds the look and feel's BIG font size to whole points, so 15.6 becomes 16, for the
        // title style in getContentPrefix.
        bigFontSize = Math.round(laf.getFontSizeResolver().getFontSizeValue(FontSize.BIG));
    }

    @Override
    protected JButton createCancelButton() {
        // Decline fills the dialog's cancel slot and calls onDeclineButtonPressed.
        JButton decline = UIName.set(new JButton(declineButtonText), "AbstractDisclosureDocumentViewPanel.2");
        decline.addActionListener(e -> onDeclineButtonPressed());
        return decline;
    }

    @Override
    protected JButton createOkButton() {
        // Accept is a GreenButton in the OK slot and calls onAcceptButtonPressed.
        GreenButton accept = UIName.set(new GreenButton(acceptButtonText), "AbstractDisclosureDocumentViewPanel.4");
        accept.addActionListener(e -> onAcceptButtonPressed());
        return accept;
    }

    public static Dimension getMinSize() {
        // A minimum of 58 by 45 font-size units converted to pixels, recomputed on every call.
        return new Dimension(UIMetrics.convertFSToPixels(58f), UIMetrics.convertFSToPixels(45f));
    }

    /**
     * Invoked when the 'Accept' button has been pressed in the view panel.
     */
    public abstract void onAcceptButtonPressed();

    /**
     * Invoked when the 'Decline' button has been pressed in the view panel.
     */
    public abstract void onDeclineButtonPressed();

    /**
     * Sets the view panel's controls enabled.
     */
    public void setControlsEnabled(boolean isEnabled) {
        // Both buttons switch together, as DisclosuresAcceptanceDialog does while an accept
        // request is pending.
        getOkButton().setEnabled(isEnabled);
        getCancelButton().setEnabled(isEnabled);
    }


}
