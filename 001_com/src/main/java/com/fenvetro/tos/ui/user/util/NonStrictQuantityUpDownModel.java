/*
 * Quantity up-down model with bounds of -1e13 and 1e13 whose validation a QuantityAcceptor can
 * replace. With an acceptor, an accepted value is set without clamping and a rejected one is
 * ignored; without one, values are clamped to the inherited minimum and maximum, except NaN.
 */
package com.fenvetro.tos.ui.user.util;

public class NonStrictQuantityUpDownModel extends QuantityUpDownModel {
    /**
     * Accepts any non-null finite number, so 2e13 passes and is set beyond the 1e13 bound, while
     * NaN or infinity is dropped.
     */
    public static final QuantityAcceptor ALL_ACCEPTOR = new QuantityAcceptor() {
        @Override
        public boolean doAccept(Number value) {
            return value != null && !Double.isInfinite(value.doubleValue()) && !Double.isNaN(value.doubleValue());
        }
    };
    protected QuantityAcceptor acceptor;

    public NonStrictQuantityUpDownModel(double extent, QuantityAcceptor acceptor) {
        this(extent, acceptor, 0.0);
    }

    public NonStrictQuantityUpDownModel(double extent, QuantityAcceptor acceptor, double initial) {
        super(extent, -1e13, 1e13, initial);
        this.acceptor = acceptor;
    }

    protected void setIfValid(Number val) {
        double dVal = val == null ? 0 : val.doubleValue();
        if (acceptor != null && acceptor.doAccept(val))
            setAndFire(val);
        else if (acceptor == null) {
            // NaN fails both comparisons, so it is tested first and set as is; otherwise 2e13
            // becomes the maximum and -5e13 the minimum, with both bounds read as Double.
            if (Double.isNaN(dVal))
                setAndFire(val);
            else if (dVal < (Double) minimum)
                setAndFire(minimum);
            else if (dVal > (Double) maximum)
                setAndFire(maximum);
            else
                setAndFire(val);
        }
    }

    /**
     * Decides acceptance in setIfValid; when an acceptor is present it replaces range clamping
     * entirely.
     */
    public interface QuantityAcceptor {
        boolean doAccept(Number value);
    }
}
