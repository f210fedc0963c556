/*
 * Preference nodes for the active symbol, its group and filter, the selected component type and
 * stored configuration data.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.ui.user.config.Node;

import org.jetbrains.annotations.NonNls;

/**
 * Contains preferences constants.
 */
@NonNls
public final class PreferencesConstants {

    /**
     * canonizeSymbol serves as both codecs, so a symbol is canonized both when written and when
     * read back.
     */
    public static final Node<String> ACTIVE_SYMBOL_PROPERTY = Node.withCodecs("SYMBOL", Util::canonizeSymbol, Util::canonizeSymbol);
    public static final Node<Integer> ACTIVE_SYMBOL_GROUP_PROPERTY = Node.ofInteger("SYMBOL_GROUP", -1);
    public static final Node<Integer> ACTIVE_SYMBOL_FILTER_PROPERTY = Node.ofInteger("SYMBOL_FILTER_WATCHLIST", 0);
    public static final Node<String> ACTIVE_COMPONENT_PROPERTY = Node.ofString("SELECTED_TYPE");

    // Configuration property to store configuration data
    public static final Node<String> CONFIGURATION_PROPERTY = Node.ofString("CONFIGURATION");

    private PreferencesConstants() {}
}
