/*
 * Saves a category filter as entries of a child preferences node and reads it back. The node
 * stores an ALL flag, a TRADE_FLASH_INSIGHTS flag and numbered CATEGORY_ keys that hold the
 * scanner categories in sorted order.
 */
package com.fenvetro.tos.ui.user.thinkstuff.filters.category;

import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

class ThinkStuffCategoryFilterNode extends Node<ThinkStuffCategoryFilter> {
    public ThinkStuffCategoryFilterNode(String name) {
        super(name, ThinkStuffCategoryFilter.ALL_ACCEPTED);
    }

    @Override
    public void put(Preferences parent, ThinkStuffCategoryFilter filter) {
        Preferences node = parent.node(name);

        boolean all = filter.isAllAccepted();
        node.put("ALL", String.valueOf(all));

        node.put("TRADE_FLASH_INSIGHTS", String.valueOf(filter.isTradeFlashInsightsAccepted()));

        List<String> sorted = filter.getScannerCategories().stream()
                .sorted()
                .collect(Collectors.toList());

        // Keys run without gaps from CATEGORY_0, which get relies on to stop at the first missing
        // index; for example, {Gap, Breakout} is written as CATEGORY_0=Breakout and
        // CATEGORY_1=Gap.
        for (int i = 0; i < sorted.size(); i++) {
            node.put("CATEGORY_" + i, sorted.get(i));
        }
    }

    @Override
    public ThinkStuffCategoryFilter get(Preferences parent, ThinkStuffCategoryFilter defValue) {
        Preferences node = parent.node(name);
        // An empty node means nothing was saved, so the caller's default is returned.
        if (node.isEmpty()) {
            return defValue;
        }

        boolean all = node.get("ALL", false);
        // If a key is missing, ALL defaults to false while native messages default to accepted.
        boolean tradeFlashInsightsAccepted = node.get("TRADE_FLASH_INSIGHTS", true);

        List<String> categories = new ArrayList<>();

        // Reads consecutive indices and stops at the first key that is missing.
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            String category = node.get("CATEGORY_" + i, null);
            if (category == null) {
                break;
            }

            categories.add(category);
        }

        return new ThinkStuffCategoryFilter(all, tradeFlashInsightsAccepted, categories);
    }
}
