/*
 * Lists the watchlist sync choices. Each choice has a one-character code, a localized description
 * and a requiresMerge flag. findByCode maps a stored code back to its constant and falls back to
 * PROD when no code matches.
 */
package com.fenvetro.tos.data.wlsync2;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum Method {
    /**
     * Each description is fetched through LocalizerHook once, when the enum class initializes, not
     * on each getDescription call.
     */
    PROD('P', /* I18N: commonuserimpl */ LocalizerHook.getString_u("commonuserimpl.data.wlsync2.Method.Prod","Keep Production watchlist"), true),
    DEMO('D', /* I18N: commonuserimpl */ LocalizerHook.getString_u("commonuserimpl.data.wlsync2.Method.Demo","Keep PaperMoney watchlist"), true),
    MERGE('M', /* I18N: commonuserimpl */ LocalizerHook.getString_u("commonuserimpl.data.wlsync2.Method.Merge","Merge watchlists"), true),
    PROD_LISTS_ONLY('A', /* I18N: commonuserimpl */ LocalizerHook.getString_u("commonuserimpl.data.wlsync2.Method.ProdListsOnly","Keep Production watchlists only"), false),
    DEMO_LISTS_ONLY('B', /* I18N: commonuserimpl */ LocalizerHook.getString_u("commonuserimpl.data.wlsync2.Method.DemoListsOnly","Keep PaperMoney watchlists only"), false);

    private final char code;
    private final String description;
    private final boolean requiresMerge;

    public String getDescription() {
        return description;
    }

    public char getCode() {
        return code;
    }

    /**
     * The codes must stay distinct, since findByCode returns the first constant whose code
     * matches.
     */
    Method(char code, String description, boolean requiresMerge) {
        this.code = code;
        this.description = description;
        this.requiresMerge = requiresMerge;
    }

    /**
     * Linear scan over the five constants; an unknown code such as 'X' yields PROD, so this method
     * never returns null.
     */
    public static Method findByCode(char code) {
        for (Method m: values()) {
            if (m.code == code) {
                return m;
            }
        }
        return PROD;
    }

    /**
     * True for PROD, DEMO and MERGE; false for the two lists-only choices.
     */
    public boolean isRequiresMerge() {
        return requiresMerge;
    }
}
