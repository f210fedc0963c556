/*
 * Three menu modes: NO_MENU, SIMPLE and MANAGABLE, with no behavior attached.
 */
package com.fenvetro.tos.ui.user.watchlist;

public enum WatchListMenuMode {
	NO_MENU, SIMPLE, MANAGABLE;
}
