// Stand-in for the chart engine (com.fenvetro.toschart): one rule of the chart describer, which
// the server stores for the user.
package com.fenvetro.toschart.describer.api;

import java.io.Serializable;

/**
 * A describer rule as it travels to and from the server.
 */
public class DescriberRuleModel implements Serializable {
    private static final long serialVersionUID = 1L;
}
