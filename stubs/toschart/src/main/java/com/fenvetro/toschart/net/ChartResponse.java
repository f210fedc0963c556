// Stand-in for the chart engine (com.fenvetro.toschart): the server's answer to a chart request.
package com.fenvetro.toschart.net;

import java.io.Serializable;

/**
 * An answer to a {@link ChartRequest}; each kind of answer has a subclass.
 */
public abstract class ChartResponse implements Serializable {
    private static final long serialVersionUID = 1L;
}
