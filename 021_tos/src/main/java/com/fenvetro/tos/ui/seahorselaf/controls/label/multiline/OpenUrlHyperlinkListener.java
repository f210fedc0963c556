package com.fenvetro.tos.ui.seahorselaf.controls.label.multiline;

import com.fenvetro.tos.gui.util.Browser;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Opens a clicked link in the browser. A link whose address is no valid URL is opened by its
 * description, the href as written.
 */
public class OpenUrlHyperlinkListener implements HyperlinkListener {

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
            return;
        }
        String url = e.getURL() != null ? e.getURL().toString() : e.getDescription();
        if (url != null) {
            Browser.openURL(url);
        }
    }
}
