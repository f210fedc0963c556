package com.fenvetro.tos.ui.user.util.multicurrency;

import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.multicurrency.MulticurrencyEntity;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.DisplayCurrencyProperty;
import com.fenvetro.tos.util.pooling.LimitedSizePool;

/**
 * This class is for sum converted to {@link #target currency}.
 * It should be created through {@link #getInstance(ContextDescriptor context)} or {@link #getInstance(CurrencyConverter converter, Currency target)}.
 * To get the result you should call {@link #getResult()}
 */
public class CurrencySumCalculator {

    private static final int POOL_SIZE = 16;
    /**
     * Calculators are reused through this shared static pool, so init must reset every field each
     * time one is handed out.
     */
    private static LimitedSizePool<CurrencySumCalculator> pool = new LimitedSizePool<CurrencySumCalculator>(POOL_SIZE) {
        @Override
        protected CurrencySumCalculator create() {
            return new CurrencySumCalculator();
        }
    };

    private Currency target;
    private CurrencyConverter converter;
    private double result;

    public static CurrencySumCalculator getInstance(ContextDescriptor cd){
        return getInstance(
                CurrencyConverterProperty.getCurrencyConverter(cd),
                DisplayCurrencyProperty.KEY.getValue(cd));
    }

    public static CurrencySumCalculator getInstance(CurrencyConverter currencyConverter, Currency target){
        CurrencySumCalculator calculator = pool.acquire();
        // init sets result back to zero, so a reused calculator never carries over a previous sum.
        calculator.init(currencyConverter, target);
        return calculator;
    }

    // Use calculators from pool.
    private CurrencySumCalculator() {
    }

    private void init(CurrencyConverter currencyConverter, Currency target){
        this.target = target;
        this.converter = currencyConverter;
        result = 0.0d;
    }

    public void add(double value, Currency source){
        // Each amount is converted into target as it is added, so result is always held in the
        // target currency.
        result += converter.convert(source, target, value);
    }

    public void add(double value, MulticurrencyEntity entity){
        // A null entity is skipped and adds nothing to the sum.
        if (entity == null)
            return;
        add(value, entity.getCurrency());
    }

    public Currency getTarget() {
        return target;
    }

    /**
     * After getting the result, the calculator goes back to the pool. Using this {@link CurrencySumCalculator}
     * after calling {@code getResult} is not guaranteed to work right.
     * @return converted and summed value
     */
    public double getResult() {
        // Releasing before reading is fine for the return value, because result is reset only when
        // init runs on a later acquire.
        pool.release(this);
        return result;
    }
}
