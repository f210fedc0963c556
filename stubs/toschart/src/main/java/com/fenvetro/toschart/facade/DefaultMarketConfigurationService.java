// Stand-in for the chart engine (com.fenvetro.toschart): the market services the host program offers the chart engine.
package com.fenvetro.toschart.facade;

import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionCentral;
import com.fenvetro.toschart.facade.integration.pubsub.ValueType;

public class DefaultMarketConfigurationService implements MarketConfigurationService {
    private final SubscriptionCentral<ValueType> subscriptionCentral = new SubscriptionCentral<>();

    @Override
    public SubscriptionCentral<ValueType> getSubscriptionCentral() {
        return subscriptionCentral;
    }
}
