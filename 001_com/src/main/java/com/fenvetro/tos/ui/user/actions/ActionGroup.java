/*
 * Defines the categories that ActionKey instances belong to, each carrying a localized display
 * name.
 */
package com.fenvetro.tos.ui.user.actions;

import com.fenvetro.tos.localizer.LocalizerHook;

/**
 * Declaration order matters because ActionKey.compareTo orders keys by group first, and
 * ActionKey.toString prints the group ordinal. Reordering or inserting constants therefore changes
 * menu ordering and key strings.
 */
public enum ActionGroup {
    /**
     * Each text is looked up once, when the enum initializes, and kept in a final field, so
     * getName returns that same string from then on.
     */
    USER(LocalizerHook.getString_u("userbase.actions.User", "User")),
    ACCOUNT(LocalizerHook.getString_u("userbase.actions.Account", "Account")),
    POSITION(LocalizerHook.getString_u("userbase.actions.Position", "Position")),
    ORDER(LocalizerHook.getString_u("userbase.actions.Order", "Order")),
    STRATEGY(LocalizerHook.getString_u("userbase.actions.Strategy", "Strategy")),
    ALERT(LocalizerHook.getString_u("userbase.actions.Alert", "Alert")),
    QUOTE(LocalizerHook.getString_u("userbase.actions.Quote", "Quote")),
    SYMBOL(LocalizerHook.getString_u("userbase.actions.Symbol", "Symbol")),
    HIDDEN(LocalizerHook.getString_u("userbase.actions.Hidden", "Hidden")),
    TRANSFER(LocalizerHook.getString_u("userbase.actions.Transfer", "Transfer")),
    LOCAL(LocalizerHook.getString_u("userbase.actions.Local", "Local")),
    DEVICE(LocalizerHook.getString_u("userbase.actions.Device", "Device")),
    ETF(LocalizerHook.getString_u("userbase.actions.Etf", "Etf"));

    private final String name;

    ActionGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
