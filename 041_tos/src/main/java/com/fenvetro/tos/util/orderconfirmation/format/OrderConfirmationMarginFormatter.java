/*
 * Adds the buying-power rows of the confirmation table from a margin calculator output, all or
 * nothing depending on whether the accounts in the input allow showing the buying-power effect.
 * Stock and option buying power are always shown together with the effect. Day-trading and forex
 * rows are added only when the output has them. Forex values are formatted in the input's FX
 * currency and all others in its main currency.
 */
package com.fenvetro.tos.util.orderconfirmation.format;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.util.MoneyFormatters;
import com.fenvetro.tos.util.orderconfirmation.OrderConfirmationUtil;
import com.fenvetro.tos.util.orderconfirmation.calculator.OrderConfirmationMarginCalculatorOutput;
import com.fenvetro.tos.util.orderconfirmation.context.OrderConfirmationInput;

import org.jetbrains.annotations.NotNull;

public class OrderConfirmationMarginFormatter {
    @NotNull
    private final MoneyFormatters formatters;

    public OrderConfirmationMarginFormatter(@NotNull MoneyFormatters formatters) {
        this.formatters = formatters;
    }

    public void showBpEffect(OrderConfirmationInput input, OrderConfirmationMarginCalculatorOutput data,
                             OrderConfirmationRowModel rowModel) {
        // If the accounts do not qualify, no rows are added at all.
        if (OrderConfirmationUtil.isShowBpEffect(input.getAccountToOrders())) {
            rowModel.addRow(getBuyingPowerEffectLabel(data), formatters.formatBP(data.getBpEffect(), input.getCurrency()), 0);
            rowModel.addRow(OrderConfirmationMessages.RESULTING_BUYING_POWER_FOR_STOCK,
                    formatters.formatBP(data.getResultingStockBp(), input.getCurrency()), 0);
            rowModel.addRow(OrderConfirmationMessages.RESULTING_BUYING_POWER_FOR_OPTIONS,
                    formatters.formatBP(data.getResultingOptionBp(), input.getCurrency()), 0);
            if (data.hasDtLimits()) {
                rowModel.addRow(OrderConfirmationMessages.RESULTING_DAYTRADING_BUYING_POWER,
                        formatters.formatBP(data.getResultingDtbp(), input.getCurrency()), 0);
            }
            if (data.hasForexOrders()) {
                rowModel.addRow(OrderConfirmationMessages.FOREX_BUYING_POWER_EFFECT,
                        formatters.formatBP(data.getForexBpEffect(), input.getFxCurrency()), 0);
                rowModel.addRow(OrderConfirmationMessages.RESULTING_BUYING_POWER_FOR_FOREX,
                        formatters.formatBP(data.getResultingForexBp(), input.getFxCurrency()), 0);
            }
        }
    }

    /**
     * Chooses the label for the first row. A futures-specific label is used only when intraday
     * margin is allowed, there are futures orders and their effect is nonzero.
     */
    private static String getBuyingPowerEffectLabel(OrderConfirmationMarginCalculatorOutput data) {
        if (!data.hasIntradayMarginAllowed() || !data.hasFuturesOrders() || TosMath.isZero(data.getFuturesBpEffect())) {
            return OrderConfirmationMessages.BUYING_POWER_EFFECT;
        }
        // Equal overnight and current futures effects, compared with TosMath.equals, mean the
        // overnight figure is in force; otherwise the intraday label is used.
        boolean overnightMargin = TosMath.equals(data.getOvernightFuturesBpEffect(), data.getFuturesBpEffect());
        return overnightMargin ? OrderConfirmationMessages.OVERNITE_FUTURES_BUYING_POWER_EFFECT :
                OrderConfirmationMessages.INTRADAY_FUTURES_BUYING_POWER_EFFECT;
    }
}
