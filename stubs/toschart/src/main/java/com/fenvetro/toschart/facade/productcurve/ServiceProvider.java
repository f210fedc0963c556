// Stand-in for the chart engine (com.fenvetro.toschart): the services a product curve chart uses.
package com.fenvetro.toschart.facade.productcurve;

import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionCentral;

public class ServiceProvider {
    private final SubscriptionCentral<PdcValueType> subscriptionCentral = new SubscriptionCentral<>();

    /**
     * The providers of product curve data, by kind.
     */
    public SubscriptionCentral<PdcValueType> getSubscriptionCentral() {
        return subscriptionCentral;
    }
}
