/*
 * Gives each entity type a localized display title, looked up by key once when the enum is first
 * initialized and kept unchanged after that.
 */
package com.fenvetro.tos.dxtrade;

import com.fenvetro.tos.localizer.LocalizerHook;

/**
 * The titles that entity types are shown under.
 */
public enum EntityTypeGuiTitle {
  TRADES(LocalizerHook.getString_u("clientbase.dxtrade.EntityTypeGuiTitle.Trades", "Trades")),
  QUOTES(LocalizerHook.getString_u("clientbase.dxtrade.EntityTypeGuiTitle.Quotes", "Quotes"));

  private final String displayName;

  EntityTypeGuiTitle(String displayName) {
    this.displayName = displayName;
  }

  public String getDisplayName() {
    return displayName;
  }
}
