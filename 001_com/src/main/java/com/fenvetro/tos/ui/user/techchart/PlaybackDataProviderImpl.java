/*
 * Sends chart history requests over this context's connection and delivers the result to a
 * listener when the request completes. The playback time is the current trading time.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.invoker.beans.ExternalServicesDescriptor;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.toschart.central.PlaybackDataProvider;
import com.fenvetro.toschart.net.ChartResponse;
import com.fenvetro.toschart.net.ChartResponseListener;
import com.fenvetro.toschart.net.HistoryDataRequest;

public class PlaybackDataProviderImpl implements PlaybackDataProvider {
	private final ContextDescriptor cd;

	public PlaybackDataProviderImpl(ContextDescriptor cd) {
		this.cd = cd;
	}

	@Override
	public void requestHistoryData(HistoryDataRequest request, ChartResponseListener listener) {
		Connection connection = Connection.lookup(cd);
		// With no connection the method returns quietly and the listener is never called.
		if (connection == null)
			return;

		RequestListener<Request> requestListener = new RequestListener<Request>() {
			@Override
			public void requestCompleted(Request rmiRequest) {
				// Runs when the request completes; the request's result is cast to ChartResponse
				// before it is handed to the chart's listener.
				listener.responseAvailable((ChartResponse) rmiRequest.getResult());
			}
		};

		// The HistoryDataRequest is sent as the only argument of the REQUEST_CHART_DATA service
		// call.
		Request rmiRequest = new Request(this, cd, ExternalServicesDescriptor.REQUEST_CHART_DATA,
			new Object[]{request}
		);

		rmiRequest
			.setListener(requestListener)
			.send();
	}

	@Override
	public long getPlaybackTime() {
		return TradingTime.getMillis();
	}
}
