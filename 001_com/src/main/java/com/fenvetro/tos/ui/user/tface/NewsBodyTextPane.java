/*
 * Shows a news entity's body as HTML in a label-style pane. setNewsEntity stores the entity and
 * calls updateText, which preprocesses the body, scrolls to the top and reapplies link colors; a
 * look-and-feel change reruns the same update. Activated links open in the browser, and the
 * "#external_link" href maps to the entity's own external URL. Images in the HTML come from one
 * static cache shared by all panes.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.label.SeahorseLabelDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.user.reuters.ReutersUtil;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jetbrains.annotations.NonNls;

public class NewsBodyTextPane extends MultilineLabelPane implements LAFAware, HyperlinkListener {

    @NonNls private static final String CONTENT_TYPE = "text/html";
    @NonNls private static final String IMAGE_CACHE_PROP_KEY = "imageCache";
    @NonNls public static final String EXTERNAL_LINK_URL = "#external_link";

    private static final ImageCache IMAGE_CACHE = new ImageCache();

    private static final ResourceGetter<? extends ComponentColorScheme> COLOR_SCHEME =
        new SimpleForegroundLabelResourceGetter(ColorKey.D_113, ColorKey.B_208);
    private static final ResourceGetter<? extends ComponentColorScheme> LINK_COLOR_SCHEME =
        new SimpleForegroundLabelResourceGetter(ColorKey.D_148, ColorKey.B_209);

    private NewsEntity newsEntity;

    private final NewsBodyPreprocessor bodyPreprocessor = new NewsBodyPreprocessor();

    public NewsBodyTextPane() {
        super(true);

        setColorSchemeGetter(SeahorseLabelDefaults.asLabelLikeTextInputColorSchemeGetter(COLOR_SCHEME));
        setContentType(CONTENT_TYPE);
        // Swing's HTML image views look for a Dictionary under "imageCache" before loading a URL,
        // so every image goes through ImageCache.get. This must follow setContentType, which
        // replaces the document.
        getDocument().putProperty(IMAGE_CACHE_PROP_KEY, IMAGE_CACHE);

        addHyperlinkListener(this);
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // the body always takes the viewport width, so text wraps instead of scrolling horizontally
        return true;
    }

    public void setNewsEntity(NewsEntity newsEntity) {
        this.newsEntity = newsEntity;

        updateText();
    }

    private void updateText() {
        // A null entity or a null body clears the pane to empty text.
        String body = null != newsEntity ? newsEntity.getBody() : null;

        setText(null != body ? bodyPreprocessor.process(body) : "");
        // Caret 0 makes each new story show from its start rather than keeping the old scroll
        // position.
        setCaretPosition(0);
        setLinkColor(LINK_COLOR_SCHEME);
    }

    public NewsEntity getNewsEntity() {
        return newsEntity;
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            // The special link is matched by its raw href text and checked first; other links open
            // only when they resolved to a URL.
            if (EXTERNAL_LINK_URL.equals(e.getDescription())) {
                openExternalLink();
            } else if (e.getURL() != null) {
                openURL(e.getURL().toExternalForm());
            }
        }
    }

    private void openExternalLink() {
        // Nothing happens when there is no entity or it has no external URL.
        if (null != newsEntity && null != newsEntity.getExternalUrl()) {
            openURL(newsEntity.getExternalUrl());
        }
    }

    /**
     * All link opening in this pane goes through this method.
     */
    protected void openURL(String url) {
        Browser.openURL(url);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        updateText();
    }

    /**
     * Maps image URLs to images, prefilled with the Reuters logo; a malformed logo URL just leaves
     * the cache empty at start. Get is synchronized, so two misses on one URL cannot both create
     * and store an image.
     */
    private static class ImageCache extends Hashtable<URL, Image> {
        private static final long serialVersionUID = -5573195531565788962L;

        ImageCache() {
            try {
                put(new URL(ReutersUtil.getLogoUrl()), ReutersUtil.getLogoImage());
            } catch (MalformedURLException ignored) {
            }
        }

        @Override
        public synchronized Image get(Object key) {
            Image image = super.get(key);

            // On a miss for a URL key, the Toolkit image is stored at once, so later lookups reuse
            // it.
            if (null == image && key instanceof URL) {
                image = Toolkit.getDefaultToolkit().createImage((URL) key);
                put((URL) key, image);

                Image loading = image;
                // Building an ImageIcon waits for the image to load; doing it on a new thread
                // starts the load without blocking the caller.
                new Thread(() -> new ImageIcon(loading)).start();
            }

            return image;
        }
    }
}
