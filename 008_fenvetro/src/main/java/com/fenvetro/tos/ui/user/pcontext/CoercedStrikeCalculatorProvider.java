/*
 * Publishes one shared ComplexCoercedStrikeCalculator through a context property. initialize binds
 * the key in a context and stores INSTANCE there, and getCoercedStrikeCalculator reads the stored
 * value back.
 */
package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.math.markprice.ComplexCoercedStrikeCalculator;
import com.fenvetro.tos.ui.net.ContextDescriptor;

public class CoercedStrikeCalculatorProvider extends PropertyKey<ComplexCoercedStrikeCalculator> {
    static public final CoercedStrikeCalculatorProvider KEY = new CoercedStrikeCalculatorProvider();

    static public void initialize(ContextDescriptor cd) {
        cd.bind(KEY);
        KEY.setValue(cd, INSTANCE);
    }

    /**
     * Created once and shared by every context that calls initialize.
     */
    public static final ComplexCoercedStrikeCalculator INSTANCE = new ComplexCoercedStrikeCalculator();

    public static ComplexCoercedStrikeCalculator getCoercedStrikeCalculator(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }
}
