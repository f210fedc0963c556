package com.fenvetro.tos.ui.user.obook;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NonNls;

/**
 * {@link OrderBookPanelModel} for cdOrderBook that is displayed with a detached order entry.
 */
public class DetachedOEOrderBookPanelModel extends OrderBookPanelModel {
    // columns that should be added to orderbook that is displayed in OE
    @NonNls
    private static final String DUPLICATE_AND_OPPOSITE_ORDER = "DUPLICATE_ORDER,OPPOSITE_ORDER,";
    @NonNls
    private static final String ARROW_TAG = "<arrow>";

    @Override
    public List<OrderBookMode> getShowOrdersModes() {
        List<OrderBookMode> list = new ArrayList<>(super.getShowOrdersModes());
        list.add(OrderBookMode.CURRENT_SYMBOL);
        return list;
    }

    /**
     * Add columns to columns list of cdOrderBook, which is embedded to cdOrderEntry
     */
    @Override
    public Function<String, String> getColumnsListModifier() {
        // Inserts the columns just before the arrow tag. For example, "A,<arrow>" becomes
        // "A,DUPLICATE_ORDER,OPPOSITE_ORDER,<arrow>".
        return s -> insertBeforeArrow(s, DUPLICATE_AND_OPPOSITE_ORDER);
    }

    private static String insertBeforeArrow(String source, String inserted) {
        // The source must contain the arrow tag. Otherwise indexOf gives -1 and substring throws.
        int index = source.indexOf(ARROW_TAG);
        return source.substring(0, index) + inserted + source.substring(index);
    }
}
