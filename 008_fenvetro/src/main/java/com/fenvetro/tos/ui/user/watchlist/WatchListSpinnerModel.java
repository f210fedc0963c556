/*
 * Builds the menu model for picking a watchlist in one context. create() queries every category of
 * watchlist for the context on each call and passes them to the menu model factory, along with the
 * localized "all watchlists" label and every WLSubMenuGroup constant. A static getter exposes the
 * localized placeholder shown before anything is picked.
 */
package com.fenvetro.tos.ui.user.watchlist;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListsWrapper;
import com.fenvetro.tos.util.WLSubMenuGroup;
import com.fenvetro.tos.util.WatchListMenuModel;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the watchlist menu model for watchlist selectors.
 */
public class WatchListSpinnerModel {

	/**
	 * Both labels are resolved once, when the class is initialized, so every instance and call
	 * shares the same strings.
	 */
	private static final String DEFAULT_TEXT = LocalizerHook.getString_u("clientbase.watchlist.WatchListSpinnerModel.DefaultText", "<select watchlist>");
	private static final String ALL_WATCHLISTS = LocalizerHook.getString_u("clientbase.watchlist.WatchListSpinnerModel.AllWatchlists", "All watchlists");

	private final ContextDescriptor cd;

	public WatchListSpinnerModel(@NotNull ContextDescriptor cd) {
		this.cd = cd;
	}

	@NotNull ContextDescriptor getContextDescriptor() {
		return cd;
	}

	@NotNull
	public WatchListMenuModel create() {
		// This is queried on each create() call rather than held in a field, so each model is
		// built from the lists returned at that moment.
		WatchListsWrapper watchLists = WatchListAgent.getAllWatchLists(cd, false);
		// EnumSet.allOf passes every sub-menu group, so this class filters out no group.
		return WatchListMenuModel.createWatchListMenuModel(
				ALL_WATCHLISTS,
				watchLists.getPublicLists(),
				watchLists.getPersonalLists(),
				watchLists.getLocalLists(),
				watchLists.getMtWatchLists(),
				watchLists.getAllIndustryList(),
				watchLists.getSocialMediaLists(),
				EnumSet.allOf(WLSubMenuGroup.class));
	}

	@NotNull
	public static String getDefaultText() {
		return DEFAULT_TEXT;
	}

}
