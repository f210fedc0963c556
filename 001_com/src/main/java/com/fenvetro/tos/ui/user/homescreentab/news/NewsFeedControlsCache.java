/*
 * Creates news feed item controls on demand through the factory and keeps them in an LRU cache
 * keyed by item. It separately remembers each control's last resized height, so layout can ask for
 * a height without building the control. Heights live in an ordinary map that only removeAll,
 * clear and resetControlsHeightMap empty, so they outlast eviction of the control from the LRU
 * cache.
 */
package com.fenvetro.tos.ui.user.homescreentab.news;

import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol.NewsFeedEntityMessageControl;
import com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol.factory.NewsFeedEntityMessageControlFactory;
import com.fenvetro.util.LRUCache;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

public class NewsFeedControlsCache {

	private static final int DEFAULT_CACHE_SIZE = 10;
	private static final float DEFAULT_MIN_HEIGHT_FS = 7;

	private final ContextDescriptor cd;
	private final JComponent owner;
	private final Map<NewsFeedItem, Integer> controlsHeightsMap;

	private final LRUCache<NewsFeedItem, NewsFeedEntityMessageControl> controlsMap;

	public NewsFeedControlsCache(ContextDescriptor cd, JComponent owner) {
		this.cd = cd;
		this.owner = owner;
		controlsHeightsMap = new HashMap<>();
		controlsMap = new LRUCache<>("NewsFeedControlsCache.invisibleControlsMap", DEFAULT_CACHE_SIZE);
	}

	public NewsFeedEntityMessageControl getControl(NewsFeedItem item) {
		return controlsMap.computeIfAbsent(item, this::createControl);
	}

	/**
	 * Only grows the cache; a smaller or equal size leaves it unchanged.
	 */
	public void updateCacheMaxSize(int newMaxSize) {
		if (controlsMap.getMaxSize() < newMaxSize) {
			controlsMap.setMaxSize(newMaxSize);
		}
	}

	public void removeAll(Collection<NewsFeedItem> newsFeedItems) {
		for (NewsFeedItem item : newsFeedItems) {
			controlsMap.remove(item);
			controlsHeightsMap.remove(item);
		}
	}

	public void clear() {
		controlsMap.clear();
		controlsHeightsMap.clear();
	}

	public int getControlHeight(NewsFeedItem item) {
		return getControlHeight(item, false);
	}

	/**
	 * Items with no recorded height get the minimum height, and so does every item when
	 * useMinHeight is set. The minimum is 7 font-size units converted to pixels for the owner's
	 * look and feel.
	 */
	public int getControlHeight(NewsFeedItem item, boolean useMinHeight) {
		if (useMinHeight) {
			return getMinControlHeight();
		}
		Integer height = controlsHeightsMap.get(item);
		return (height != null ? height : getMinControlHeight());
	}

	/**
	 * Reaches only controls still held in the cache; evicted controls are not updated.
	 */
	public void updateAlertsButtonsVisibility() {
		controlsMap.values().forEach(NewsFeedEntityMessageControl::updateAlertsButtonVisibility);
	}

	private int getMinControlHeight() {
		return LAFUtil.convertFontSizeToPixels(LAFUtil.getCurrent(owner), DEFAULT_MIN_HEIGHT_FS);
	}

	public void resetControlsHeightMap() {
		controlsHeightsMap.clear();
	}

	private NewsFeedEntityMessageControl createControl(NewsFeedItem item) {
		NewsFeedEntityMessageControl control = NewsFeedEntityMessageControlFactory.getInstance().create(cd, item);
		// Records the height on every resize; this listener is the only place the height map is
		// filled.
		control.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				controlsHeightsMap.put(item, control.getHeight());
			}
		});
		return control;
	}
}
