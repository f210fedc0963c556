/*
 * Implements MoneyFormatters by passing each value, its currency and the held context descriptor
 * to the matching ExtCommonFormatters convert-and-format method.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;
import com.fenvetro.tos.util.MoneyFormatters;

class DisplayCurrencyMoneyFormatters implements MoneyFormatters {
    private final ContextDescriptor cd;

    DisplayCurrencyMoneyFormatters(ContextDescriptor cd) {
        this.cd = cd;
    }

    /**
     * The context is supplied on every call, so each call passes the same context for conversion
     * to the display currency.
     */
    @Override
    public String formatMoney(double v, Currency c) {
        return ExtCommonFormatters.convertAndFormatMoney(v, cd, c);
    }

    @Override
    public String formatMoneySpecial(double v, Currency c) {
        return ExtCommonFormatters.convertAndFormatMoneySpecial(v, cd, c);
    }

    @Override
    public String formatBP(double v, Currency c) {
        return ExtCommonFormatters.convertAndFormatBP(v, cd, c);
    }
}
