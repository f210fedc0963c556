// Stand-in for the chart engine (com.fenvetro.toschart): fills a tip pane with the text of a
// reference web page.
package com.fenvetro.toschart.widgets.popup;

import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

/**
 * The pane first shows the link; {@link #scheduleUpdateTask()} then loads the page in the
 * background and puts its HTML in the pane. If the page cannot be loaded, the link stays.
 */
public class WebReferenceTipUpdater {
    private final String link;
    private final Font font;
    private JEditorPane pane;

    public WebReferenceTipUpdater(String link, Font font) {
        this.link = link;
        this.font = font;
    }

    public void init(JEditorPane pane) {
        this.pane = pane;
        pane.setContentType("text/html");
        pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        if (font != null) {
            pane.setFont(font);
        }
        pane.setText("<html><body><a href=\"" + link + "\">" + link + "</a></body></html>");
    }

    public void scheduleUpdateTask() {
        JEditorPane target = pane;
        if (target == null || link == null) {
            return;
        }
        Thread loader = new Thread(() -> {
            String page;
            try (InputStream in = new URL(link).openStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return;
            }
            SwingUtilities.invokeLater(() -> target.setText(page));
        }, "WebReferenceTipUpdater");
        loader.setDaemon(true);
        loader.start();
    }
}
