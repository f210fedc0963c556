/*
 * Callback that receives each chart query response as it arrives.
 */
package com.fenvetro.tos.thinkscript.chartquery;

public interface ChartQueryResponseListener {

	void onResponse(ChartQueryResponse response);
}
