// Stand-in for the chart engine (com.fenvetro.toschart): what the describer needs to know of the
// chart it describes.
package com.fenvetro.toschart.describer.client;

public interface DescriberChartStateOwner {
    /**
     * The symbol the chart shows.
     */
    String getSymbol();
}
