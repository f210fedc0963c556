/*
 * Shows an HTML overview fetched from a URL in a multiline label pane, styled by stylesheet rules
 * scaled to the current look and feel. setLink either renders a cached body at once or starts a
 * worker thread that downloads the page, wraps it in OVERVIEW_BODY and hands it back through
 * Threads.invokeLater. setTextPane fixes the pane's width to the panel's width minus a scroll bar,
 * and calculateSize then trims the height to the preferred height. clear and lookAndFeelUpdated
 * both rebuild the stylesheet rules through setOverviewCSS. Unordered lists are drawn by
 * DiscListView, which paints its own bullets.
 */
package com.fenvetro.tos.ui.user.trefis.overview;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.net.NetworkUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.text.DefaultCaret;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.jetbrains.annotations.NonNls;

public class CompanyOverviewPanel extends CustomPanel implements LAFAware {
    @NonNls
    private static final String OVERVIEW_BODY = "<html><head></head><body>%s</body></html>";

    /**
     * Multipliers passed to LAFUtil.convertFontSizeToPixels in lookAndFeelUpdated. The results set
     * the heading and paragraph top margin, the list indent and the bullet offset.
     */
    private static final float INDENT_SIZE = 1.4f;
    private static final float ONE_X_INDENT_SIZE = 1f;
    private static final ResourceGetter<ComponentColorScheme> COLOR_SCHEME_GETTER =
            new SimpleBackgroundPanelResourceGetter(ColorKey.D_101,ColorKey.B_201);

    @NonNls
    private static final String OVERVIEW_CSS_BODY =
            "BODY { font-weight: normal; font-family: 'Open Sans CJK Emoji'; margin: 0pt;}";
    @NonNls
    private static final String OVERVIEW_CSS_H1 =
            "H1 { font-weight: bold; font-family: 'Open Sans CJK Emoji'; margin-top: %dpt;}";
    @NonNls
    private static final String OVERVIEW_CSS_H2 =
            "H2 { font-weight: bold; font-family: 'Open Sans CJK Emoji';}";
    @NonNls
    private static final String OVERVIEW_CSS_P =
            "P { font-weight: normal; font-family: 'Open Sans CJK Emoji'; margin-top: %dpt;}";
    @NonNls
    private static final String OVERVIEW_CSS_LI =
            "LI { font-weight: normal; font-family: 'Open Sans CJK Emoji';}";

    @NonNls
    private static final String OVERVIEW_CSS_OL_LI =
            "OL LI { font-weight: normal; font-family: 'Open Sans CJK Emoji';}";
    @NonNls
    private static final String OVERVIEW_CSS_A =
            "A { font-weight: normal; font-family: 'Open Sans CJK Emoji'; text-decoration: none; cursor: default;}";
    @NonNls
    private static final String OVERVIEW_CSS_I =
            "I {text-decoration: italic;}";
    @NonNls
    private static final String OVERVIEW_CSS_OL =
            "OL {list-style-type: decimal;}";
    @NonNls
    private static final String OVERVIEW_CSS_LIST_INDENT =
            "OL , UL {margin-left: %dpt;}";
    /**
     * Page bodies keyed by URL, shared by every instance and never evicted. setLink writes to it
     * only inside its Threads.invokeLater runnable, and only for complete reads.
     */
    private static final Map<String, String> LINK_CACHE = new TreeMap<String, String>();

    private final MultilineLabelPane textPane;
    /**
     * Holds the latest link passed to setLink. It is volatile because the delivery runnable
     * compares against it to drop results for links superseded in the meantime.
     */
    private volatile String currentLink;
    /**
     * Pixel sizes set by lookAndFeelUpdated. They stay zero until it runs, so rules built before
     * then use 0pt.
     */
    private int indentSize;
    private int oneXindentSize;

    public CompanyOverviewPanel() {
        super(new BorderLayout());
        setColorSchemeGetter(COLOR_SCHEME_GETTER);
        textPane = UIName.set(new MultilineLabelPane(true), "CompanyOverviewPanel.1");
        // Swaps in a view factory so that ul elements use DiscListView; the rest of the HTML kit
        // behaves as the default.
        textPane.setEditorKit(new HTMLEditorKit() {
            @Override
            public ViewFactory getViewFactory() {
                return new DiscListViewFactory();
            }
        });
        // This is only the initial size; setTextPane and calculateSize replace it once text
        // arrives.
        textPane.setSize(new Dimension(500, 200));
        textPane.setAutoscrolls(false);
        add(textPane, BorderLayout.CENTER);

    }

    /**
     * Adds the overview rules to the current document's style sheet. It must run again whenever
     * the document is replaced (clear) or the pixel sizes change (lookAndFeelUpdated). It returns
     * without effect while textPane is unset.
     */
    private void setOverviewCSS() {
        if (textPane == null) {
            return;
        }
        DefaultCaret caret  = (DefaultCaret) textPane.getCaret();
        // With NEVER_UPDATE, setting new text does not move the caret, so the pane does not scroll
        // to follow it.
        caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
        HTMLDocument document = (HTMLDocument) textPane.getDocument();
        StyleSheet styleSheet = document.getStyleSheet();
        styleSheet.addRule(OVERVIEW_CSS_BODY);
        styleSheet.addRule(String.format(OVERVIEW_CSS_H1, indentSize));
        styleSheet.addRule(OVERVIEW_CSS_H2);
        styleSheet.addRule(OVERVIEW_CSS_LI);
        styleSheet.addRule(OVERVIEW_CSS_A);
        styleSheet.addRule(OVERVIEW_CSS_I);
        styleSheet.addRule(OVERVIEW_CSS_OL);
        styleSheet.addRule(OVERVIEW_CSS_OL_LI);
        styleSheet.addRule(String.format(OVERVIEW_CSS_P, indentSize));
        // The list margin is twice the one-x size. With oneXindentSize 10 the rule reads
        // margin-left: 20pt, leaving room for the bullet drawn 10 to the left of each item.
        styleSheet.addRule(String.format(OVERVIEW_CSS_LIST_INDENT, oneXindentSize + oneXindentSize));

        textPane.setDocument(document);
    }

    public void setLink(final String link) {
        currentLink = link;
        // A null or empty link empties the pane instead of fetching.
        if (link != null && !link.isEmpty()) {
            // A cached body is rendered directly on the caller's thread. A miss starts a new
            // thread per call, so repeated calls for an uncached link each fetch it.
            if (LINK_CACHE.containsKey(link)) {
                setTextPane(LINK_CACHE.get(link));
            } else {
                Thread thread = new Thread(getClass().getSimpleName() + "_setLink") {
                    @Override
                    public void run() {
                        final StringBuilder overview = new StringBuilder();
                        BufferedReader in = null;
                        boolean complete = false;
                        try {
                            final URL url = new URL(link);
                            // The timeout value is 30 * 1000, that is 30 000 milliseconds.
                            final URLConnection con = NetworkUtil.setTimeout(url.openConnection(), 30 * 1000);
                            in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                            String inputLine;

                            // readLine drops line terminators, so the lines are joined with
                            // nothing between them.
                            while ((inputLine = in.readLine()) != null) {
                                overview.append(inputLine);
                            }
                            // This is set only after the whole stream was read. Any exception
                            // leaves it false, so a partial body is shown but not cached.
                            complete = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // undecodable characters are shown as spaces
                        final String text = String.format(OVERVIEW_BODY, overview.toString()).replace('\uFFFD', ' ');
                        final boolean cacheable = complete;
                        // The cache write and the text update both run through
                        // Threads.invokeLater, the same path setTextPane uses on a cache hit. A
                        // failed or partial read still produces a wrapped body, but that body is
                        // not cached, and the pane is only updated if this link is still current.
                        Threads.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                if (cacheable) {
                                    LINK_CACHE.put(link, text);
                                }
                                if (link.equals(currentLink)) {
                                    setTextPane(text);
                                }
                            }
                        });
                    }
                };
                thread.start();
            }
        } else {
            setTextPane(null);
        }
    }

    /**
     * Fixes the width first so the HTML lays out to it; a 600-pixel panel and a 15-pixel scroll
     * bar give 585. The Short.MAX_VALUE height is a temporary bound that calculateSize replaces
     * with the preferred height.
     */
    private void setTextPane(String text) {
        textPane.setText(text);
        textPane.setSize(new Dimension(getSize().width - Util.getScrollBarWidth(), Short.MAX_VALUE));
        setMaximumSize(textPane.getSize());
        calculateSize();
    }

    /**
     * Runs later through Threads.invokeLater so the preferred height is read after the text has
     * been laid out at the width set by setTextPane. It then resizes both the pane and this panel
     * to that height.
     */
    protected void calculateSize() {
        Threads.invokeLater(new Runnable() {
            @Override
            public void run() {
                Dimension dm = textPane.getPreferredSize();
                textPane.setSize(new Dimension(textPane.getSize().width, dm.height));
                setSize(textPane.getSize());
            }
        });
    }

    /**
     * Drops the text and the old document. The fresh document from the editor kit needs the rules
     * again, hence setOverviewCSS, and then the size is recalculated for the empty content.
     */
    public void clear() {
        textPane.setText(null);
        textPane.setDocument(textPane.getEditorKit().createDefaultDocument());
        setOverviewCSS();
        calculateSize();
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Both sizes are recomputed before setOverviewCSS so the new rules use the current look
        // and feel's scale.
        this.indentSize = LAFUtil.convertFontSizeToPixels(laf, INDENT_SIZE);
        this.oneXindentSize = LAFUtil.convertFontSizeToPixels(laf, ONE_X_INDENT_SIZE);
        setOverviewCSS();
    }

    /**
     * Returns a DiscListView for ul elements, compared without regard to case, and the standard
     * HTML view otherwise.
     */
    private class DiscListViewFactory extends HTMLEditorKit.HTMLFactory {
        public View create(Element elem) {
            Object name = elem.getName();
            if( "ul".equalsIgnoreCase((String)name)){
                return new DiscListView(elem);
            }
            return super.create(elem);
        }
    }

    private class DiscListView extends BlockView {

        public DiscListView(Element elem) {
            super(elem, View.Y_AXIS);
        }

        /**
         * For each child, that is each list item, the bullet is painted at the corner of the
         * child's allocation before the child itself.
         */
        protected void paintChild(Graphics g, Rectangle alloc, int index) {
            paintDisc(g, alloc.x , alloc.y);
            super.paintChild(g, alloc, index);
        }

        // draws the bullet to the left of each list item
        private void paintDisc(Graphics g, int x, int y) {
            // The font comes from the look and feel's default settings for textPane on every
            // paint. The bullet sits oneXindentSize to the left of and below the allocation's
            // top-left corner.
            g.setFont(LAFUtil.getCurrent(textPane).getFontResolver().resolveFont(FontSettings.DEFAULT_FONT_SETTINGS));
            g.drawString("\u2022", x - oneXindentSize , y + oneXindentSize);
        }
    }
}
