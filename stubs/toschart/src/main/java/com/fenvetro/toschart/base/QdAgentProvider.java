// Stand-in for the chart engine (com.fenvetro.toschart): makes the QD agents through which chart
// data is subscribed.
package com.fenvetro.toschart.base;

import com.fenvetro.qd.QDAgent;

@FunctionalInterface
public interface QdAgentProvider {
    QDAgent createAgent();
}
