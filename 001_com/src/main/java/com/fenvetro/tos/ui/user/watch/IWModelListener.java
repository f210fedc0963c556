/*
 * Callbacks from IWModel: one when the symbol list is rebuilt, one after each quote update.
 */
package com.fenvetro.tos.ui.user.watch;

import java.util.EventListener;

public interface IWModelListener extends EventListener {
  public void symbolListChanged();

  public void quotesUpdated();
}
