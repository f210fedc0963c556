/*
 * A toggle model whose shown selected state is the OR of three flags: user clicks, a watch list
 * being set, and a watch list being received. Because of this, a click cannot clear the pressed
 * look while either watch list flag is true.
 */
package com.fenvetro.tos.ui.user.util.sselector;

import javax.swing.JToggleButton;

/**
 * Watchlist button model which alters selected state by some rule.
 *
 */
class WatchListButtonModel extends JToggleButton.ToggleButtonModel {

  private boolean selectedByUser;
  private boolean watchlistSelected;
  private boolean receiving;

  @Override
  public void setSelected(boolean b) {
    selectedByUser = b;
    updateState();
  }

  public boolean isWatchlistSelected() {
    return watchlistSelected;
  }

  public void setWatchlistSelected(boolean watchlistSelected) {
    this.watchlistSelected = watchlistSelected;
    updateState();
  }

  public boolean isReceiving() {
    return receiving;
  }

  public void setReceiving(boolean receiving) {
    this.receiving = receiving;
    updateState();
  }

  private void updateState() {
    // For example, if the user unpresses the button while receiving is true, selectedByUser
    // becomes false but the button stays selected.
    super.setSelected(watchlistSelected || receiving || selectedByUser);
  }

}
