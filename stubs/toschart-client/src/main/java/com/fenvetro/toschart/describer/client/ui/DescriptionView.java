// Stand-in for the chart engine (com.fenvetro.toschart): shows one description of the describer.
package com.fenvetro.toschart.describer.client.ui;

import com.fenvetro.toschart.describer.api.Description;
import com.fenvetro.toschart.describer.client.DescriberClickStreamReporter;
import com.fenvetro.toschart.describer.client.api.DescriberLaf;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.ticksize.TickSizeProvider;

import java.awt.Color;
import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;

/**
 * The parts of a description are HTML paragraphs, at most the parts limit of them. A link into the
 * study reference is reported as a study hint, any other link as an outside link; both open in
 * the browser.
 */
public class DescriptionView {
    /**
     * How a failed description is shown.
     */
    public enum ErrorStyle {
        /** With the message the describer failed with. */
        VERBOSE
    }

    private final JEditorPane pane = new JEditorPane("text/html", "");
    private final ChartLookAndFeel laf;
    private final String tsReferenceUrl;
    private final ErrorStyle errorStyle;
    private final DescriberClickStreamReporter reporter;
    private final TickSizeProvider tickSizeProvider;
    private int descriptionPartsLimit = Integer.MAX_VALUE;

    public DescriptionView(ChartLookAndFeel laf, String tsReferenceUrl, ErrorStyle errorStyle,
            DescriberClickStreamReporter reporter, TickSizeProvider tickSizeProvider) {
        this.laf = laf;
        this.tsReferenceUrl = tsReferenceUrl;
        this.errorStyle = errorStyle;
        this.reporter = reporter;
        this.tickSizeProvider = tickSizeProvider;
        pane.setEditable(false);
        pane.setOpaque(false);
        pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        pane.addHyperlinkListener(this::linkActivated);
    }

    public JComponent getView() {
        return pane;
    }

    public void setDescriptionPartsLimit(int descriptionPartsLimit) {
        this.descriptionPartsLimit = descriptionPartsLimit;
    }

    /**
     * @param symbol the symbol the description is of
     */
    public void setDescription(Description description, String symbol) {
        DescriberLaf describerLaf = laf == null ? null : laf.getDescriberLaf();
        Color textColor = describerLaf == null ? null : describerLaf.getRegularTextColor();
        if (textColor != null) {
            pane.setForeground(textColor);
        }
        String body = description.match(this::partsHtml,
            error -> "<p>" + (errorStyle == ErrorStyle.VERBOSE && error != null ? escape(error) : "") + "</p>");
        pane.setText("<html><body>" + body + "</body></html>");
    }

    private String partsHtml(List<String> parts) {
        StringBuilder html = new StringBuilder();
        int count = Math.min(parts.size(), Math.max(0, descriptionPartsLimit));
        for (int i = 0; i < count; i++) {
            html.append("<p>").append(parts.get(i)).append("</p>");
        }
        return html.toString();
    }

    private void linkActivated(HyperlinkEvent event) {
        if (event.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
            return;
        }
        String link = event.getURL() != null ? event.getURL().toExternalForm() : event.getDescription();
        if (tsReferenceUrl != null && link.startsWith(tsReferenceUrl)) {
            reporter.studyHintActivated(link.substring(link.lastIndexOf('/') + 1));
        } else {
            reporter.externalLinkActivated(link);
        }
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            try {
                Desktop.getDesktop().browse(new URI(link));
            } catch (IOException | URISyntaxException ignored) {
                // the link stays where it is
            }
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
