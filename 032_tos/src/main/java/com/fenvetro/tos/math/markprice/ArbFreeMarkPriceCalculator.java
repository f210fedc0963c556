package com.fenvetro.tos.math.markprice;

/**
 * Implementation of {@link MarkPriceCalculator} which just returns current arb-free mark value
 *
 */
public class ArbFreeMarkPriceCalculator implements MarkPriceCalculator {
    private static final ArbFreeMarkPriceCalculator INSTANCE = new ArbFreeMarkPriceCalculator();

    public static ArbFreeMarkPriceCalculator getInstance() {
        return INSTANCE;
    }

    /**
     * Protected so subclasses can extend this calculator; the shared instance comes from
     * getInstance.
     */
    protected ArbFreeMarkPriceCalculator() {
    }

    @Override
    public double calculate(MarkPriceContext context) {
        // The builder defaults arb-free to NaN, so an unset value comes back as NaN.
        return context.getArbFree();
    }
}
