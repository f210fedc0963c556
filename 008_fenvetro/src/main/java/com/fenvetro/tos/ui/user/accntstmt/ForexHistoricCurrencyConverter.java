/*
 * Currency converter fixed to one day that reads its rates from the agent's per-day cache.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.tos.data.ConversionRate;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.multicurrency.ConversionRateUtil;
import com.fenvetro.tos.multicurrency.CurrencyConverter;

import java.util.List;

public class ForexHistoricCurrencyConverter implements CurrencyConverter {
    private final ForexHistoricConversionRateAgent agent;
    private final int dayId;

    public ForexHistoricCurrencyConverter(int dayId, ForexHistoricConversionRateAgent agent) {
        this.agent = agent;
        this.dayId = dayId;
    }

    /**
     * Returns NaN for an invalid pair and for a rate not yet loaded or not present. Only a direct
     * source-to-target entry is used. The first call for a day starts the fetch and returns NaN;
     * later calls find the rate.
     */
    public double getConversionRate(Currency source, Currency target) {
        if (!ConversionRateUtil.isValidRate(source, target)) {
            return Double.NaN;
        }
        if (source == target) {
            return 1;
        }
        ConversionRate rate = getRate(source, target);
        if (rate == null) {
            return Double.NaN;
        }
        return rate.getRate();
    }

    private ConversionRate getRate(Currency source, Currency target) {
        List<ConversionRate> rates = agent.getRatesForDay(dayId);
        for (ConversionRate rate: rates) {
            if (rate.getSource().equals(source) && rate.getTarget().equals(target)) {
                return rate;
            }
        }
        return null;
    }
}
