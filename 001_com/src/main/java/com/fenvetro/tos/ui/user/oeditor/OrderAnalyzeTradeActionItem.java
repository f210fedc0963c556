/*
 * Provides two shared menu actions, analyze trade and analyze opposite trade, which open an order
 * in the analyze editor under the ANALYZE symbol key. They differ only in the reverse flag. Only
 * orders with a MAN quantity link qualify, and the prepared copy is turned into a limit order
 * unless its spread is an exercise.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

public class OrderAnalyzeTradeActionItem extends OrderSimilarActionItem {
    private static final String ANALYZE_TRADE = LocalizerHook.getString_u("userbase.oeditor.OrderAnalyzeTradeActionItem.AnalyzeTrade",
            "Analyze trade");
    private static final String ANALYZE_OPPOSITE_TRADE = LocalizerHook.getString_u("userbase.oeditor.OrderAnalyzeTradeActionItem.AnalyzeOppositeTrade",
            "Analyze opposite trade");

    public static final OrderAnalyzeTradeActionItem SIMILAR_TRADE =
            new OrderAnalyzeTradeActionItem(ANALYZE_TRADE, false);
    public static final OrderAnalyzeTradeActionItem OPPOSITE_TRADE =
            new OrderAnalyzeTradeActionItem(ANALYZE_OPPOSITE_TRADE, true);

    protected OrderAnalyzeTradeActionItem(String name, boolean reverse) {
        super(builder().setName(name).
                setEditorKey(OrderEditor.ANALYZE_EDITOR).
                setSymbolKey(SymbolActionItem.ANALYZE).
                setReverse(reverse));
    }

    @Override
    protected boolean isAvailableOrder(OrderData order) {
        // Any other quantity link rules the order out before the superclass checks run.
        if (order.getQuantityLink() != QuantityLink.MAN) {
            return false;
        }
        return super.isAvailableOrder(order);
    }

    @Override
    protected OrderDataNode prepareOrderForEditing(OrderData newOrder) {
        OrderDataNode order = super.prepareOrderForEditing(newOrder);
        // The stop test reads the incoming order's type, so it still holds after the copy becomes
        // LIMIT below. For example, a STOP order with a stop price of 50 becomes a LIMIT order at
        // 50.
        if (newOrder.getType() == OrderType.STOP) {
            order.setPrice(order.getStopPrice());
        }
        if (!order.getSpread().isExercise()) {
            order.setType(OrderType.LIMIT);
        }
        return order;
    }
}
