/*
 * Shows a support-hours message as styled HTML in a read-only pane. Text passed to setMessage goes
 * to a GlobalMessagesHtmlGenerator, which produces the body and a link CSS rule, and applyMessage
 * loads both into a freshly built document. A look-and-feel change recolours the generator and
 * rebuilds the document. Each rebuild ends by refreshing the hover listener so link highlighting
 * follows the new content.
 */
package com.fenvetro.tos.ui.user.chat.supporthours;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.ReallyNeverUpdateCaret;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.OpenUrlHyperlinkListener;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.user.util.html.HyperlinkHoverStyleListener;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.jetbrains.annotations.NotNull;

public class GlobalMessagesComponent extends JPanel implements LAFAware {

    /**
     * Hovered-link colour for the hover listener, with its keys in the same dark-then-light order
     * that ColorFormat passes them.
     */
    private static final SimpleColorGetter HOVERED_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_102, ColorKey.B_202);

    private final MultilineLabelPane pane = UIName.set(new MultilineLabelPane(), "GlobalMessagesComponent.1");
    private final GlobalMessagesHtmlGenerator htmlGenerator;
    private final HyperlinkHoverStyleListener hyperlinkHoverStyleListener;

    {
        setLayout(new BorderLayout());

        htmlGenerator = new GlobalMessagesHtmlGenerator();

        pane.setContentType("text/html");
        pane.setEditorKit(new HTMLEditorKit());
        pane.setCaretPosition(0);
        pane.setCaret(new ReallyNeverUpdateCaret());
        pane.addHyperlinkListener(new OpenUrlHyperlinkListener());

        add(pane, BorderLayout.CENTER);

        // The listener is attached for both clicks and motion so it can track which link the
        // pointer is over.
        hyperlinkHoverStyleListener = new HyperlinkHoverStyleListener(pane, HOVERED_COLOR_GETTER);
        pane.addMouseListener(hyperlinkHoverStyleListener);
        pane.addMouseMotionListener(hyperlinkHoverStyleListener);

        hyperlinkHoverStyleListener.refresh();
    }

    public void setMessage(@NotNull String message) {
        htmlGenerator.setMessage(message);
        applyMessage();
    }

    /**
     * Need to set like this since in other case css not apply
     */
    private void applyMessage() {
        // A new document per call lets the CSS rule sit in its style sheet before setText parses
        // the HTML into it. setDocument must therefore come before setText, or the text would be
        // read into a document without the rule.
        HTMLDocument htmlDocument = new HTMLDocument();
        StyleSheet styleSheet = htmlDocument.getStyleSheet();
        styleSheet.addRule(htmlGenerator.getCssRule());

        pane.setDocument(htmlDocument);
        pane.setText(htmlGenerator.getHtmlContent());

        // The content was just replaced, so the hover listener is refreshed against the new
        // document.
        hyperlinkHoverStyleListener.refresh();
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // htmlGenerator is assigned in the instance initializer, so a call arriving before that
        // runs sees null and is skipped. After that, each update recolours the generator and
        // rebuilds the shown document with the current message.
        if (htmlGenerator != null) {
            htmlGenerator.lookAndFeelUpdated(laf);
            applyMessage();
        }
    }
}
