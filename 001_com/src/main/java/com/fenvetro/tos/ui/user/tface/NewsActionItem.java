/*
 * Opens news details in a detached news reader frame. The target is the last entity in the action
 * context; the menu entry is bold and is left out when there is none. The frame is created on
 * first use, reused on later runs, and forgotten when disposed, so the next run builds a new one.
 * Each run shows the frame, copies the keyword when the user has permission, applies the context's
 * filtering, and selects and shows the entity if there is one.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.toschart.news.NewsType;

import java.awt.Font;
import java.util.List;

import javax.swing.JMenuItem;

public class NewsActionItem extends AbstractActionItem {

    public static final ActionKey SHOW_DETAILS = new ActionKey("SHOW_DETAILS", ActionGroup.LOCAL, 241);

    /**
     * The default item uses the localised "Show details" name and leaves source and type null.
     */
    public NewsActionItem() {
        this(SHOW_DETAILS_ACTION_NAME);
    }

    public NewsActionItem(String name) {
        super(name);
    }

    public final static String SHOW_DETAILS_ACTION_NAME = LocalizerHook.getString_u("userbase.tface.NewsActionItem.ShowDetailsActionName", "Show details");
    public static final String CNBC_NEWS_VIDEO_CLIPS = LocalizerHook.getString_u("userbase.tface.NewsActionDetachedFrame.CnbcNewsVideoClips", "CNBC News Video Clips");
    public static final String REUTERS_VIDEO_CLIPS = LocalizerHook.getString_u("userbase.tface.NewsActionDetachedFrame.ReutersVideoClips", "Reuters Video Clips");

    /**
     * The cached frame; the inner frame's dispose resets it to null.
     */
    private NewsActionDetachedFrame frame;
    private NewsSource source;
    private NewsType type;

    public NewsActionItem(String name, NewsSource source, NewsType type) {
        super(name);
        this.source = source;
        this.type = type;
    }

    /**
     * Takes the last element of the context's list; an empty list gives null.
     */
    protected NewsEntity getNewsEntity(ActionContext actionContext) {
        List<NewsEntity> newsEntities = actionContext.getNewsEntities();
        return newsEntities.isEmpty() ? null : newsEntities.get(newsEntities.size() - 1);
    }

    @Override
    public void executeAction(ActionContext actionContext) {
        // A null entity still opens the reader, only without a selection.
        NewsEntity entity = getNewsEntity(actionContext);
        ContextDescriptor cd = actionContext.getContextDescriptor();
        showNewsDetail(cd, entity);
    }

    @Override
    public JMenuItem createActionMenu(ActionContext actionContext) {
        NewsEntity entity = getNewsEntity(actionContext);
        // Returning null leaves this item out of the menu.
        if (entity == null)
            return null;
        JMenuItem menuItem = createSimpleActionMenu(actionContext);
        menuItem.setFont(menuItem.getFont().deriveFont(Font.BOLD));
        return menuItem;
    }

    private void showNewsDetail(ContextDescriptor cd, NewsEntity entity) {
        // The reader context is derived from the cd of the first call; later calls reuse that
        // frame even if their cd differs.
        if (frame == null) {
            ContextDescriptor detachedReaderContext = NewsReaderUtils.createDetachedReaderContext(cd);
            NewsReaderPanel newsReaderPanel = UIName.set(NewsReaderUtils.createNewsReaderPanel(detachedReaderContext, type, source), "NewsActionItem.1");
            frame = new NewsActionDetachedFrame(detachedReaderContext, newsReaderPanel, source);
        }

        frame.setVisible(true);
        // Layout is forced after the frame is made visible.
        Util.trueLayout(frame.getContentPane());

        NewsReaderPanel newsReaderPanel = frame.getNewsReaderPanel();
        UserPassport passport = UserPassportProperty.lookup(cd);
        // The keyword is copied only with the keyword-search permission; the context filtering
        // below is applied in all cases.
        if (passport.isAllowed(FeaturePermission.SEARCH_NEWS_BY_KEYWORD_ACCESS))
            newsReaderPanel.updateKeyword(SearchNewsByKeywordPanel.SEARCH_NEWS_BY_KEYWORD_PANEL_PROPERTY.getValue(cd));
        NewsReaderUtils.applyFilteringFromContext(cd, newsReaderPanel);
        if (entity != null) {
            // The entity is selected by code before it is shown.
            newsReaderPanel.selectNewsEntity(entity.getCode());
            newsReaderPanel.show(entity);
        }
    }

    /**
     * An inner class rather than a static one, so dispose can clear the outer item's frame field.
     */
    private class NewsActionDetachedFrame extends NewsDetachedFrame {

        private final NewsReaderPanel newsReaderPanel;

        NewsActionDetachedFrame(ContextDescriptor childCD, NewsReaderPanel newsReaderPanel, NewsSource source) {
            super(childCD, newsReaderPanel);
            this.newsReaderPanel = newsReaderPanel;
            String titlePrefix = getTitlePrefix(source);
            // Only CNBC and Reuters video sources get a title prefix; other sources keep the
            // default title.
            if (!titlePrefix.isEmpty()) {
                setTitleParameters(titlePrefix, false);
            }
        }

        public NewsReaderPanel getNewsReaderPanel() {
            return newsReaderPanel;
        }

        private String getTitlePrefix(NewsSource source) {
            if (source == NewsSource.CNBC) {
                return CNBC_NEWS_VIDEO_CLIPS;
            } else if (source == NewsSource.REUTERS_VIDEO) {
                return REUTERS_VIDEO_CLIPS;
            } else {
                return "";
            }
        }

        @Override
        public void dispose() {
            super.dispose();
            // Clearing the field after disposal makes the next showNewsDetail build a new frame.
            frame = null;
        }
    }
}
