// Stand-in for the chart engine (com.fenvetro.toschart): the market services the host program offers the chart engine.
package com.fenvetro.toschart.facade;

public interface MarketConfigurationService extends com.fenvetro.toschart.thinkscript.api.ThinkscriptApi {
}
