// Stand-in for the chart engine (com.fenvetro.toschart): a request of the chart engine to the server.
package com.fenvetro.toschart.net;

import java.io.Serializable;

/**
 * A request that a {@link ChartRequestProcessor} sends; each kind of request has a subclass.
 */
public abstract class ChartRequest implements Serializable {
    private static final long serialVersionUID = 1L;
}
