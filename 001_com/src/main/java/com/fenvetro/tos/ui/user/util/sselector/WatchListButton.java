/*
 * A toggle button with a lazily built watch list menu that filters a symbol selector by the chosen
 * watch list. Choosing, editing or creating a list in the menu subscribes a WatchListAgent to that
 * id. The agent calls back watchListResultUpdated, which publishes the list's symbols and id into
 * the context's SymbolFilterProperty values and shows the list name in the selector. The button
 * also listens for the WATCHLIST property, so an id set elsewhere in the context subscribes it
 * too. The watchListUpdating controller breaks the loop between those two paths.
 */
package com.fenvetro.tos.ui.user.util.sselector;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListListener;
import com.fenvetro.tos.ui.user.pcontext.SymbolFilterProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolGroupProperty;
import com.fenvetro.tos.ui.user.plaf.LazyMenuButton;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuConstructor;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;
import com.fenvetro.tos.util.WLSubMenuGroup;

import java.awt.Component;
import java.util.HashSet;
import java.util.Set;

public class WatchListButton extends LazyMenuButton implements PropertyListener,  WatchListListener {

  private static final String UNSELECTED_WATCHLIST_TOOLTIP =
      LocalizerHook.getString_u("userbase.util.sselector.WatchListButton.UnselectedWatchlistTooltip", "Filter by watchlist");
  private static final String SELECTED_WATCHLIST_TOOLTIP =
      LocalizerHook.getString_u("userbase.util.sselector.WatchListButton.SelectedWatchlistTooltip", "Change filter");

  /**
   * Entered around every change this button makes to the filter properties, so propertyFired can
   * tell its own WATCHLIST changes from outside ones.
   */
  private final EventController watchListUpdating = new EventController();
  private final WatchListAgent wlAgent;
  private final WatchListMenuConstructor.WatchListMenuListener wlMenuListener;
  private final ContextDescriptor cd;
  private final SymbolSelector symbolSelector;

  private final WatchListButtonModel watchListButtonModel;

  /**
   * Starts true, so agent updates are ignored until a watch list id is first set. reset sets it
   * back to true.
   */
  private boolean unsubscribed = true;

  public WatchListButton(ContextDescriptor cd, SymbolSelector symbolSelector, Component errorRelativeTo,
      WatchListMenuMode watchListMenuMode, Set<WLSubMenuGroup> subMenus)
  {
    this.cd = cd;
    this.symbolSelector = symbolSelector;

    watchListButtonModel = new WatchListButtonModel();
    // Replaces the default toggle model so the pressed look follows watch list state as well as
    // user clicks.
    setModel(watchListButtonModel); // need to set specific watchlist button logic

    setIcon(SeahorseIconsCache.getIcon(IconFontCharacter.SETTINGS));

    // Selecting, editing and creating a watch list from the menu all have the same effect: the
    // button subscribes to that id.
    wlMenuListener = new WatchListMenuConstructor.WatchListMenuListener(cd, errorRelativeTo, this, null) {
      @Override
      public void selectWatchList(int watchListId) {
        WatchListButton.this.setWatchListId(watchListId);
      }

      @Override
      public void editWatchList(int watchListId) {
        WatchListButton.this.setWatchListId(watchListId);
      }

      @Override
      public void createWatchList(int watchListId) {
        WatchListButton.this.setWatchListId(watchListId);
      }
    };

    wlAgent = new WatchListAgent(cd);
    wlAgent.setListener(this);

    // The menu items are built each time the provider is called, using the agent's current id at
    // that moment.
    setProvider(() -> WatchListMenuConstructor.createWatchListMenuItems(cd, wlMenuListener, wlAgent.getWatchListId(), false, subMenus, watchListMenuMode));

    cd.addListener(SymbolFilterProperty.WATCHLIST, this);
  }

  @Override
  public void watchListResultUpdated(boolean createdWatchListIdIsUpdated) {
    if (unsubscribed) {
      //we have been unsubscribed
      //this update is a leftover from the previous subscription
      return;
    }

    WatchList watchList = wlAgent.getWatchList();


    // A deleted list is not published. Resubscribing with id 0 resets the agent, and this pass
    // leaves the filter properties unchanged.
    if (watchList != null && watchList.isDeleted()) {
      wlAgent.setSubscription(0); //we need to reset states of the controls
      return;
    }

    watchListUpdating.enter();
    SymbolGroupProperty.KEY.setSymbolGroupKey(cd, null);

    // Symbols and id are published only when a result has arrived for a non-zero, not deleted
    // list. In every other case, including id 0, the filter is cleared.
    if (wlAgent.isResultReceived() && wlAgent.getWatchListId() != 0 && !wlAgent.isWatchListDeleted()) {
      watchListButtonModel.setReceiving(false);
      // The symbols are copied into a new HashSet before being stored in the context.
      SymbolFilterProperty.SYMBOLS.setValue(cd, new HashSet<>(wlAgent.getResult(false).getSymbols()));
      SymbolFilterProperty.WATCHLIST.setValue(cd, wlAgent.getWatchListId());
    } else {
      SymbolFilterProperty.clear(cd);
    }

    symbolSelector.setWatchListAsSymbolField(wlAgent.getWatchListName());
    updateBackgroundAndTooltip();
    watchListUpdating.leave();
  }

  @Override
  public void propertyFired(PropertyKey<?> key) {
    if (key == SymbolFilterProperty.WATCHLIST) {
      int watchListId = SymbolFilterProperty.WATCHLIST.getValue(cd);
      // Skipped while this button's own update is running; otherwise the WATCHLIST value it sets
      // in watchListResultUpdated would resubscribe it to the same id.
      if (!isWatchListUpdating()) {
        setWatchListId(watchListId);
      }
    }
  }

  /**
   * Does nothing if already unsubscribed. The bracket around the clear keeps propertyFired from
   * acting on it. Marking the button unsubscribed first makes late agent callbacks from the old
   * subscription return early.
   */
  public void reset() {
    if (unsubscribed) return;

    watchListUpdating.enter();

    unsubscribed = true;
    watchListButtonModel.setReceiving(false);
    SymbolFilterProperty.clear(cd);
    wlAgent.setWithoutSubscription(0);
    updateBackgroundAndTooltip();

    watchListUpdating.leave();
  }

  private void setWatchListId(int watchListId) {
    unsubscribed = false;
    // The button shows as pressed while waiting for a non-zero list, even before a result arrives.
    watchListButtonModel.setReceiving(watchListId != 0);
    wlAgent.setSubscription(watchListId);
  }

  public boolean isWatchListSet() {
    // True only when the context holds both a non-zero watch list id and a symbol set.
    return (SymbolFilterProperty.WATCHLIST.getValue(cd) != 0 && SymbolFilterProperty.SYMBOLS.getValue(cd) != null);
  }

  public boolean isWatchListUpdating() {
    return watchListUpdating.busy();
  }

  private void updateBackgroundAndTooltip() {
    watchListButtonModel.setWatchlistSelected(isWatchListSet());

    // "Filter by watchlist" shows only when no list is set and none is being received; any other
    // state shows "Change filter".
    setToolTipText(!watchListButtonModel.isWatchlistSelected() && !watchListButtonModel.isReceiving()
        ? UNSELECTED_WATCHLIST_TOOLTIP : SELECTED_WATCHLIST_TOOLTIP);
  }

}
