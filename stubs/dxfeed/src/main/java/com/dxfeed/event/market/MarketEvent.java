// Stand-in for com.dxfeed.event.market.MarketEvent of the outside dxFeed API, which no registry
// serves.
package com.dxfeed.event.market;

import java.io.Serializable;

/**
 * An event of the market about one instrument, named by its event symbol.
 */
public abstract class MarketEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    private String eventSymbol;

    /**
     * An event whose symbol is set later with {@link #setEventSymbol(String)}.
     */
    protected MarketEvent() {
    }

    protected MarketEvent(String eventSymbol) {
        this.eventSymbol = eventSymbol;
    }

    public void setEventSymbol(String eventSymbol) {
        this.eventSymbol = eventSymbol;
    }

    public String getEventSymbol() {
        return eventSymbol;
    }
}
