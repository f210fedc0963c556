package com.fenvetro.tos.ui.user.util.sselector;

/**
 * Interface for details of watchlist state provision
 * for different implementations.
 *
 */
public interface WatchListStateProvider {

  /**
   * Returns true if watchlist filter selected.
   * @return true if watchlist filter selected.
   */
  boolean isWatchListSet();
}
