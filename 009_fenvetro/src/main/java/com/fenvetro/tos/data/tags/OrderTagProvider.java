/*
 * Turns UI location names (a left-panel gadget, a panel key, a gadget inside a panel) into order
 * tag strings by looking them up in a fixed table. Names it does not know fall back to
 * OrderTag.EMPTY. It also answers whether a tag string should be shown, using the visibility flags
 * on OrderTag. All state is a static map filled once at class load, and the private constructor
 * prevents instances.
 */
package com.fenvetro.tos.data.tags;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("SpellCheckingInspection")
public class OrderTagProvider {

    private OrderTagProvider() {

    }

    /**
     * Keys are case-sensitive. Several keys can share a target: "Watchlist", "Quick Quote" and
     * "QUOTES" all map to WL.
     */
    private static final Map<String, OrderTag> TAG_MAPPING = new HashMap<>();

    static {
        TAG_MAPPING.put("TRADE", OrderTag.TRADE_ALL);
        TAG_MAPPING.put("TOS CHARTS", OrderTag.CHART);
        TAG_MAPPING.put("Quick Chart", OrderTag.CHART);
        TAG_MAPPING.put("Chart", OrderTag.CHART);
        TAG_MAPPING.put("BOOK_MAP_LAYOUT", OrderTag.BOOKMAP);
        TAG_MAPPING.put("Dashboard", OrderTag.DASHBD);
        TAG_MAPPING.put("FX Currency Map", OrderTag.FX_MAP);
        TAG_MAPPING.put("Level II", OrderTag.LEVEL_2);
        TAG_MAPPING.put("Live News", OrderTag.NEWS);
        TAG_MAPPING.put("Market Depth", OrderTag.M_DEPTH);
        TAG_MAPPING.put("PAIRS_TRADER", OrderTag.PAIRS);
        TAG_MAPPING.put("ANALYZE", OrderTag.SIM_TRADE);
        TAG_MAPPING.put("SPREADS", OrderTag.SPREAD_BOOK);
        TAG_MAPPING.put("SPREAD HACKER", OrderTag.SPREAD_HACKER);
        TAG_MAPPING.put("Scanner", OrderTag.STOCK_HACKER);
        TAG_MAPPING.put("Watchlist", OrderTag.WL);
        TAG_MAPPING.put("Quick Quote", OrderTag.WL);
        TAG_MAPPING.put("QUOTES", OrderTag.WL);
        TAG_MAPPING.put("MONITOR", OrderTag.POS_STMT);
        TAG_MAPPING.put("Use the News", OrderTag.USE_NEWS);
        TAG_MAPPING.put("Company Profile", OrderTag.COMPANY_PROFILE);
        TAG_MAPPING.put("Trade Flash", OrderTag.THINKSTUFF);
        TAG_MAPPING.put("FUNDAMENTALS", OrderTag.FUNDAMENTALS);
    }

    /**
     * Special cases are checked first and win even when leftPanelGadget is set. After that the
     * first non-null of leftPanelGadget, gadgetInPanel and panelKey is looked up. An unmapped name
     * gives "Empty", and three nulls give null. For example, leftPanelGadget "Scanner" yields
     * "STOCK_H".
     */
    public static String getUITag(String leftPanelGadget, String panelKey, String gadgetInPanel) {
        // some cases are treated as a special
        String retVal = checkSpecialCases(panelKey, gadgetInPanel);
        if (retVal != null) {
            return retVal;
        }

        // else guess the tag
        if (leftPanelGadget != null) {
            retVal = getTagFromMapping(leftPanelGadget).getTagString();
        } else if (gadgetInPanel != null) {
            retVal = getTagFromMapping(gadgetInPanel).getTagString();
        } else if (panelKey != null) {
            retVal = getTagFromMapping(panelKey).getTagString();
        }
        return retVal;
    }

    private static String checkSpecialCases(String panelKey, String gadgetInPanel) {
        // A chart inside the pairs panel is tagged "PAIRS". The generic lookup would otherwise map
        // gadgetInPanel "Chart" to CHART.
        if (panelKey != null && panelKey.equals("PAIRS_TRADER") && gadgetInPanel != null && gadgetInPanel.equals("Chart")) {
            return OrderTag.PAIRS.getTagString();
        }
        return null;
    }

    private static OrderTag getTagFromMapping(String key) {
        OrderTag retVal = TAG_MAPPING.get(key);
        if (retVal == null) {
            // Falling back to EMPTY instead of returning null keeps the getTagString calls in
            // getUITag from hitting a null.
            retVal = OrderTag.EMPTY;
        }
        return retVal;
    }

    /**
     * Null or empty names count as not visible. A non-empty name with no registered tag counts as
     * visible, and a registered name returns its flag. For example, "DEMO" is true, "ALLOC" is
     * false and an unregistered "foo" is true.
     */
    public static boolean isVisible(String tagName) {
        boolean retVal = true;
        if (tagName == null || tagName.isEmpty()) {
            return false;
        }
        OrderTag tag = OrderTag.getOTbyTagName(tagName);
        if (tag != null) {
            retVal = tag.isVisible();
        }
        return retVal;
    }
}
