// Stand-in for the chart engine (com.fenvetro.toschart): the history data of on-demand playback.
package com.fenvetro.toschart.central;

import com.fenvetro.toschart.net.ChartResponseListener;
import com.fenvetro.toschart.net.HistoryDataRequest;

public interface PlaybackDataProvider {
    void requestHistoryData(HistoryDataRequest request, ChartResponseListener listener);

    /**
     * The time the playback is at.
     */
    long getPlaybackTime();
}
