package com.fenvetro.tos.ui.user.watchlist;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListListener;
import com.fenvetro.tos.ui.user.scanner.ScanQueryPanel;
import com.fenvetro.tos.ui.user.scanner.ScanScopeSelectorPanelModel;
import com.fenvetro.tos.util.WLSubMenuGroup;
import com.fenvetro.tos.widgets.AbstractSpinnerSelector;

import java.awt.Component;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Watch list selector encapsulates all its functionality and could be reused in different places.
 * It includes dropdown menu with watch lists and handles all its listeners.
 */
public class WatchListSelector implements WatchListListener, AbstractSpinnerSelector.Listener<Integer> {

    private static final String DEFAULT_EMPTY_TITLE =
        LocalizerHook.getString_u("userbase.watchlist.WatchListSelector.DefaultEmptyTitle", "<none>");

    private final ContextDescriptor cd;

    // local references
    private final WatchListAgent wlAgent;
    /**
     * Optional; without it the fallback watch list id is 0.
     */
    private WatchListIdProvider wlProvider;
    private WatchListSelectorListener listener;
    private final WatchListMenuListenerImpl wlMenuListener;

    // properties and state
    private int oldWatchListId;
    /**
     * When false, selecting id 0 is replaced by the provider's id in subscribe.
     */
    private boolean undefinedWatchListAllowed = true;
    private String emptyTitle = DEFAULT_EMPTY_TITLE;
    private boolean showNoneItem;
    private boolean showDynamicOnly;
    private boolean showCategoryMenu;
    private boolean excludeLocal;
    private boolean hideMidnightMenu;
    private WatchListMenuMode watchListMenuMode;

    // components
    private final WatchListSelectorComponent selectorComponent;
    private final WatchListSpinner selectorComponentWithSpinner;

    public WatchListSelector(ContextDescriptor cd, Component errorRelativeTo) {
        this(cd, errorRelativeTo, null, false);
    }

    public WatchListSelector(ContextDescriptor cd, Component errorRelativeTo, WatchListSelectorListener listener,
                             boolean is3D)
    {
        this.cd = cd;
        wlMenuListener = new WatchListMenuListenerImpl(cd, errorRelativeTo);
        wlAgent = new WatchListAgent(cd);
        oldWatchListId = wlAgent.getWatchListId();
        // Both components must exist before setAndFireListener, because its callback updates their
        // names.
        selectorComponent = is3D ?
            new WatchListSelectorComponent.Selector3D(this::createPopupMenu) :
            new WatchListSelectorComponent.FlatSelector(this::createPopupMenu);
        selectorComponentWithSpinner = new WatchListSpinner(cd, wlAgent, this, WatchListMenuMode.SIMPLE);
        // this.listener is assigned only after this call, so a callback fired during registration
        // does not reach the external listener.
        wlAgent.setAndFireListener(this);
        this.listener = listener;
    }

    public JComponent getSelectorComponent() {
        return (JComponent) selectorComponent;
    }

    public WatchListSpinner getSelectorComponentWithSpinner() {
        return selectorComponentWithSpinner;
    }

    /**
     * A fresh menu is built on each request, so it reflects the current flags and watch lists.
     */
    private JPopupMenu createPopupMenu() {
        JPopupMenu menu = UIName.set(new JPopupMenu(), "WatchListSelector.1");
        populateMenu(menu, null);
        return menu;
    }

    /**
     * Populates popupMenu with menu items including
     * possible create watch list, watch list folders and
     * available watch lists. Selected watch list for this selector
     * will be highlited in the menu.
     */
    public void populateMenu(JPopupMenu wlMenu, ScanQueryPanel.EditListener editListener) {
        populateMenu(wlMenu, wlAgent.getWatchListId(), editListener);
    }

    /**
     * Populates popupMenu with menu items including
     * possible create watch list, watch list folders and
     * available watch lists. Watch list with inWatchListId will be
     * highlighted in the menu.
     */
    public void populateMenu(JPopupMenu wlMenu, int inWatchListId, ScanQueryPanel.EditListener editListener) {
        // Public and dynamic lists are always included. Local and social-media groups appear only
        // when the context has no scan scope and excludeLocal is false.
        Set<WLSubMenuGroup> subMenus = EnumSet.of(WLSubMenuGroup.PUBLIC_AND_DYNAMIC);
        if (showNoneItem)
            subMenus.add(WLSubMenuGroup.NONE_ITEM);
        if (!showDynamicOnly) {
            subMenus.add(WLSubMenuGroup.SIMPLE_AND_INDUSTRIES);
        }
        if (showCategoryMenu) {
            subMenus.add(WLSubMenuGroup.CATEGORIES);
        }
        if (!hideMidnightMenu) {
            subMenus.add(WLSubMenuGroup.MIDNIGHT_TRADER);
        }
        if (ScanScopeSelectorPanelModel.KEY.getValue(cd) == null && !excludeLocal) {
            subMenus.add(WLSubMenuGroup.LOCAL);
            subMenus.add(WLSubMenuGroup.SOCIAL_MEDIA);
        }
        
        WatchListMenuConstructor.createWatchListMenu(cd, wlMenu, wlMenuListener, inWatchListId, false, subMenus, 
                watchListMenuMode, editListener);
    }

    @Override
    public void watchListResultUpdated(boolean createdWatchListIdIsUpdated) {
        updateWatchListName();

        // Returns without updating oldWatchListId, so the id change is still detected on a later
        // update.
        if (isResubscribeNeeded()) {
            subscribe(getAppropriateId());
            return;
        }

        // The listener hears only real id changes, not every result update.
        if (oldWatchListId != wlAgent.getWatchListId()) {
            oldWatchListId = wlAgent.getWatchListId();
            if (listener != null)
                listener.watchListIdChanged(wlAgent.getWatchListId());
        }
    }

    private void updateWatchListName() {
        WatchList watchList = wlAgent.getWatchList();
        // With no watch list, the label shows emptyTitle and the spinner is set to 0.
        selectorComponent.setWatchlistName(watchList == null ? emptyTitle : watchList.getName());
        selectorComponentWithSpinner.setSelectedEntity(watchList == null ? 0 : watchList.getWatchListId());
    }

    /**
     * Sets a WatchListSelectorListener to receive notifications about user selection changes
     * or when watch list id has changed.
     */
    public void setWatchListSelectorListener(WatchListSelectorListener listener) {
        this.listener = listener;
    }

    /**
     * Sets WatchListIdProvider which allows to choose appropriate default watch list
     * if the current one is deleted.
     */
    public void setWatchListProvider(WatchListIdProvider provider) {
        wlProvider = provider;
    }

    public int getWatchListId() {
        return wlAgent.getWatchListId();
    }

    public void setWatchListId(int watchListId) {
        subscribe(watchListId);
    }

    public void reset() {
        subscribe(getAppropriateId());
    }

    /**
     * Sets an empty title to be shown when watch list was deleted and it was
     * impossible to select another one it its' place.
     *
     * @param emptyTitle the title
     */
    public void setEmptyTitle(String emptyTitle) {
        this.emptyTitle = emptyTitle;
        updateWatchListName();
    }

    /**
     * Sets flag if user is allowed to select none WL
     * (so all stocks will be shown)
     *
     * @param allowed if true then user could select such space
     *                else only existed watch lists will be allowed
     */
    public void setUndefinedWatchListAllowed(boolean allowed) {
        undefinedWatchListAllowed = allowed;
        // Re-subscribing replaces a current 0 with the provider's id.
        if (!allowed)
            subscribe(oldWatchListId);
    }

    /**
     * Show None item in the dropdown.
     * False by default
     *
     * @param showNoneItem show None
     */
    public void setShowNoneItem(boolean showNoneItem) {
        this.showNoneItem = showNoneItem;
    }

    /**
     * Allows to show only the public and dynamic watch lists menu.
     *
     * @param showDynamicOnly if true, the simple and industries menu is not shown
     */
    public void setShowDynamicOnly(boolean showDynamicOnly) {
        this.showDynamicOnly = showDynamicOnly;
    }

    /**
     * Hide Midnight Trader menu
     * False by default
     *
     * @param hideMidnight hide
     */
    public void setHideMidnight(boolean hideMidnight) {
        this.hideMidnightMenu = hideMidnight;
    }

    /**
     * Shows or hides the categories menu.
     *
     * @param showCategoryMenu show categories menu
     */
    public void setShowCategoryMenu(boolean showCategoryMenu) {
        this.showCategoryMenu = showCategoryMenu;
    }

    public void setWatchListMenuMode(WatchListMenuMode watchListMenuMode) {
        this.watchListMenuMode = watchListMenuMode;
    }

    public void setExcludeLocal(boolean excludeLocal) {
        this.excludeLocal = excludeLocal;
    }

    /**
     * Only when the current list was deleted and is not already the fallback id. This stops the
     * resubscribe from repeating for the same id.
     */
    private boolean isResubscribeNeeded() {
        if (wlAgent.isWatchListDeleted()) {
            int current_wl_id = wlAgent.getWatchListId();
            if (current_wl_id != getAppropriateId())
                return true;
        }
        return false;
    }

    private int getAppropriateId() {
        return wlProvider != null ? wlProvider.getWatchListId() : 0;
    }

    /**
     * An id of 0 is replaced when undefined lists are disallowed, though the fallback may itself
     * be 0.
     */
    private void subscribe(int watchListId) {
        if (!undefinedWatchListAllowed && watchListId == 0)
            watchListId = getAppropriateId();
        // Decided before the agent changes. An unchanged id is reported straight to the listener;
        // a changed one is left to watchListResultUpdated.
        boolean do_fire = watchListId == wlAgent.getWatchListId();
        wlAgent.setWithoutSubscription(watchListId);
        if (do_fire && listener != null)
            listener.watchListIdChanged(wlAgent.getWatchListId());
    }

    @Override
    public void fireSelectionChanged(Integer watchListId) {
        if (getWatchListId() != watchListId)
            setWatchListId(watchListId);
    }

    /**
     * Only a plain selection triggers onWatchListSelection; edit and create just subscribe.
     */
    private class WatchListMenuListenerImpl extends WatchListMenuConstructor.WatchListMenuListener {

        WatchListMenuListenerImpl(ContextDescriptor cd, Component errorRelativeTo) {
            super(cd, errorRelativeTo, (Component) selectorComponent, null);
        }

        @Override
        public void selectWatchList(int watchListId) {
            subscribe(watchListId);
            if (listener != null)
                listener.onWatchListSelection(watchListId);
        }

        @Override
        public void editWatchList(int watchListId) {
            subscribe(watchListId);
        }

        @Override
        public void createWatchList(int watchListId) {
            subscribe(watchListId);
        }

    }
}
