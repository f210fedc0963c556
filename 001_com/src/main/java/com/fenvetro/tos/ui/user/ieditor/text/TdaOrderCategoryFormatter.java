/*
 * Builds a one-sentence localized description of an order's category. The mapper classifies the
 * order, and a fixed enum-keyed table gives the localized name of that category. That name is then
 * inserted into the localized description template. Orders whose category has no entry in the
 * table get an empty string, so callers can treat an empty result as having nothing to show.
 */
package com.fenvetro.tos.ui.user.ieditor.text;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.util.tda.TdaOrderCategory;
import com.fenvetro.tos.util.tda.TdaOrderCategoryMapper;

import java.util.EnumMap;
import java.util.Map;

class TdaOrderCategoryFormatter {

    /**
     * Its single positional placeholder %1$s receives the category name chosen in
     * formatDescription.
     */
    private static final String DESC =
        LocalizerHook.getString_u("userbase.ieditor.text.TdaOrderCategoryFormatter.Description",
            "Current order is '%1$s' order in TD Ameritrade terms.");

    private static final String BUY_WRITE =
        LocalizerHook.getString_u("userbase.ieditor.text.TdaOrderCategoryFormatter.BuyWrite", "Buy/Write");

    private static final String UNWIND =
        LocalizerHook.getString_u("userbase.ieditor.text.TdaOrderCategoryFormatter.Unwind", "Unwind");

    private static final String SPREAD =
        LocalizerHook.getString_u("userbase.ieditor.text.TdaOrderCategoryFormatter.Spread", "Spread");

    private static final String ROLLOUT =
        LocalizerHook.getString_u("userbase.ieditor.text.TdaOrderCategoryFormatter.Rollout", "Rollout");

    private static final TdaOrderCategoryMapper TDA_ORDER_CATEGORY_MAPPER = new TdaOrderCategoryMapper();
    /**
     * Only the four categories put in the static block below have names. Any other value the
     * mapper returns, including null, finds no entry, because EnumMap.get returns null for it.
     */
    private static final Map<TdaOrderCategory, String> TDA_ORDER_CATEGORY_NAMES =
        new EnumMap<>(TdaOrderCategory.class);

    static {
        TDA_ORDER_CATEGORY_NAMES.put(TdaOrderCategory.BUY_WRITE, BUY_WRITE);
        TDA_ORDER_CATEGORY_NAMES.put(TdaOrderCategory.BUY_WRITE_UNWIND, UNWIND);
        TDA_ORDER_CATEGORY_NAMES.put(TdaOrderCategory.SPREAD, SPREAD);
        TDA_ORDER_CATEGORY_NAMES.put(TdaOrderCategory.ROLLOUT, ROLLOUT);
    }


    public static String formatDescription(OrderData order) {
        TdaOrderCategory category = TDA_ORDER_CATEGORY_MAPPER.map(order);
        String name = TDA_ORDER_CATEGORY_NAMES.get(category);
        // When a category has no name, the method returns no description rather than a sentence
        // with an empty gap.
        if (name == null) {
            return "";
        }
        return String.format(DESC, name);
    }
}
