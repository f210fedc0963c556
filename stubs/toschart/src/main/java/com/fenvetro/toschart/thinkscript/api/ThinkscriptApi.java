// Stand-in for the chart engine (com.fenvetro.toschart): the market data thinkScript reads.
package com.fenvetro.toschart.thinkscript.api;

import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionCentral;
import com.fenvetro.toschart.facade.integration.pubsub.ValueType;

public interface ThinkscriptApi {
    /**
     * The data providers through which thinkScript subscribes market data.
     */
    SubscriptionCentral<ValueType> getSubscriptionCentral();
}
