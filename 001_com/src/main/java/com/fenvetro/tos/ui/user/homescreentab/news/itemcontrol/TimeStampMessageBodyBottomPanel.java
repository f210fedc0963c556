/*
 * Bottom strip of a news feed message that shows the item's timestamp on the left and a globe
 * button on the right that opens the item. Server time updates received through ServerTimeListener
 * go straight to the time label, so it can show the timestamp against the current server time.
 */
package com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.homescreentab.news.NewsFeedPanelUtil;

import java.util.TimeZone;

import javax.swing.JPanel;

public class TimeStampMessageBodyBottomPanel extends JPanel implements ServerTimeListener {

    public TimeStampMessageBodyBottomPanel(ContextDescriptor cd, NewsFeedItem item) {
        super(NewsFeedPanelUtil.createBottomPanelLayout());
        setBorder(NewsFeedPanelUtil.createBottomPanelBorder());
        // The label gets the item's timestamp once and needs later server time updates to keep its
        // text current.
        timeLabel = UIName.set(new NewsFeedTimeLabel(item.getTimestamp()),
                "TimeStampMessageBodyBottomPanel." + 2);
        // The time label is added before the icons panel, so it comes first in the strip.
        add(timeLabel);
        add(createActionIconsPanel(cd, item));
    }

    @Override
    public void processServerTimeChange(long serverTime, TimeZone timeZone) {
        // The label is the only child that depends on server time, so the update is forwarded to
        // it alone.
        timeLabel.processServerTimeChange(serverTime, timeZone);
    }

    /**
     * The item must provide a url, because OpenNewsFeedItemButton throws for any item that does
     * not.
     */
    private static JPanel createActionIconsPanel(ContextDescriptor cd, NewsFeedItem item) {
        JPanel actionIconsPanel = NewsFeedPanelUtil.createActionIconsPanel();
        actionIconsPanel.add(UIName
                .set(new OpenNewsFeedItemButton(cd, item, IconFontCharacter.GLOBE),
                        "TimeStampMessageBodyBottomPanel." + 1));
        return actionIconsPanel;
    }

    private final NewsFeedTimeLabel timeLabel;
}
