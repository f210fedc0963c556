/*
 * Shows one selected news item followed by its related news, each as a PNewsItemPanel, with
 * horizontal lines between them. The items can sit inside their own vertical scroll pane. The
 * newsItems list mirrors the item panels added to the content, so news updates, time-zone changes
 * and view state are forwarded to each one in order. setNews rebuilds everything and reports the
 * opening to analytics.
 */
package com.fenvetro.tos.ui.user.news;

import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.TimeZoneManager;
import com.fenvetro.tos.ui.user.news.analytics.PNewsAnalyticsReporter;
import com.fenvetro.tos.ui.user.tface.PersonalizedNewsEntity;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

public class PNewsDetailedListPanel extends CustomPanel {
    /**
     * Matches any character that is not an ASCII letter or digit.
     */
    private static final Pattern SPECIAL_CHARACTERS = Pattern.compile("[^a-zA-Z0-9]");

    private final ContextDescriptor cd;
    private final boolean hasOwnScrollBar;
    /**
     * Item panels in display order with the selected item first; separators go into content but
     * not into this list.
     */
    private final List<PNewsItemPanel> newsItems;
    private final JPanel content;

    public PNewsDetailedListPanel(ContextDescriptor cd, boolean hasOwnScrollBar) {
        this.cd = cd;
        this.hasOwnScrollBar = hasOwnScrollBar;

        newsItems = new ArrayList<>();
        setLayout(new BorderLayout());

        content = new JPanel(new SeahorseVerticalLineLayout(0f));
        content.setBorder(new SeahorseEmptyBorder(0f, 0f, 3f, 0f));

        add(createCenterComponent(content), BorderLayout.CENTER);
        // Time-zone changes from the context are forwarded to every item panel.
        cd.addListener(TimeZoneManager.CURRENT_TIMEZONE, zone -> timeZoneUpdated());
    }

    private JComponent createCenterComponent(JComponent content) {
        if (hasOwnScrollBar) {
            JScrollPane scroll = new JScrollPane(content, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            // Fixes the vertical scroll step at 15 pixels.
            scroll.getVerticalScrollBar().setUnitIncrement(15);

            return scroll;
        } else {
            return content;
        }
    }

    public void setNews(PersonalizedNewsEntity entity, List<PersonalizedNewsEntity> relatedNews) {
        // Clearing first keeps repeated calls from stacking items. The selected item gets no
        // parent and true; each related item gets the selected entity and false, with a separator
        // placed before it, so no line follows the last item.
        clear();
        addItem(new PNewsItemPanel(cd, entity, null, true));

        relatedNews.forEach(news -> {
            content.add(new JSeparator(JSeparator.HORIZONTAL));
            addItem(new PNewsItemPanel(cd, news, entity, false));
        });

        Util.trueRepaint(content);

        // Non-alphanumeric characters in the title become spaces, e.g. "Q3: up 5%" becomes "Q3  up
        // 5 ", and symbols are joined with commas, e.g. A and B give "A,B".
        PNewsAnalyticsReporter.get(cd).reportActivate(SPECIAL_CHARACTERS.matcher(entity.getTitle()).replaceAll(" "), String.join(",", entity.getSymbols()));
    }

    private void addItem(PNewsItemPanel newsItem) {
        content.add(newsItem);
        newsItems.add(newsItem);
    }

    private void clear() {
        content.removeAll();
        newsItems.clear();
    }

    public void newsUpdated() {
        newsItems.forEach(PNewsItemPanel::newsUpdated);
    }

    public void setViewState(PNewsDetailedListPanel panel) {
        List<PNewsItemPanel> panelNewsList = panel.newsItems;

        // Items are paired by index; nothing happens if either panel has no items, and the size
        // match is checked only when assertions are enabled.
        if (panel.newsItems.isEmpty() || newsItems.isEmpty())
            return;

        assert newsItems.size() == panelNewsList.size();

        for (int index = 0 ; index < panelNewsList.size() ; index++) {
            newsItems.get(index).setViewState(panelNewsList.get(index));
        }
    }

    private void timeZoneUpdated() {
        newsItems.forEach(PNewsItemPanel::timeZoneUpdated);
    }

    public static PNewsDetailedListPanel copyPanelViewState(ContextDescriptor cd, PNewsDetailedListPanel panel) {
        // The copy keeps the scroll-bar choice and gets a view-state copy of each item in its
        // tracking list; its content panel is left empty.
        PNewsDetailedListPanel copy = new PNewsDetailedListPanel(cd, panel.hasOwnScrollBar);
        panel.newsItems.forEach(item -> copy.newsItems.add(PNewsItemPanel.copyPanelViewState(cd, item)));

        return copy;
    }

}
