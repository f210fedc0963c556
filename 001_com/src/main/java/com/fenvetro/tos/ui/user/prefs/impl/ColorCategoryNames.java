/*
 * Holds a localized display name for each ColorCategory. Each name is fetched once through
 * LocalizerHook.getString_u with a resource key and English text, then stored in an EnumMap keyed
 * by category. The package-private get method returns the stored string, or null for a category
 * that has no entry.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorCategory;

import java.util.EnumMap;
import java.util.Map;

public class ColorCategoryNames {
    /**
     * Each constant is computed once when the class loads and is never recomputed. Every lookup
     * key has the form "userbase.prefs.impl.ColorCategoryNames." followed by the category name in
     * camel case.
     */
    private static final String TEXT_AND_VALUES = LocalizerHook.getString_u(
        "userbase.prefs.impl.ColorCategoryNames.TextAndValues", "Text and values");
    private static final String LABELS = LocalizerHook.getString_u("userbase.prefs.impl.ColorCategoryNames.Labels",
        "Labels");
    private static final String PRICE_UP = LocalizerHook.getString_u(
        "userbase.prefs.impl.ColorCategoryNames.PriceUp", "Price up");
    private static final String PRICE_DOWN = LocalizerHook.getString_u(
        "userbase.prefs.impl.ColorCategoryNames.PriceDown", "Price down");
    private static final String PRICE_UPDATE = LocalizerHook.getString_u(
        "userbase.prefs.impl.ColorCategoryNames.PriceUpdate", "Price update");
    private static final String STATIC_HEADERS = LocalizerHook.getString_u(
        "userbase.prefs.impl.ColorCategoryNames.StaticHeaders", "Static headers");
    private static final String COLLAPSIBLE_HEADERS = LocalizerHook.getString_u(
        "userbase.prefs.impl.ColorCategoryNames.CollapsibleHeaders", "Collapsible headers");
    private static final String SECOND_LEVEL_HEADERS = LocalizerHook.getString_u(
        "userbase.prefs.impl.ColorCategoryNames.SecondLevelHeaders", "Second-level headers");
    private static final String SYMBOL_BARS = LocalizerHook.getString_u(
        "userbase.prefs.impl.ColorCategoryNames.SymbolBars", "Symbol bars");
    private static final String TABLE_BACKGROUND = LocalizerHook.getString_u(
        "userbase.prefs.impl.ColorCategoryNames.TableBackground", "Table background");
    private static final String MARKED_ROWS = LocalizerHook.getString_u(
        "userbase.prefs.impl.ColorCategoryNames.MarkedRows", "Marked rows");
    private static final String SELECTION = LocalizerHook.getString_u(
        "userbase.prefs.impl.ColorCategoryNames.Selection", "Selection");
    private static final String CONTENT_BACKGROUND = LocalizerHook.getString_u(
        "userbase.prefs.impl.ColorCategoryNames.ContentBackground", "Content background");
    private static final String PLATFORM_BACKGROUND = LocalizerHook.getString_u(
        "userbase.prefs.impl.ColorCategoryNames.PlatformBackground", "Platform background");
    private static final String FOCUS = LocalizerHook.getString_u("userbase.prefs.impl.ColorCategoryNames.Focus",
        "Focus");
    private static final String TOOLTIPS = LocalizerHook.getString_u(
        "userbase.prefs.impl.ColorCategoryNames.Tooltips", "Tooltips");
    private static final String SERVER_MESSAGES = LocalizerHook.getString_u(
        "userbase.prefs.impl.ColorCategoryNames.ServerMessages", "Server messages");

    /**
     * Filled with seventeen entries in the static block below and not written anywhere else.
     * Adding a ColorCategory constant needs a new string field and a new put here, or get will
     * return null for it.
     */
    private static final Map<ColorCategory, String> MAP = new EnumMap<>(ColorCategory.class);
    static {
        MAP.put(ColorCategory.TEXT_AND_VALUES, TEXT_AND_VALUES);
        MAP.put(ColorCategory.LABELS, LABELS);
        MAP.put(ColorCategory.PRICE_UP, PRICE_UP);
        MAP.put(ColorCategory.PRICE_DOWN, PRICE_DOWN);
        MAP.put(ColorCategory.PRICE_UPDATE, PRICE_UPDATE);
        MAP.put(ColorCategory.STATIC_HEADERS, STATIC_HEADERS);
        MAP.put(ColorCategory.COLLAPSIBLE_HEADERS, COLLAPSIBLE_HEADERS);
        MAP.put(ColorCategory.SECOND_LEVEL_HEADERS, SECOND_LEVEL_HEADERS);
        MAP.put(ColorCategory.SYMBOL_BARS, SYMBOL_BARS);
        MAP.put(ColorCategory.TABLE_BACKGROUND, TABLE_BACKGROUND);
        MAP.put(ColorCategory.MARKED_ROWS, MARKED_ROWS);
        MAP.put(ColorCategory.SELECTION, SELECTION);
        MAP.put(ColorCategory.CONTENT_BACKGROUND, CONTENT_BACKGROUND);
        MAP.put(ColorCategory.PLATFORM_BACKGROUND, PLATFORM_BACKGROUND);
        MAP.put(ColorCategory.FOCUS, FOCUS);
        MAP.put(ColorCategory.TOOLTIPS, TOOLTIPS);
        MAP.put(ColorCategory.SERVER_MESSAGES, SERVER_MESSAGES);
    }

    /**
     * Returns null when the category has no entry, and also for a null argument, because
     * EnumMap.get does not throw on null keys.
     */
    static String get(ColorCategory category) {
        return MAP.get(category);
    }

    /**
     * Private constructor, so the class is used only through its static lookup.
     */
    private ColorCategoryNames() {
    }
}
