/*
 * Stacks three parts of a feed item vertically: a title label, an HTML text pane and a bottom
 * component. The item's visitor dispatch picks the bottom component by item type. The panel's two
 * public methods forward to that component only when it supports the call, so callers can invoke
 * them on any item type.
 */
package com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.newsfeed.items.ArticleNewsFeedItem;
import com.fenvetro.tos.data.newsfeed.items.EventNewsFeedItem;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItemVisitor;
import com.fenvetro.tos.data.newsfeed.items.SocialNewsFeedItem;
import com.fenvetro.tos.data.newsfeed.items.VideoNewsFeedItem;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;

import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class NewsFeedMessageBodyPanel extends JPanel {

    /**
     * Kept so that later notifications can reach the component chosen at construction.
     */
    private final JComponent bottomComponent;

        public NewsFeedMessageBodyPanel(ContextDescriptor cd, NewsFeedItem item) {
        super(new SeahorseVerticalLineLayout(0f));
        setBorder(new SeahorseEmptyBorder(0f, 0f, 0f, 0f));
        add(createTitleComponent(item));
        add(createTextComponent(cd, item));
        // accept dispatches to the factory's visit overload for the item's concrete type.
        bottomComponent = item.accept(new BottomComponentFactory(cd));
        add(bottomComponent);
    }

    public void updateEventButtons() {
        // Only event items get an EventMessageBodyBottomPanel. For every other type this does
        // nothing.
        if (bottomComponent instanceof EventMessageBodyBottomPanel) {
            ((EventMessageBodyBottomPanel)bottomComponent).updateAlertsButtonVisibility();
        }
    }

    public void processServerTimeChange(long serverTime, TimeZone timeZone) {
        // The call is dropped unless the bottom component implements ServerTimeListener.
        if (bottomComponent instanceof ServerTimeListener) {
            ((ServerTimeListener)bottomComponent).processServerTimeChange(serverTime, timeZone);
        }
    }

    private static JComponent createTitleComponent(NewsFeedItem item) {
        // The title text comes from NewsFeedItemTitleVisitor, so for non-market events it depends
        // on whether the event time has passed when the panel is built.
        return UIName.set(new JLabel(item.accept(NewsFeedItemTitleVisitor.getInstance())), "NewsFeedMessageBodyPanel.2");
    }

    private static JComponent createTextComponent(ContextDescriptor cd, NewsFeedItem item) {
        return UIName.set(new NewsFeedMessageBodyTextPane(cd, item), "NewsFeedMessageBodyPanel.4");
    }

    /**
     * Articles and socials share the timestamp panel, events get the event panel, and videos get
     * the video panel.
     */
    public static class BottomComponentFactory implements NewsFeedItemVisitor<JComponent> {

        private final ContextDescriptor cd;

        /**
         * Private, so only the enclosing panel can create it, passing its own context descriptor.
         */
        private BottomComponentFactory(ContextDescriptor cd) {
            this.cd = cd;
        }

        @Override
        public JComponent visit(ArticleNewsFeedItem articleNewsFeedItem) {
            return UIName.set(new TimeStampMessageBodyBottomPanel(cd, articleNewsFeedItem), "NewsFeedMessageBodyPanel.3");
        }

        @Override
        public JComponent visit(EventNewsFeedItem eventNewsFeedItem) {
            return UIName.set(new EventMessageBodyBottomPanel(cd, eventNewsFeedItem), "NewsFeedMessageBodyPanel.1");
        }

        @Override
        public JComponent visit(SocialNewsFeedItem socialNewsFeedItem) {
            return UIName.set(new TimeStampMessageBodyBottomPanel(cd, socialNewsFeedItem), "NewsFeedMessageBodyPanel.5");
        }

        @Override
        public JComponent visit(VideoNewsFeedItem videoNewsFeedItem) {
            return new VideoMessageBodyBottomPanel(cd, videoNewsFeedItem);
        }
    }
}
