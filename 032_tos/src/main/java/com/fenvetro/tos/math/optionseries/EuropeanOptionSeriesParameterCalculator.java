package com.fenvetro.tos.math.optionseries;

import com.fenvetro.tos.snapshot.OptionPairData;
import com.fenvetro.tos.snapshot.OptionSeriesMonthData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Calculates option series parameter per symbol and per option series for European options.
 * <p/>
 * For European options the value per symbol is taken from the context's per symbol parameter,
 * otherwise the global value is used.
 * <p/>
 * For an option series the per symbol value is returned only if all options in this series have the same
 * parameter, otherwise the global value is used.
 */
public class EuropeanOptionSeriesParameterCalculator implements OptionSeriesParameterCalculator {
    private static final EuropeanOptionSeriesParameterCalculator INSTANCE =
            new EuropeanOptionSeriesParameterCalculator();

    public static EuropeanOptionSeriesParameterCalculator getInstance() {
        return INSTANCE;
    }

    private EuropeanOptionSeriesParameterCalculator() {
    }

    @Override
    public double calculate(String symbol, OptionSeriesParameterContext context) {
        // Per-symbol values apply only to European contexts; otherwise the global value is used.
        return context.isEuropean()
                ? context.getValueForSymbol(symbol)
                : context.getGlobalValue();
    }

    @Override
    public double calculate(OptionSeriesMonthData series, OptionSeriesParameterContext context) {
        if (!context.isEuropean()) {
            return context.getGlobalValue();
        }

        // Put and call values go into a set, so a single entry means the whole series agrees on
        // one value.
        Set<Double> interestRates = new HashSet<>();
        List<OptionPairData> optionPairs = series.getOptionPairDatas();
        for (OptionPairData optionPair : optionPairs) {
            interestRates.add(context.getValueForSymbol(optionPair.getPutSymbol()));
            interestRates.add(context.getValueForSymbol(optionPair.getCallSymbol()));
        }

        // Mixed values or an empty series fall back to the global value. Double.equals treats NaN
        // as equal to NaN, so all-NaN values yield NaN.
        return interestRates.size() == 1 ? interestRates.iterator().next() : context.getGlobalValue();
    }
}
