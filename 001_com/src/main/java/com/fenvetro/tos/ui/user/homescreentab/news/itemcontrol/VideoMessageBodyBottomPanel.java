/*
 * Bottom strip of a video news feed message with the duration, the view count and a play button
 * that opens the video. Layout and border come from NewsFeedPanelUtil, which keeps the strip in
 * line with the other bottom panels. Unlike the timestamp panel, nothing here reacts to server
 * time, so the labels keep the values read when the panel is built.
 */
package com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.newsfeed.items.VideoNewsFeedItem;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.newsfeed.util.NewsFeedMessageFormatter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.homescreentab.news.NewsFeedPanelUtil;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class VideoMessageBodyBottomPanel extends JPanel {

    public VideoMessageBodyBottomPanel(ContextDescriptor cd, VideoNewsFeedItem item) {
        super(NewsFeedPanelUtil.createBottomPanelLayout());
        setBorder(NewsFeedPanelUtil.createBottomPanelBorder());
        // Duration is added before the view count, and the view count's left border puts the gap
        // between the two.
        add(getDurationLabel(item));
        add(getViewCountLabel(item));
        JPanel actionIconsPanel = NewsFeedPanelUtil.createActionIconsPanel();
        // The play button opens the video and reports the launch video analytics path through
        // OpenNewsFeedItemButton.
        actionIconsPanel.add(UIName
                .set(new OpenNewsFeedItemButton(cd, item, IconFontCharacter.PLAY),
                        "VideoMessageBodyBottomPanel." + 2));
        add(actionIconsPanel);
    }

    private static JLabel getDurationLabel(VideoNewsFeedItem item) {
        return UIName.set(new JLabel(NewsFeedMessageFormatter
                .getDurationText(item.getDuration())), "VideoMessageBodyBottomPanel." + 3);
    }

    private static JLabel getViewCountLabel(VideoNewsFeedItem item) {
        // The localized template receives the view count through %d; with the fallback template,
        // 1500 views becomes "1500 views".
        String viewsText = String.format(VIEWS_COUNT_TEMPLATE, item.getViewsNumber());
        JLabel viewCountLabel =
                UIName.set(new JLabel(viewsText), "VideoMessageBodyBottomPanel." + 1);
        // Only the left side gets a gap, which separates the count from the duration label before
        // it.
        viewCountLabel.setBorder(new SeahorseEmptyBorder(0, DURATION_VIEWS_GAP_FS, 0, 0));
        return viewCountLabel;
    }

    /**
     * Localized format for the view count text, with an English fallback.
     */
    private static final String VIEWS_COUNT_TEMPLATE = LocalizerHook.getString_u(
            "userbase.homescreentab.news.itemcontrol.VideoMessageBodyBottomPanel.ViewsCountTemplate",
            "%d views");

    /**
     * Width of the left gap before the view count label, passed to SeahorseEmptyBorder.
     */
    private static final float DURATION_VIEWS_GAP_FS = 2f;
}
