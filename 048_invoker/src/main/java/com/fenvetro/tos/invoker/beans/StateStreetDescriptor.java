/*
 * Defines one descriptor for the State Street service and registers a single zero-argument method,
 * getStateStreetEtfSymbols.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.statestreet.StateStreetService;

public class StateStreetDescriptor extends BeanDescriptor {

    /**
     * This stays above GET_STATE_STREET_ETF_SYMBOLS so that INSTANCE is set before addMethod is
     * called on it.
     */
    public static final StateStreetDescriptor INSTANCE = new StateStreetDescriptor();

    private StateStreetDescriptor() {
        super(39, "com.fenvetro.tos.statestreet.StateStreetService", StateStreetService.class);
    }

    public static final BeanMethod GET_STATE_STREET_ETF_SYMBOLS = INSTANCE.addMethod("getStateStreetEtfSymbols");
}
