/*
 * Agent that attaches to the statistics central, forwards each pushed statistics map to its
 * listener, and reads the central's current snapshot on demand.
 */
package com.fenvetro.tos.ui.user.centrals.fancystat;

import com.fenvetro.tos.data.StatisticsCategory;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.util.Collections;
import java.util.Map;

public class FancyStatAgent extends BaseAgent<FancyStatCentral> {

    private FancyStatListener listener;

    public FancyStatAgent(ContextDescriptor cd) {
        super(cd, FancyStatCentral.KEY);
    }

    public void setListener(FancyStatListener listener) {
        this.listener = listener;
        // Setting a listener asks the attached central to resubscribe later; with no central, the
        // listener is only stored.
        if (central != null)
            central.resubscribeLater();
    }

    void fireStatisticsUpdated(Map<StatisticsCategory, String> statistics) {
        if (listener != null)
            listener.statisticsUpdated(statistics);
    }

    public Map<StatisticsCategory, String> getStatistics() {
        // Returns an empty map while unattached, so this method never returns null.
        if (central == null)
            return Collections.emptyMap();
        return central.getStatistics();
    }
}
