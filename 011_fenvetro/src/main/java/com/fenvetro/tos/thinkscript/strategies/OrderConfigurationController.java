/*
 * Connects one OrderConfiguration to a script's ArrayCreator and turns each evaluated addOrder
 * call into a conditional order in the parent's strategy state. The constructor builds the
 * configuration and registers it with that strategy state. addOrderConditional runs once per bar
 * evaluation. It checks the GUI, the order types and the trade size, reads the condition and price
 * at the bar plus offset, settles colors and mode, and forwards the result. The configuration
 * object and the parent's strategy state are the state these steps share.
 */
package com.fenvetro.tos.thinkscript.strategies;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.constants.StrategyType;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.InternalFunctions;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultDoubleValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultStringValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultThinkScriptConstantValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterComment;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.functions.annotations.TypeForRenderer;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;

public class OrderConfigurationController {
    private static final String ADD_ORDER_FUNCTION_IS_RESERVED = LocalizerHook.getString_u(
        "toschart.thinkscript.strategies.OrderConfigurationController.AddOrderFunctionIsReserved",
        "addOrder() function is reserved for usage in strategies.");
    private static final String INVALID_ORDER_TYPE = LocalizerHook.getString_u(
        "toschart.thinkscript.strategies.OrderConfigurationController.InvalidOrderType",
        "Invalid order type.");
    private static final String TRADE_SIZE_MUST_BE_POSITIVE = LocalizerHook.getString_u(
        "toschart.thinkscript.strategies.OrderConfigurationController.TradeSizeMustBePositive",
        "Trade size must be positive.");

    private final ArrayCreator parent;
    private final OrderConfiguration order;

    public OrderConfigurationController(ArrayCreator parent, ExpressionState state, String name, int orderType, CustomColor tickColor, CustomColor arrowColor) {
        this.parent = parent;
        this.order = new OrderConfiguration(name, orderType, tickColor, arrowColor);
        ThinkScriptGui gui = parent.takeGui();
        // Registration happens when there is no GUI, or when the GUI reports itself as a strategy.
        if (gui == null || gui.isStrategy())
            parent.getStrategyState().registerOrder(order);
    }


    public void addOrderConditional(int barNumber, int offset,
                  @FunctionParameterName("type")
                  @DefaultThinkScriptConstantValue(family = "OrderType", name = "BUY_AUTO")
                  int orderType,
                  @FunctionParameterName("condition")
                  IDataHolder valueHolder,
                  @FunctionParameterComment("open[-1]")
                  @FunctionParameterName("price")
                  @DefaultDoubleValue(0)
                  IDataHolder tickHolder,
                  @FunctionParameterName("tradeSize")
                  @FunctionParameterComment("specified by strategy settings")
                  @TypeForRenderer(int.class)
                  @DefaultIntValue(OrderConfiguration.DEFAULT_TRADE_SIZE)
                  IDataHolder tradeSizeHolder,
                  @DefaultThinkScriptConstantValue(family = "Color", name = "MAGENTA")
                  @FunctionParameterName("tickColor")
                  CustomColor tickColor,
                  @DefaultThinkScriptConstantValue(family = "Color", name = "MAGENTA")
                  @FunctionParameterName("arrowColor")
                  CustomColor arrowColor,
                  @FunctionParameterName("name")
                  @DefaultStringValue(OrderConfiguration.QUOTED_DEFAULT_NAME)
                  String name) throws ThinkScriptArgumentException {
        ThinkScriptGui gui = parent.takeGui();
        // A GUI that is not a strategy rejects the call. When gui.isHiddenZ() is true, the call
        // returns without recording anything.
        if (gui != null && !gui.isStrategy())
            throw new ThinkScriptArgumentException(ADD_ORDER_FUNCTION_IS_RESERVED);
        if (gui != null && (gui.isHiddenZ()))
            return;

        // A configuration whose constructor type was unknown fails on every call, even if the
        // per-call type is valid.
        if (order.getType() == StrategyType.UNDEFINED)
            throw new ThinkScriptArgumentException(INVALID_ORDER_TYPE);

        double tradeValueD = tradeSizeHolder.takeValue2(barNumber, offset);

        // The cast truncates toward zero and turns NaN into 0. Example: 2.9 gives 2, -0.5 gives 0,
        // and -1.7 gives -1, which counts as the "not set" value.
        int tradeSize = (int)tradeValueD;

        if (tradeSize != OrderConfiguration.DEFAULT_TRADE_SIZE && tradeSize < 0) {
            throw new ThinkScriptArgumentException(TRADE_SIZE_MUST_BE_POSITIVE);
        }

        // Without a fallback, findById can return null; the next check treats null like UNDEFINED.
        StrategyType currentType = StrategyType.RESOLVER.findById(orderType);

        if (currentType == null || currentType == StrategyType.UNDEFINED)
            throw new ThinkScriptArgumentException(INVALID_ORDER_TYPE);
        double value = valueHolder.takeValue2(barNumber, offset); // can be NaN
        double tick = tickHolder.takeValue2(barNumber, offset); // can be NaN

        // The configuration's colors take priority. The call's colors are used only when the
        // configuration holds null.
        CustomColor currentTickColor = order.getTickColor() != null ? order.getTickColor() : tickColor;
        CustomColor currentArrowColor = order.getArrowColor() != null ? order.getArrowColor() : arrowColor;

        // DEFAULT or missing colors fall back to MAGENTA, the same substitution the
        // OrderConfiguration constructor makes.
        if (currentArrowColor == CustomColor.DEFAULT || currentArrowColor == null)
            currentArrowColor = CustomColor.MAGENTA;
        if (currentTickColor == CustomColor.DEFAULT || currentTickColor == null)
            currentTickColor = CustomColor.MAGENTA;

        OrderPosEffectMode posEffectMode = order.getMode();

        // For a CONDITIONAL configuration, the mode comes from this call's type instead of the
        // stored mode. A CONDITIONAL call type is first stored as BUY_AUTO so
        // detectDefaultPosEffect does not throw. Other configurations keep their configured mode
        // whatever type is passed.
        if (order.getType() == StrategyType.CONDITIONAL) {
            if (currentType == StrategyType.CONDITIONAL)
                currentType = StrategyType.BUY_AUTO; // Strategy is allowed not to set type/mode, in this case we store it as buyAuto
            posEffectMode = OrderConfiguration.detectDefaultPosEffect(currentType);
        }
        // Nothing is recorded when the condition or the price is NaN, or when the target bar is
        // before the first one. For example, barNumber 0 with offset -1 is skipped.
        if (!Double.isNaN(value) && !Double.isNaN(tick) && (barNumber + offset >= 0)) {
            // Instead of removing disabled order, we will add orders with "canceled" state
            // to deactivate all the previously added orders of this config.
            boolean shouldAdd = order.isEnabled() && InternalFunctions.double2boolean(value);
            // This call receives shouldAdd even when it is false, so a disabled or unmet order is
            // still recorded, in canceled form.
            parent.getStrategyState().addOrderConditional(barNumber, offset, shouldAdd, tick, tradeSize, currentType, posEffectMode, currentTickColor, currentArrowColor, name, order);
        }
    }
}
