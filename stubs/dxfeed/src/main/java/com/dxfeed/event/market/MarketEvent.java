// Stand-in for com.dxfeed.event.market.MarketEvent of the outside dxFeed API, which no registry
// serves.
package com.dxfeed.event.market;

import java.io.Serializable;

/**
 * An event of the market about one instrument, named by its event symbol.
 */
public abstract class MarketEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String eventSymbol;

    protected MarketEvent(String eventSymbol) {
        this.eventSymbol = eventSymbol;
    }
}
