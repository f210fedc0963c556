/*
 * Shows a long news list by adding to mainPanel only the controls for items inside the viewport.
 * Two empty panels above and below are sized to the heights of the skipped items, so the scrollbar
 * reflects the full list. The items container supplies the ordered items and splits them by
 * height. The controls cache supplies the controls and their heights. updateVisibleArea reruns on
 * viewport changes and resizes, and once per batch of updateNewsControls calls. Server time
 * changes are pushed to the visible controls, and on-demand mode and passport changes refresh
 * alert button visibility in the cache.
 */
package com.fenvetro.tos.ui.user.homescreentab.news;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.modernui.panel.ScrollableCustomPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;
import com.fenvetro.tos.ui.user.homescreentab.HomeScreenColors;
import com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol.NewsFeedEntityMessageControl;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class NewsFeedScrollPane extends JScrollPane implements LAFAware {

    /**
     * The cache keeps up to twice the visible count; for example, 6 visible items let it keep 12
     * controls.
     */
    private static final int CACHE_SIZE_MULTIPLIER = 2;
    private static final float GAP_FS = 0;

    private final ContextDescriptor cd;
    private final CustomPanel panel;
    private final NewsFeedControlsCache controlsCache;
    private final JPanel topEmptyPanel;
    private final JPanel bottomEmptyPanel;
    private final CustomPanel mainPanel;
    private final NewsFeedScrollPaneItemsContainer itemsContainer;
    /**
     * Items whose controls are currently in mainPanel; processServerTimeChange walks only these.
     */
    private List<NewsFeedItem> visibleItems;
    /**
     * Set when an updateVisibleArea run is queued, so repeated updates queue only one.
     */
    private boolean updateVisibleAreaScheduled;

    public NewsFeedScrollPane(ContextDescriptor cd) {
        this.cd = cd;
        visibleItems = Collections.emptyList();
        panel = UIName.set(new ScrollableCustomPanel(new SeahorseVerticalLineLayout(GAP_FS)), "NewsFeedScrollPane.2");
        controlsCache = new NewsFeedControlsCache(cd, this);
        // The container measures item heights through the cache, so its split points and the
        // spacer sizes come from the same source.
        itemsContainer = new NewsFeedScrollPaneItemsContainer(controlsCache::getControlHeight);
        setViewportView(panel);
        topEmptyPanel = UIName.set(new JPanel(), "NewsFeedScrollPane.3");
        mainPanel = UIName.set(new CustomPanel(new SeahorseVerticalLineLayout(GAP_FS),
            HomeScreenColors.BACKGROUND_COLOR), "NewsFeedScrollPane.1");
        bottomEmptyPanel = UIName.set(new JPanel(), "NewsFeedScrollPane.4");
        // Insertion order sets the vertical stack: top spacer, visible controls, bottom spacer.
        panel.add(topEmptyPanel);
        panel.add(mainPanel);
        panel.add(bottomEmptyPanel);
        getViewport().addChangeListener(e -> updateVisibleArea());
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Cached heights are dropped on resize so they are measured again for the new size
                // before the layout is recomputed.
                controlsCache.resetControlsHeightMap();
                updateVisibleArea();
            }
        });
        cd.addListener(ServerTimeManager.KEY, key -> processServerTimeChange());
        cd.addListener((PropertyKey) OnDemandModeProperty.KEY, key -> controlsCache.updateAlertsButtonsVisibility());
        cd.addListener((PropertyKey) UserPassportProperty.KEY, key -> controlsCache.updateAlertsButtonsVisibility());
    }

    public void clear() {
        itemsContainer.clear();
        controlsCache.clear();
        visibleItems.clear();
        mainPanel.removeAll();
        resetViewPosition();
        panel.repaint();
    }

    public void updateNewsControls(Collection<NewsFeedItem> changedItems,
        List<NewsFeedItem> allScrollPaneItemsSortedList)
    {
        // Controls for changed items are removed from the cache before the item list is replaced.
        controlsCache.removeAll(changedItems);
        itemsContainer.update(allScrollPaneItemsSortedList);
        // Many calls before the deferred run lead to a single recompute; the flag is cleared when
        // updateVisibleArea starts.
        if (!updateVisibleAreaScheduled) {
            updateVisibleAreaScheduled = true;
            Threads.invokeLater(this::updateVisibleArea);
        }
    }

    void resetViewPosition() {
        getViewport().setViewPosition(new Point(0, 0));
    }

    private void updateVisibleArea() {
        // Cleared first, so an update arriving during this run can queue another.
        updateVisibleAreaScheduled = false;
        Rectangle visibleBounds = getVisibleBounds();
        int visibleWidth = (int) visibleBounds.getWidth();
        // Items that fit completely above the top edge of the viewport.
        List<NewsFeedItem> topInvisibleItems = itemsContainer.getTopInvisibleItems((int) visibleBounds.getY());
        // For example, scrolled to y=250 with items 100 tall, two items (200) sit above; the third
        // would reach 300, so the top spacer gets 200.
        int topEmptyPanelHeight = getItemControlsHeight(topInvisibleItems);
        topEmptyPanel.setPreferredSize(new Dimension(visibleWidth, topEmptyPanelHeight));
        // Visible items start right after the last item above the viewport.
        visibleItems = getVisibleItems(topInvisibleItems, (int) visibleBounds.getHeight());
        controlsCache.updateCacheMaxSize(visibleItems.size() * CACHE_SIZE_MULTIPLIER);
        updateVisibleControls(visibleItems);
        bottomEmptyPanel.setPreferredSize(new Dimension(visibleWidth, getBottomEmptyPanelHeight(visibleItems)));
        // Newly shown controls get the current server time straight away.
        processServerTimeChange();
        panel.revalidate();
    }

    private Rectangle getVisibleBounds() {
        return new Rectangle((int) viewport.getViewPosition().getX(), (int) viewport.getViewPosition().getY(),
            viewport.getWidth(), viewport.getHeight());
    }

    private int getBottomEmptyPanelHeight(Collection<NewsFeedItem> visibleItems) {
        // Bottom spacer is total height minus top spacer minus visible height, floored at 0; for
        // example, 1000 - 200 - 400 gives 400.
        int diff = getItemControlsHeight(itemsContainer.getAllItems()) -
            (int) topEmptyPanel.getPreferredSize().getHeight() -
            getItemControlsHeight(visibleItems);
        return Math.max(diff, 0);
    }

    private void updateVisibleControls(List<NewsFeedItem> visibleItems) {
        List<NewsFeedEntityMessageControl> visibleControls = visibleItems.stream().map(controlsCache::getControl)
            .collect(Collectors.toList());
        Component[] existingControls = mainPanel.getComponents();
        // First pass removes controls no longer visible, so the index checks in the second pass
        // compare only kept controls; the cast holds because only message controls are added to
        // mainPanel.
        for (Component control : existingControls) {
            NewsFeedEntityMessageControl messageControl = (NewsFeedEntityMessageControl) control;
            if (!visibleControls.contains(messageControl)) {
                mainPanel.remove(control);
            }
        }
        for (int i = 0; i < visibleControls.size(); i++) {
            NewsFeedEntityMessageControl control = visibleControls.get(i);
            // A control that is missing or out of place is inserted at index i; Swing's add moves
            // a component already in the container rather than duplicating it.
            if (i >= mainPanel.getComponents().length || mainPanel.getComponent(i) != control) {
                mainPanel.add(control, i);
            }
        }
        mainPanel.revalidate();
    }

    private int getItemControlsHeight(Collection<NewsFeedItem> items) {
        return items.stream().collect(Collectors.summingInt(controlsCache::getControlHeight));
    }

    private List<NewsFeedItem> getVisibleItems(List<NewsFeedItem> topInvisibleItems, int visibleHeight) {
        // Null when nothing lies above the viewport, which makes the search start at the first
        // item.
        NewsFeedItem lastTopInvisibleItem = topInvisibleItems.isEmpty()? null :
            topInvisibleItems.get(topInvisibleItems.size() - 1);
        return itemsContainer.getTailItemsByHeight(lastTopInvisibleItem, visibleHeight);
    }

    private void processServerTimeChange() {
        // Only visible controls are updated; others catch up through updateVisibleArea when they
        // scroll into view.
        long serverTime = ServerTime.getServerTime(cd);
        TimeZone serverTimeZone = ServerTimeManager.KEY.getTimeZone(cd);
        visibleItems.stream()
            .map(controlsCache::getControl)
            .forEach(messageControl ->
                messageControl.processServerTimeChange(serverTime, serverTimeZone));
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Cached controls are discarded on a look-and-feel change.
        controlsCache.clear();
    }
}
